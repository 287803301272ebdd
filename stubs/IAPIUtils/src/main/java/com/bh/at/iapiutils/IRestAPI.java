// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

import com.bh.icommonbaseutils.IJSONO;

import java.net.http.HttpResponse;

/**
 * The executor of REST calls.
 */
public interface IRestAPI extends IApiExecutor {
    /**
     * Adds headers that every later call sends.
     */
    void addDefaultHeaders(IJSONO headers);

    /**
     * Sends the prepared request; null when it could not be built or sent.
     */
    HttpResponse<?> httpMethodInvoke(IJSONO apiJsono);

    IRestApiHistorian getHistorian();
}
