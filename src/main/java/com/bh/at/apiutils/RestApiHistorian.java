package com.bh.at.apiutils;

import com.bh.at.iapiutils.IRestAPICallData;
import com.bh.at.iapiutils.IRestApiHistorian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the history of api calls. The history is stored in a {@link Map Map&lt;String, List&lt;IRestAPICallData&gt;&gt;},
 * with the key being the api name and the value being a list of all the calls that have been made for this api.
 * Each {@link IRestAPICallData IRestAPICallData} object holds the
 * {@link java.net.http.HttpRequest HttpRequest} and {@link java.net.http.HttpResponse HttpResponse} of one call.
 * <p/>
 * Instances are shared per key passed to {@link #getRestApiHistorian(String...)}.
 */
public class RestApiHistorian implements IRestApiHistorian
{

    private static final Logger LOG = LoggerFactory.getLogger(RestApiHistorian.class);

    /**
     * A static registry shared by all callers. Entries are never removed.
     */
    private static final Map<String, RestApiHistorian> restApiHistorians = new HashMap<>();

    private final Map<String, List<IRestAPICallData>> restApiCallData;  //Keyed on api name

    private IRestAPICallData callData;
    private String[] key = null;

    private RestApiHistorian()
    {
        restApiCallData = new HashMap<>();
    }

    public static IRestApiHistorian getRestApiHistorian(String... key)
    {
        String finalKey = "";
        if (key.length > 0)
        {
            // For example, ("a","b") gives "a/~/b". Calls with no arguments all share one
            // instance.
            finalKey = String.join("/~/", key);
        }

        RestApiHistorian apiHistorian;
        if (restApiHistorians.containsKey(finalKey))
        {
            apiHistorian = restApiHistorians.get(finalKey);
        }
        else
        {
            apiHistorian = new RestApiHistorian();
            apiHistorian.key = key;
            restApiHistorians.put(finalKey, apiHistorian);
        }

        return apiHistorian;
    }

    @Override
    public void addToHistorian(String apiName, IRestAPICallData callData)
    {
        // The latest call across all api names, returned by getCallData().
        this.callData = callData;
        List<IRestAPICallData> apiCallData = restApiCallData.computeIfAbsent(apiName, k-> new ArrayList<>());
        apiCallData.add(callData);
    }

    @Override
    public IRestAPICallData getCallData(String apiName, int ndx)
    {
        IRestAPICallData callData = null;
        List<IRestAPICallData> apiCallData = restApiCallData.get(apiName);
        if (null != apiCallData) {
            int listSize = apiCallData.size();
            // Non-negative ndx counts from the start and negative from the end. With 3 calls, ndx
            // 2 and -1 both give the last and -3 the first. Out of range gives null.
            if (ndx >= 0 && ndx < listSize)
            {
                callData = apiCallData.get(ndx);
            }
            else if (ndx < 0 && Math.abs(ndx) <= listSize)
            {
                callData = apiCallData.get(listSize + ndx);
            }
        }

        return callData;
    }

    @Override
    public IRestAPICallData getCallData(String apiName)
    {
        List<IRestAPICallData> apiCallData = restApiCallData.get(apiName);
        // Null for an unknown name or empty history, otherwise the latest call.
        return null == apiCallData || apiCallData.isEmpty()? null : apiCallData.get(apiCallData.size() - 1);
    }

    @Override
    public IRestAPICallData getCallData()
    {
        return callData;
    }

    public String[] getKey()
    {
        return key;
    }
}
