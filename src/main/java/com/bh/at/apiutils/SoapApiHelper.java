/*
 * Helper for SOAP APIs built on APIHelper. The constructor passes the API file to the superclass
 * and keeps the given executor, which getSoapApi returns. Static getSoapApi reuses one executor
 * for each proxy URL, port and SSL flag combination, creating new ones with the default historian;
 * getSoapApiHelper wraps the constructor.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IAPICallData;
import com.bh.at.iapiutils.ISoapAPI;
import com.bh.at.iapiutils.ISoapApiHelper;
import com.bh.icommonbaseutils.IJSONO;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapApiHelper extends APIHelper implements ISoapApiHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SoapApiHelper.class);
    private final ISoapAPI soapApi;
    /**
     * Static cache shared by every helper, keyed by the concatenated proxy settings.
     */
    private static final Map<String,ISoapAPI> soapApis = new HashMap<>();

    public SoapApiHelper(String apiFile,IJSONO apiObj,ISoapAPI soapApi){
        super(apiFile);
        this.soapApi = soapApi;
    }

    public static ISoapAPI getSoapApi(String proxyUrl, int proxyPort, boolean ignoreSSL) {
        ISoapAPI soapApi;
        // For example, "host", 8080 and false give the key "host8080false".
        String key = proxyUrl + proxyPort + ignoreSSL;
        if(soapApis.containsKey(key)){
            soapApi = soapApis.get(key);
        } else {
            // Created only on the first request for this key, then stored so later calls get the
            // same instance.
            soapApi = new SoapAPI(proxyUrl,proxyPort,ignoreSSL,SoapApiHistorian.getSoapApiHistorian());
            soapApis.put(key,soapApi);
        }
        return soapApi;
    }

    /**
     * Static wrapper around the constructor, returned as the interface type.
     */
    public static ISoapApiHelper getSoapApiHelper(String apiFile,IJSONO apiObj,ISoapAPI apiExec){
        return  new SoapApiHelper(apiFile, apiObj,apiExec);
    }

    public void processApiData() {

    }

    @Override
    public void processApiData(Map<String, Object> metaInfoReplacementData) {

    }

    public IJSONO getActRespBody() {
        return null;
    }

    public String getActRespCode() {
        return null;
    }

    public IJSONO getActRespHeaders() {
        return null;
    }

    public IJSONO getExpRespBody() {
        return null;
    }

    public String getExpRespCode() {
        return null;
    }

    public IJSONO getExpRespHeaders() {
        return null;
    }

    public IJSONO getRequestBodySent() {
        return null;
    }

    public IJSONO getRequestHeadersSent() {
        return null;
    }

    public boolean validateRespBodySuperset() {
        return false;
    }

    public boolean validateRespBodySubset() {
        return false;
    }

    public boolean validateRespBodyEqual() {
        return false;
    }

    public IJSONO getapiJsono() {
        return null;
    }

    public IJSONO getapiJsono(Map<String, Object> metaInfoReplacementData) {
        return null;
    }

    public boolean callAPI(Map<String, Object> testData) {
        return false;
    }

    public boolean callAPI(IJSONO inputData) {
        return false;
    }

    public <T extends IAPICallData> T getApiCallData() {
        return null;
    }

    public <T extends IAPICallData> T getApiCallData(String apiName) {
        return null;
    }

    public <T extends IAPICallData> T getApiCallData(String apiName, int repeatNbr) {
        return null;
    }

    /**
     * Returns the soapApi passed to the constructor.
     */
    public ISoapAPI getSoapApi() {
        return soapApi;
    }
}
