/*
 * Parses an API description from JSON, checks it against a versioned schema and, through
 * getProcessor, returns a processor; only version 2 gets one. processApiData must run first: it
 * sorts the top-level keys into metaInfo, apiInfo and apiData, then resolves metaInfo with the
 * given replacement data. Each getAPIData call picks one request entry by "cyborg:reqType",
 * applies "#" expression substitutions and then "jsonp" add/delete/move edits, and builds a single
 * url. Both calls overwrite replacementData, and the expression parser keeps its cursor in
 * instance fields that each tokenize call resets.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutilsInternal.IRestAPIProcessor;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.constutil.Const;
import com.bh.constutil.Util;
import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for versioned processors; a subclass picks up unrecognized top-level keys through
 * processApiDataHelper.
 */
abstract public class RestApiProcessor implements IRestAPIProcessor{
    private static final Logger LOG = LoggerFactory.getLogger(RestApiProcessor.class);
    /**
     * The parsed description as given; processApiData reads it key by key.
     */
    protected final IJSONO origJson;
    /**
     * Holds url, endPoint and apiName, and in V2 every other unrecognized top-level key;
     * getAPIData resolves a copy of it on each call.
     */
    protected final IJSONO apiInfo;
    /**
     * A request key must split into exactly two parts, verb and name, as in "get:default".
     */
    private static final int VERB_KEY_LEN = 2;
    /**
     * Values looked up by "#" expressions and by "jsonp" keys; processMetaInfo and every
     * getAPIData call replace it.
     */
    protected Map<String, Object> replacementData = new HashMap<>();
    protected IJSONO metaInfo;
    /**
     * Maps "verb:name" keys to entries that hold request, response and cyborg objects.
     */
    protected IJSONO apiData;
    protected int version;
    protected int currRepeatCount;

    @Override
    public void processApiData(Map<String, Object> metaInfoReplacementData) {
        // Keys arrive in getKeys order, but metaInfo is only resolved after the loop, so its place
        // in the file does not matter.
        origJson.getKeys().forEachRemaining(key -> {
            Object value = origJson.get(key);
            switch (key) {
                case "metaInfo":
                    metaInfo = (IJSONO) value;
                    break;
                case "endPoint":
                case "url":
                case "apiName":
                    apiInfo.put(key,value);
                    break;
                case "testData":
                    processTestData((IJSONO) value);
                    break;
                default:
                    // The base hook does nothing; V2Api keeps "apiData" and puts all other keys
                    // into apiInfo.
                    processApiDataHelper(key,value);
            }

        });

        processMetaInfo(metaInfoReplacementData);
    }

    protected void processApiDataHelper(String key,Object value){ }
    protected void processMetaInfo(Map<String,Object> metaInfoReplacementData){
        // With null, metaInfo stays unresolved and replacementData keeps its old value.
        if(null != metaInfoReplacementData){
            replacementData = metaInfoReplacementData;
            // Any jsonp value taken from metaInfo here comes from the unresolved metaInfo, because
            // the field is only assigned after both calls return.
            metaInfo = resolveJsonP(resolveJson(metaInfo));
        }
    }
    protected void processTestData(IJSONO testData){};

    @Override
    public IJSONO getAPIData(Map<String, Object> inputData) {
        currRepeatCount++;
        // Null input becomes an empty map, so the request key falls back to "get:default".
        replacementData = (null == inputData) ? new HashMap<>() : inputData;
        IJSONO specificApiData = CommonBaseFactory.cbf.getJSONO();
        // Besides returning the selected entry, this puts requestType and possibly apiName into
        // specificApiData.
        IJSONO reqObj = getSpecificApiData(specificApiData);
        specificApiData.put("request", reqObj.getJSONO("request").getACopy());
        specificApiData.put("response", reqObj.getJSONO("response").getACopy());
        specificApiData.put("cyborg", reqObj.getJSONO("cyborg").getACopy());
        // A missing url stays null, while a missing endPoint becomes "" so that formUrl skips it.
        IJSONO resolvedApiInfo = resolveJson(apiInfo.getACopy());
        specificApiData.put("url", resolvedApiInfo.getString("url", null));
        specificApiData.put("endPoint", resolvedApiInfo.getString("endPoint", ""));
        // Substitution runs first, then the jsonp edits, then URL assembly, so a key such as
        // "jsonp:1:add:/urlExt" adds a piece that normalize appends to the url.
        return normalize(resolveJsonP(resolveJson(specificApiData)));

    }

    /**
     * Each getProcessor overload funnels into util.preProcess, which validates the JSON before
     * choosing the class.
     */
    static IRestAPIProcessor getProcessor(String fileName){
        IJSONO jsonObj = CommonBaseFactory.cbf.getJSONOFromFile(fileName);
        return util.preProcess(jsonObj);
    }
    static IRestAPIProcessor getProcessor(InputStream stream){
        IJSONO jsonObj = CommonBaseFactory.cbf.getJSONOFromInputStream(stream);
        return util.preProcess(jsonObj);
    }
    static IRestAPIProcessor getProcessor(IJSONO jsonObj){
        return  util.preProcess(jsonObj);
    }

    /**
     * apiData starts empty, so getAPIData before processApiData finds no entry for any key.
     */
    RestApiProcessor(IJSONO origJson) {
        this.origJson = origJson;
        apiInfo = CommonBaseFactory.cbf.getJSONO();
        apiData = CommonBaseFactory.cbf.getJSONO();
        metaInfo = CommonBaseFactory.cbf.getJSONO();
    }

    private static class util{
        public static IRestAPIProcessor preProcess(IJSONO jsonObj){
            // A missing "version" defaults to 1, which validate checks against schemaV1.json; the
            // switch has no case for it, so it still ends on the unknown-version path.
            final int V1 = 1;
            final int V2 = 2;
            RestApiProcessor retVal = null;
            int version = jsonObj.getInt("version", V1);
            // Validation runs before the switch, so a version with no schema resource stops inside
            // validate.
            validate(version, jsonObj);
            switch (version) {
                case V2:
                    retVal = new RestApiProcessor.V2Api(jsonObj);
                    break;
                default:
                    String errStr = String.format("Unknown version for the given API data, provided version is %s", version);
                    LOG.error(errStr);
                    Util.exit(1, new Exception(errStr));
            }
            return retVal;
        }

        private static void validate(int version, IJSONO origJson) {
            // For example, version 2 reads "schemaV2.json" from the classpath root.
            String schemaFile = "schemaV" + version + ".json";
            InputStream schemaStream = RestApiProcessor.class.getClassLoader().getResourceAsStream(schemaFile);
            // error starts true so that a missing schema counts as a failure.
            boolean error = true;
            List<String> validationExceptions;
            if (null != schemaStream) {
                validationExceptions = origJson.validateJson(schemaStream);
                // An empty list of messages means the JSON passed the schema.
                error = validationExceptions.size() > 0;
            } else {
                validationExceptions = new ArrayList<>();
                validationExceptions.add("Version " + version + " not supported");
            }
            for (String validationException : validationExceptions) {
                LOG.error(validationException);
            }
            if (error) {
                String errStr = "Exiting due to errors listed above";
                LOG.error(errStr);
                Util.exit(1, new Exception(errStr));
            }
        }
    }

    private IJSONO normalize(IJSONO jsono) {
        // A missing request is replaced by an empty object, so the request lookup and removal
        // still work.
        IJSONO req = jsono.getJSONO("request", CommonBaseFactory.cbf.getJSONO());
        String url = formUrl(jsono.get("url"), jsono.get("endPoint"), jsono.get("/urlExt"),
                req.get("/urlExt"));
        jsono.remove("endPoint");
        jsono.remove("/urlExt");
        req.remove("/urlExt");
        jsono.put("url", url);
        return jsono;
    }

    /**
     * Null or blank parts are skipped; each kept part is trimmed and followed by "/".
     */
    private String formUrl(Object ... parts){
       StringBuilder sb = new StringBuilder(128);
        for(Object part : parts){
            if(null != part){
                String s = part.toString().trim();
                if(!s.isEmpty()){
                    sb.append(s).append("/");
                }
            }
        }
        String url = sb.toString().trim();
        // If every part was null or blank, the process exits.
        if(url.isEmpty()){
            LOG.error("URL is null or empty");
            System.exit(1);
        }
        // collapse duplicate slashes (except after a scheme colon) and drop the trailing slash
        url = url.replaceAll("([^:])(//+)","$1/").
                replaceAll("/$","");
        return url;
    }

    /**
     * Splits the request key on Const.COLON; for "post:create", the entry under that key is
     * returned and "post" is stored as requestType.
     */
    private IJSONO getSpecificApiData(IJSONO specificApiData) {
        IJSONO retVal = null;
        Object reqType = replacementData.get("cyborg:reqType");
        String reqKey = (reqType == null) ? "get:default" : String.valueOf(reqType);
        String[] verbAndName = reqKey.split(Const.COLON);
        if (verbAndName.length == VERB_KEY_LEN) {
            retVal = (IJSONO) apiData.get(reqKey);
            if (null != retVal) {
                specificApiData.put("requestType", verbAndName[0]);
            } else {
                String errStr = String.format("could not locate api data for %s", reqKey);
                LOG.error(errStr);
                Util.exit(1, new Exception(errStr));
            }
        } else {
            String errStr = String.format("Should be a two part key as in get:default, but found %s", reqKey);
            LOG.error(errStr);
            Util.exit(1,new Exception(errStr));
        }
        storeApiName(specificApiData, reqKey);
        return retVal;
    }

    /**
     * Call data wins and is used as given; otherwise apiInfo's "cyborg:apiName" gets Const.COLON
     * and reqKey appended. If the name is blank or missing, no apiName is set.
     */
    private void storeApiName(IJSONO apiData, String reqKey) {
        String apiName = null;
        if (replacementData.containsKey("cyborg:apiName")) {
            apiName = replacementData.get("cyborg:apiName").toString();
        } else if (apiInfo.hasKey("cyborg:apiName")) {
            apiName = apiInfo.get("cyborg:apiName").toString() + Const.COLON + reqKey;
        }
        if (null != apiName && !apiName.isBlank()) {
            apiData.put("apiName", apiName);
        }
    }

    /**
     * Builds a new object. A key starting with "#" loses the prefix; if its value is a string,
     * that value is replaced by the result of evaluating it, so "#id": "userId" becomes "id"
     * holding replacementData's userId. Nested objects and arrays are resolved recursively.
     */
    private IJSONO resolveJson(IJSONO jsonObj) {
        Iterator<String> keys = jsonObj.getKeys();
        IJSONO resolvedJsonObj = CommonBaseFactory.cbf.getJSONO();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObj.get(key);
            boolean replace = key.startsWith("#");
            if (replace) {
                key = key.substring("#".length());
                LOG.error("# replacement is deprecated please use the jsonp form");
            }
            if ((value instanceof String) && replace) {
                resolvedJsonObj.put(key, replaceInString(value.toString()));
            } else {
                if (value instanceof IJSONO) {
                    resolvedJsonObj.put(key, resolveJson((IJSONO) value));
                } else if (value instanceof IJSONA) {
                    resolvedJsonObj.put(key, resolveJson((IJSONA) value));
                } else {
                    resolvedJsonObj.put(key, value);
                }
            }
        }
        return resolvedJsonObj;
    }
    /**
     * Every key is matched in sorted string order, so "jsonp:10:..." is applied before
     * "jsonp:2:...".
     */
    private IJSONO resolveJsonP(IJSONO resolvedJsonObj){
        List<String> keys = new ArrayList<>();
        // jsonp keys come from both the call's replacement data and metaInfo, and each value from
        // where its key is; a key in both is applied once, with the call's value.
        for(String key:replacementData.keySet()){
            if(key.startsWith("jsonp")){
                keys.add(key);
            }
        }

        for(String key:metaInfo.keySet()){
            if(key.startsWith("jsonp") && !replacementData.containsKey(key)){
                keys.add(key);
            }
        }
        Collections.sort(keys);
        for(String key:keys){
            // For "jsonp:1:add:/request/body/id", group 1 is "add" and group 2 is
            // "/request/body/id"; keys that don't match, and unknown commands, are skipped.
            Pattern tknPattern = Pattern.compile("^jsonp:\\d+:(\\w+):((/\\w+)+)$");
            Matcher m = tknPattern.matcher(key);
            if(m.find()) {
                String cmd = m.group(1);
                String actKey = m.group(2);
                Object value = replacementData.containsKey(key) ? replacementData.get(key) : metaInfo.get(key);
                switch (cmd){
                    case "add":
                        resolvedJsonObj.put(actKey,value);
                        break;
                    case "delete":
                        resolvedJsonObj.remove(actKey);
                        break;
                    case "move":
                        // For move, the key's value is the destination path.
                        resolvedJsonObj.move(actKey, value.toString());
                }
            }
        }
        return resolvedJsonObj;
    }

    /**
     * A string starting with "$#" has that prefix stripped and is evaluated; all other items are
     * copied or resolved recursively.
     */
    private IJSONA resolveJson(IJSONA jsonArray) {
        IJSONA resolvedJsonA = CommonBaseFactory.cbf.getJSONA();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (  value instanceof String && value.toString().startsWith("$#") ) {
                resolvedJsonA.append(  replaceInString(value.toString().substring("$#".length())));
                LOG.error("$#$ replacement is deprecated please use the jsonp form");
            } else {
                if (value instanceof IJSONO) {
                    resolvedJsonA.append(resolveJson((IJSONO) value));
                } else if (value instanceof IJSONA) {
                    resolvedJsonA.append(resolveJson((IJSONA) value));
                } else {
                    resolvedJsonA.append(value);
                }
            }

        }
        return resolvedJsonA;
    }

    /**
     * If the first token is a quoted string, it is a format string followed by comma-led
     * arguments: "\"%s-%d\", name, 5" gives String.format("%s-%d", <name>, 5). Otherwise the input
     * is a single expression, whose result may be an Integer, a Double or the object found by
     * lookup.
     */
    private Object replaceInString(String value) {
        tokens = tokenize(value);
        // An input that yields no tokens throws an IndexOutOfBoundsException here.
        Token token = tokens.get(currToken++);
        Object retVal;
        if (token.typ == TokenType.STRING) {
            String fmtStr = token.tkn;
            Object params[] = evalExprList().toArray();
            retVal = String.format(fmtStr, params);
        } else {
            // Steps back so that evalExpr reads the first token again.
            currToken--;
            retVal = evalExpr();
            LOG.info("replaced with {}",retVal);
        }
        return retVal;
    }

    /**
     * Capture groups 1 to 7 follow the TokenType order; whitespace has no group, so it is dropped.
     * Quoted strings can't contain quotes, and characters that no alternative matches are skipped
     * by find.
     */
    private List<Token> tokenize(String str) {
        String regex =   "(\"[^\"]+\")|" +  // STRING
                "\\s+|" + // WHITESPACE
                "([_a-zA-Z][a-zA-Z0-9_]*)|" + // ID
                "(,)|" + // COMMA
                "(\\()|" + // OPENP
                "(\\))|" + // CLOSEP
                "(\\d+(?:(?:\\.)|(?:[eE][+-]?))\\d*)|" + // NUM
                "([+-]?\\d+)"; // INT

        Pattern tknPattern = Pattern.compile(regex);
        List<Token> tokens = new ArrayList<>();
        Matcher m = tknPattern.matcher(str);
        currToken = 0;
        tokenCount = 0;
        while (m.find()) {
            for (TokenType tknTyp : TokenType.values()) {
                // ordinal() + 1 maps groups to types, so reordering TokenType or the regex changes
                // the types that tokens get.
                String token = m.group(tknTyp.ordinal() + 1);
                if (token != null) {
                    if (tknTyp == TokenType.STRING)
                        token = token.substring(1, token.length() - 1);
                    tokens.add(new Token(token, tknTyp));
                    break;
                }
            }
        }
        tokenCount = tokens.size();

        return tokens;
    }

    /**
     * Every item must be preceded by a comma; the list ends at the first other token, such as ")",
     * or at tokenCount.
     */
    private ArrayList<Object> evalExprList() {
        ArrayList<Object> evalObj = new ArrayList<>();
        while (currToken < tokenCount) {
            if (TokenType.COMMA == tokens.get(currToken).typ) {
                currToken++;
            } else {
                break;
            }
            Object o = evalExpr();
            evalObj.add(o);
        }
        return evalObj;
    }

    /**
     * INT gives an Integer, NUM a Double and STRING its text; an ID is looked up, or called as a
     * function when "(" follows. A leading comma or parenthesis exits the process.
     */
    private Object evalExpr() {
        Object retVal = null;
        Token tkn = tokens.get(currToken++);

        switch (tkn.typ) {
            case INT:
                retVal = Integer.parseInt(tkn.tkn);
                break;
            case NUM:
                retVal = Double.parseDouble(tkn.tkn);
                break;
            case STRING:
                retVal = tkn.tkn;
                break;
            case ID:
                if (!(currToken < tokens.size())) {
                    retVal = replace(tkn.tkn);
                    break;
                }
                Token nextTkn = tokens.get(currToken);

                if (nextTkn.typ == TokenType.COMMA || nextTkn.typ == TokenType.CLOSEP) {
                    retVal = replace(tkn.tkn);
                } else if (nextTkn.typ == TokenType.OPENP) {
                    currToken++;
                    // A synthetic comma is inserted after the open parenthesis so the argument
                    // list parses with the same comma-first loop; tokenCount counts it too.
                    tokens.add(currToken, new Token(",", TokenType.COMMA));// add , because expList expects it.
                    // evalExprList stops at tokenCount, so the inserted comma has to be counted.
                    // For "f(name, 2)", this makes the arguments [<name>, 2] for Func.evalFunc.
                    tokenCount++;
                    Object[] args = evalExprList().toArray();
                    retVal = Func.evalFunc(tkn.tkn, args);
                    nextTkn = tokens.get(currToken++);
                    // A missing ")" is only logged, and evaluation goes on.
                    if (nextTkn.typ != TokenType.CLOSEP) {
                        LOG.error("Invalid expression expected ')' but found {}", nextTkn);
                    }
                } else {
                    LOG.error("Invalid expression expected ',' but found {}", nextTkn);
                }
                break;
            default:
                LOG.error("Unexpected expression {}", tkn.typ);
                System.exit(1);
        }
        return retVal;
    }

    /**
     * Looks up in order: "_quote" in any case gives a double quote, then call data, then metaInfo;
     * a null result is logged and returned.
     */
    private Object replace(String key) {
        Object retVal = null;
        if ("_quote".equalsIgnoreCase(key)) {
            retVal = String.valueOf(CONST.DOUBLE_QUOTE);
        } else if (replacementData.containsKey(key)) {
            retVal = replacementData.get(key);
        } else if (metaInfo.hasKey(key)) {
            retVal = metaInfo.get(key);
        } else {
            LOG.error("possibly misplaced #");
        }
        if (null == retVal) {
            LOG.error("No replacement value found for key {}", key);
        }
        return retVal;
    }

    static class Token {
        final String tkn;
        final TokenType typ;

        Token(String tkn, TokenType typ) {
            this.tkn = tkn;
            this.typ = typ;
        }
    }

    /**
     * Parser cursor shared by replaceInString, evalExprList and evalExpr; tokenize resets it.
     */
    private List<Token> tokens;
    private int currToken = 0;
    private int tokenCount = 0;

    /**
     * Order must match the capture groups in tokenize.
     */
    enum TokenType {
        STRING,
        ID,
        COMMA,
        OPENP,
        CLOSEP,
        NUM,
        INT
    }

    /**
     * Version 2 processor; its only change to key sorting is in processApiDataHelper.
     */
    static class V2Api extends RestApiProcessor {

        V2Api(IJSONO origJson) {
            super(origJson);
            version = 2;
        }

        @Override
        public void processApiData() {
            // Passes an empty map rather than null, so metaInfo resolution still runs.
            processApiData(new HashMap<>());
        }

        @Override
        public void processApiData(Map<String, Object> metaInfoReplacementData) {
            super.processApiData(metaInfoReplacementData);
        }

        @Override
        protected void processApiDataHelper(String key, Object value){
            switch (key){
                case "apiData":
                    apiData = (IJSONO) value;
                    break;
                default:
                    apiInfo.put(key,value);
            }
        }
    }


}
