/*
 * Runs one API test step: it gets the call description, sends it through a RestAPI, then checks
 * the status code and optionally the body against the expected response. getResponse first fills
 * the expected body, headers, code and validation mode from the description's response and cyborg
 * sections, then sends. callApiHelper stores the actual body, code and headers and compares them.
 * These values stay in fields after a call for the getters and validate methods; the actual ones
 * are null before the first call that gets a response.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IAPICallData;
import com.bh.at.iapiutils.IRestAPI;
import com.bh.at.iapiutils.IRestApiHelper;
import com.bh.at.iapiutilsInternal.IRestAPIProcessor;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;
import com.bh.icommonbaseutils.IJSONOA;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiHelper extends APIHelper implements IRestApiHelper
{

    public static final String SUCCESS_CODE = "200";
    public static final String JSON_OBJ = "jsonObj";

    private static final Logger LOG = LoggerFactory.getLogger(RestApiHelper.class);

    /**
     * Static cache keyed on proxy, port and SSL flag concatenated as text, so equal settings share
     * one RestAPI and its default headers. For example, null, 0 and false give the key
     * "null0false".
     */
    private static final Map<String, IRestAPI> restApis = new HashMap<>();

    private final IRestAPIProcessor apiProcessor;
    private final IRestAPI restApi;

    private IJSONO actRespBody;
    private IJSONO apiJsono;
    private IJSONO expRespBody;
    private IJSONO expRespHeaders;
    private Map<String, List<String>> actRespHttpHeaders;
    private String actRespCode;
    private String expRespCode;
    /**
     * Overwritten by each getResponse from the cyborg section; "no" skips body checks.
     */
    private String validateResponse = "no";

    public RestApiHelper(String apiFile, IJSONO apiObj, IRestAPI restApi)
    {
        super(apiFile);
        this.restApi = restApi;
        this.apiProcessor = RestApiProcessor.getProcessor(apiObj);
    }

    public static IRestAPI getRestApi(String proxyUrl, int proxyPort, boolean ignoreSSL)
    {
        String key = proxyUrl + proxyPort + ignoreSSL;
        IRestAPI restApi;
        if (restApis.containsKey(key))
        {
            restApi = restApis.get(key);
        }
        else
        {
            restApi = new RestAPI(proxyUrl, proxyPort, ignoreSSL);
            restApis.put(key, restApi); // store restApi, keyed on constructor args.
        }
        return restApi;
    }

    public static IRestApiHelper getRestApiHelper(String apiFile, IJSONO apiObj, IRestAPI apiExec)
    {
        return new RestApiHelper(apiFile, apiObj, apiExec);
    }

    public void processApiData()
    {
        apiProcessor.processApiData();
    }

    @Override
    public void processApiData(Map<String, Object> metaInfoReplacementData)
    {
        apiProcessor.processApiData(metaInfoReplacementData);
    }

    @Override
    public boolean callAPI(Map<String, Object> metaInfo)
    {
        // A validateResponse entry in metaInfo overrides the mode read from the description, but
        // only when the status code matched.
        return callApiHelper(getResponse(metaInfo),
                metaInfo.containsKey("validateResponse") ? metaInfo.get("validateResponse").toString() : null);
    }

    /**
     * The description is sent as given, without the processor, and is kept for getRequestBodySent
     * and getRequestHeadersSent.
     */
    public boolean callAPI(IJSONO apiJson)
    {
        apiJsono = apiJson;
        return callApiHelper(getResponse(apiJson), null);
    }

    public <T extends IAPICallData> T getApiCallData()
    {
        // The unchecked cast means T must match what the historian stores, or the caller gets a
        // ClassCastException.
        return (T) restApi.getHistorian().getCallData();
    }

    public <T extends IAPICallData> T getApiCallData(String apiName)
    {
        return (T) restApi.getHistorian().getCallData(apiName);
    }

    public <T extends IAPICallData> T getApiCallData(String apiName, int ndx)
    {
        return (T) restApi.getHistorian().getCallData(apiName, ndx);
    }

    @Override
    public IJSONO getActRespBody()
    {
        return actRespBody;
    }

    public String getActRespCode()
    {
        return actRespCode;
    }

    /**
     * Needs a prior call that got a response; it copies each header's value list into a JSON array
     * under the header name.
     */
    public IJSONO getActRespHeaders()
    {
        IJSONO headers = CommonBaseFactory.cbf.getJSONO();

        for (Map.Entry<String, List<String>> each : actRespHttpHeaders.entrySet())
        {
            IJSONA eachObj = CommonBaseFactory.cbf.getJSONA();
            for (String eachItem : each.getValue())
            {
                eachObj.append(eachItem);
            }

            headers.put(each.getKey(), eachObj);
        }

        return headers;
    }

    public IJSONO getExpRespBody()
    {
        return expRespBody;
    }

    public String getExpRespCode()
    {
        return expRespCode;
    }

    public IJSONO getExpRespHeaders()
    {
        return expRespHeaders;
    }

    public IJSONO getRequestBodySent()
    {
        return null == apiJsono
                ? null
                : apiJsono.getJSONO("/request/body", CommonBaseFactory.cbf.getJSONO());
    }

    public IJSONO getRequestHeadersSent()
    {
        return null == apiJsono
                ? null
                : apiJsono.getJSONO("/request/headers", CommonBaseFactory.cbf.getJSONO());
    }

    /**
     * Passes when every part of the actual body appears in the expected one, which makes the
     * expected body the superset; this is the "super" mode. Both bodies are wrapped under jsonObj.
     */
    public boolean validateRespBodySuperset()
    {
        return actRespBody.subsetOf(expRespBody);
    }

    public boolean validateRespBodySubset()
    {
        return expRespBody.subsetOf(actRespBody);
    }

    public boolean validateRespBodyEqual()
    {
        return expRespBody.isEqual(actRespBody);
    }

    public IJSONO getapiJsono()
    {
        return apiJsono;
    }

    public IJSONO getapiJsono(Map<String, Object> metaInfo)
    {
        return apiJsono = apiProcessor.getAPIData(metaInfo);
    }

    @Override
    public IRestAPI getRestApi()
    {
        return restApi;
    }

    boolean validateResponseCode()
    {
        // matches needs the whole code to match, so an expected "20" fails for "200".
        return actRespCode.matches(expRespCode); // Expected may have regex, so use 'matches' instead 'equals'
    }

    /**
     * Wraps every body under the single key jsonObj so objects, arrays and plain text compare
     * alike. Null becomes an empty string and an IJSONOA is kept as is. Otherwise the text is
     * parsed as an object, then as an array, and kept as raw text if both fail; for example,
     * "[1,2]" fails as an object and is stored as an array.
     */
    private static IJSONO bodyToJson(Object respBody)
    {
        IJSONO retVal = CommonBaseFactory.cbf.getJSONO();
        if (null == respBody)
        {
            retVal.put(JSON_OBJ, "");
        }
        else
        {
            if (respBody instanceof IJSONOA)
            {
                retVal.put(JSON_OBJ, respBody);
            }
            else
            {
                try
                {
                    retVal.put(JSON_OBJ, CommonBaseFactory.cbf.getJSONOFromString(respBody.toString()));
                }
                catch (Exception ex1)
                {
                    try
                    {
                        retVal.put(JSON_OBJ, CommonBaseFactory.cbf.getJSONAFromString(respBody.toString()));
                    }
                    catch (Exception ex2)
                    {
                        retVal.put(JSON_OBJ, respBody); //When the data is not JSONA or JSON, which is mostly a 'String'
                    }
                }
            }
        }
        return retVal;
    }

    private boolean callApiHelper(HttpResponse<?> httpResponse, String validateResp)
    {
        boolean retVal = false;

        if (null != httpResponse)
        {
            String respBody = httpResponse.body()
                    .toString();
            // The body is a String because RestAPI reads every body that way.
            actRespBody = bodyToJson(respBody);

            actRespCode = String.valueOf(httpResponse.statusCode());
            if (null != httpResponse.headers())
            {
                actRespHttpHeaders = httpResponse.headers()
                        .map();
            }

            // A wrong status code ends the check, and validateResp is only applied when the code
            // matched.
            retVal = validateResponseCode();
            if (!retVal)
            {
                LOG.error("Status code expected {}, actual {}", expRespCode, actRespCode);
            }
            else if (null != validateResp)
            {
                validateResponse = validateResp;
            }

            // "no" in any letter case skips body checks, while the switch itself is
            // case-sensitive. An unrecognized mode is only logged and leaves the result of the
            // status check.
            if (retVal && !validateResponse.equalsIgnoreCase("no"))
            {
                switch (validateResponse)
                {
                    case "equal":
                        retVal = expRespBody.isEqual(actRespBody);
                        break;
                    case "sub":
                        retVal = expRespBody.subsetOf(actRespBody);
                        break;
                    case "super":
                        retVal = actRespBody.subsetOf(expRespBody);
                        break;
                    default:
                        LOG.error("Invalid value for validateResponse {}", validateResponse);
                }
                if (!retVal)
                {
                    LOG.error("Validating response for {} failed,\nexpected\n{},\nactual\n{}", validateResponse,
                            expRespBody, actRespBody);
                }
            }
        }
        return retVal;
    }

    private HttpResponse<?> getResponse(Map<String, Object> metaInfo)
    {
        return getResponse(getapiJsono(metaInfo));
    }

    private HttpResponse<?> getResponse(IJSONO apiJsono)
    {
        IJSONO resp = apiJsono.getJSONO("response", CommonBaseFactory.cbf.getJSONO());
        IJSONO cyborg = apiJsono.getJSONO("cyborg", CommonBaseFactory.cbf.getJSONO());

        // timeMe defaults to -1 and is passed to logTime together with the elapsed time.
        validateResponse = (String) cyborg.get("validateResponse", "no");
        int minTimeInMsecs = (int) cyborg.get("timeMe", -1);

        expRespBody = bodyToJson(resp.get("body"));
        expRespHeaders = (IJSONO) resp.get("headers", CommonBaseFactory.cbf.getJSONO());
        // A missing statusCode means 200, and an empty one is also treated as 200.
        expRespCode = resp.getString("statusCode", SUCCESS_CODE);
        if (expRespCode.isEmpty())
        {
            LOG.error("Response code not found in the api file {}, assuming it to be 200", apiFile);
            expRespCode = SUCCESS_CODE;
        }

        // The timing covers the whole httpMethodInvoke, including encoding the body and reading
        // any multipart files.
        long start = System.currentTimeMillis();
        HttpResponse<?> retVal = restApi.httpMethodInvoke(apiJsono);
        // No response when the request could not be built or sent
        if (null != retVal)
        {
            logTime(retVal.uri(), System.currentTimeMillis() - start, minTimeInMsecs);
        }
        return retVal;
    }
}
