/*
 * Immutable pair of one call's HttpRequest and HttpResponse, as stored in the historian. Helpers
 * turn the response body, the response headers and the request headers into JSON objects and the
 * status into text.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IRestAPICallData;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.icommonbaseutils.IJSONO;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class RestAPICallData implements IRestAPICallData
{
    private final HttpRequest request;
    private final HttpResponse<?> response;

    public RestAPICallData(HttpRequest request, HttpResponse<?> response)
    {
        this.request = request;
        this.response = response;
    }

    public HttpRequest getRequest()
    {
        return request;
    }

    public HttpResponse<?> getResponse()
    {
        return response;
    }

    /**
     * Uses toString on the body, which RestAPI always receives as a String.
     */
    public IJSONO getResponseBody()
    {
        return CommonBaseFactory.cbf.getJSONOWrapped(response.body()
            .toString());
    }

    public IJSONO getResponseHeaders()
    {
        // Header names map to their lists of values, the form java.net.http keeps them in.
        return CommonBaseFactory.cbf.getJSONOFromMap(response.headers()
            .map());
    }

    public String getResponseStatusCode()
    {
        return String.valueOf(response.statusCode());
    }

    public IJSONO getRequestHeaders()
    {
        return CommonBaseFactory.cbf
            .getJSONOFromMap(request.headers()
                .map());
    }

}
