// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

import com.bh.icommonbaseutils.IJSONO;

import java.util.Map;

/**
 * Prepares, calls and checks the requests of one API file.
 */
public interface IAPIHelper {
    void processApiData();

    void processApiData(Map<String, Object> metaInfoReplacementData);

    boolean callAPI(Map<String, Object> metaInfo);

    boolean callAPI(IJSONO apiJson);

    IJSONO getActRespBody();

    String getActRespCode();

    IJSONO getActRespHeaders();

    IJSONO getExpRespBody();

    String getExpRespCode();

    IJSONO getExpRespHeaders();

    IJSONO getRequestBodySent();

    IJSONO getRequestHeadersSent();

    boolean validateRespBodySuperset();

    boolean validateRespBodySubset();

    boolean validateRespBodyEqual();

    IJSONO getapiJsono();

    IJSONO getapiJsono(Map<String, Object> metaInfo);

    <T extends IAPICallData> T getApiCallData();

    <T extends IAPICallData> T getApiCallData(String apiName);

    <T extends IAPICallData> T getApiCallData(String apiName, int index);
}
