package com.bh.at.iapiutilsInternal;

import com.bh.icommonbaseutils.IJSONO;

import java.util.Map;

/**
 * API Processor with following capabilities:
 * 1.  API Request preparation
 * 2.  API Request execution and receiving response
 * 3.  API Response processing
 */
public interface IRestAPIProcessor extends IAPIProcessor {

    /**
     * Capable of processing request, sending the request, receiving response and processing response.
     */
    void processApiData();


    /**
     * Capable of processing request, sending the request, receiving response and processing response.
     * If the requester interface wishes details of request, response and response details then,
     * requester interface can look into this passed Map object when control comes out of this call.
     */
    void processApiData(Map<String, Object> apiDataDetails);

    /**
     * Used for returning the resultant API data details
     */
    IJSONO getAPIData(Map<String, Object> apiDataDetails);
}
