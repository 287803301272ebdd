package com.bh.at.apiutils;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.at.iapiutils.IApiExecutor;
import com.bh.at.iapiutils.IRestAPI;
import com.bh.at.iapiutils.ISoapAPI;
import com.bh.icommonbaseutils.IJSONO;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class implementation of API Helper for RestAPI and SoapAPI
 */
public abstract class APIHelper implements IAPIHelper {
    private static final Logger LOG = LoggerFactory.getLogger(APIHelper.class);

    protected String apiFile;

    protected FileWriter fw;
    protected BufferedWriter bw = null;

    /**
     * Opens "<apiFile>-perf.log" in append mode, so timings from earlier runs are kept. If opening
     * fails, the error is logged and fw is left null, which turns logTime into a no-op.
     */
    APIHelper(final String apiFile) {

        this.apiFile = apiFile;
        try {
            String perfmonFile = apiFile + "-perf.log";
            fw = new FileWriter(perfmonFile, Charset.defaultCharset(), true);
            bw = new BufferedWriter(fw);

        } catch (IOException ex) {
            LOG.error("Error in creating perfMon file", ex);
            fw = null;
        }
        // Adds one shutdown hook per helper instance so that buffered timing lines are written out
        // when the JVM exits. The hook does nothing if the file never opened.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (null != fw) {
                try {
                    bw.flush();
                    fw.flush();
                    fw.close();
                    bw.close();
                } catch (IOException ex1) {
                    ex1.printStackTrace();

                }

            }
        }));

    }


    /**
     * Get IApiExecutor (RestAPI or SoapAPI based on the apiType)
     *
     * @param apiType   either a REST or SOAP
     * @param proxy     proxy url
     * @param port      proxy port number
     * @param ignoreSSL if true then ignore SSL during call
     * @return IApiExecutor for RestApi or SoapApi
     */
    public static IApiExecutor getApiExec(final String apiType,
                                          final String proxy, final int port,
                                          final boolean ignoreSSL) {
        // Only the exact, case-sensitive "SOAP" selects SOAP. Any other value, including "REST",
        // gives a REST executor, and a null apiType throws NullPointerException.
        return apiType.equals(APIUtilsFactory.SOAP_API_TYPE) ?
                SoapApiHelper.getSoapApi(proxy, port,
                        ignoreSSL) :
                RestApiHelper.getRestApi(proxy, port,
                        ignoreSSL);
    }

    /**
     * Get Api Helper i.e. either SoapApiHelper or RestApiHelper depending
     * upon the type of API
     *
     * @param apiFile api file name
     * @param apiObj  apiData
     * @param apiExec apiExecutor to execute actual API
     * @return IApiHelper
     */
    public static IAPIHelper getApiHelper(final String apiFile,
                                          final IJSONO apiObj, final IApiExecutor apiExec) {

        // The helper class follows the executor's runtime type, so any executor that is not
        // ISoapAPI must implement IRestAPI or this cast fails.
        IAPIHelper apiHelper = apiExec instanceof ISoapAPI ?
                new SoapApiHelper(apiFile, apiObj, (ISoapAPI) apiExec) :
                new RestApiHelper(apiFile, apiObj, (IRestAPI) apiExec);
        // The API data is processed once, with null, before the helper is returned to the caller.
        apiHelper.processApiData(null);
        return apiHelper;
    }


    /**
     * Writes "uri : diffTime" lines to the perf log. A minTimeToLog of -1 disables logging;
     * otherwise only values at or above it are kept. For example, with 500, the values 500 and 750
     * are written but 499 is not. Each line is flushed immediately.
     */
    void logTime(URI uri, long diffTime, int minTimeToLog) {
        if (minTimeToLog != -1 && diffTime >= minTimeToLog && null != fw) {
            try {
                String msg = uri + " : " + diffTime + "\n";
                bw.write(msg);
                bw.flush();
                fw.flush();
            } catch (IOException ex) {
                LOG.error(" Error while writing timing information {}",
                        diffTime, ex);
            }
        }
    }
}
