/*
 * Keeps one historian for each key path. getSoapApiHistorian joins its arguments with "/~/",
 * returns the stored instance for that string, or creates, stores and returns a new one. The
 * static map is shared by all callers, so calls with no arguments all get the same instance.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IRestAPICallData;
import com.bh.at.iapiutils.ISoapApiHistorian;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapApiHistorian implements ISoapApiHistorian {
    private static final Logger LOG = LoggerFactory.getLogger(SoapApiHistorian.class);
    private static final Map<String,SoapApiHistorian> soapApiHistorians = new HashMap<>();
    private final Map<String, IRestAPICallData> restApiPool = new HashMap<>();
    private IRestAPICallData callData;
    private String[] key = null;


    public static ISoapApiHistorian getSoapApiHistorian(String ... key){
        String finalKey = "";
        if(key.length > 0){
            // For example, ("a", "b") gives "a/~/b".
            finalKey = String.join("/~/", key);
        }
        SoapApiHistorian apiHistorian;
        if(soapApiHistorians.containsKey(finalKey)){
            apiHistorian = soapApiHistorians.get(finalKey);
        } else {
            apiHistorian = new SoapApiHistorian();
            // The new instance keeps the argument array as given.
            apiHistorian.key = key;
            soapApiHistorians.put(finalKey,apiHistorian);
        }
        return apiHistorian;
    }
}
