// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The history of REST calls, kept by API name.
 */
public interface IRestApiHistorian {
    void addToHistorian(String apiName, IRestAPICallData callData);

    /**
     * The call at index of apiName's calls; a negative index counts from the end.
     */
    IRestAPICallData getCallData(String apiName, int index);

    /**
     * The last call of apiName.
     */
    IRestAPICallData getCallData(String apiName);

    /**
     * The last call of all.
     */
    IRestAPICallData getCallData();
}
