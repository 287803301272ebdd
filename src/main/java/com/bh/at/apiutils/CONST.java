/*
 * Holds the constants of this package, such as keys read from API definitions, replacement
 * markers, characters and defaults, with a private constructor so it cannot be instantiated.
 */
package com.bh.at.apiutils;

/**
 * Constant class to keep all constants used
 */
class CONST {

    static final char DOUBLE_QUOTE = '"';
    static final char PARAM_DELIM = ',';
    static final char OPEN_PAREN = '(';
    static final char CLOSE_PAREN = ')';
    static final String API_DATA = "apiData";
    static final String REPLACE_CODE = "#";
    /**
     * Ends with REPLACE_CODE, so matching on "#" alone cannot tell the two markers apart.
     */
    static final String ARRAY_STR_REPLACE_CODE = "$#";

    static final String API_NAME = "apiName";
    static final String BODY = "body";
    static final String MULTI_PART_BODY = "multiPartBody";
    static final String END_POINT = "endPoint";
    static final String ERROR_MSG_FOR_URI = "ERROR: Check the URI parameters.";
    static final String HEADERS = "headers";
    static final String META_INFO = "metaInfo";
    static final String REPEAT = "repeat";
    static final String REQUEST = "request";
    static final String REQUEST_TYPE = "requestType";
    static final String RESPONSE = "response";
    static final String CYBORG = "cyborg";
    static final String VALIDATE_RESPONSE = "validateResponse";
    static final String TIME_ME = "timeMe";
    static final String STATUS_CODE = "statusCode";
    static final String TEST_DATA = "testData";
    static final String URL = "url";
    static final String URL_PARAMS = "/urlParams";
    /**
     * URL_PARAMS and URL_EXT carry a leading slash, unlike the other keys.
     */
    static final String URL_EXT = "/urlExt";
    static final String VERSION = "version";
    static final String QUERY_QUESTION_MARK = "?";
    static final String QUERY_AND = "&";
    static final int DEFAULT_VERSION = 1;
    static final int DEFAULT_REPEAT = 1;
    static final int STRIP_FIRST_CHAR = 1;
    static final int OK_RESPONSE_STATUS = 200;
    /**
     * Func requires at least this many arguments for rnd and UTC.
     */
    static final int TWO_ARGS = 2;
    static final int DEFAULT_PORT_NUMBER = 80;
    /**
     * Authentication uses this as the metaInfo key for the request type, with the value
     * "post:login".
     */
    static final String CYBORG_REQ_TYPE = "cyborg:reqType";
    static final String CYBORG_API_NAME = "cyborg:apiName";
    static final String JSONP = "jsonp";
    static final String DELETE_KEY = "delete";
    static final String MOVE_KEY = "move";
    static final String ADD_KEY = "add";
    private CONST() {
    }
}
