// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

import java.io.InputStream;
import java.util.List;

/**
 * Gives the helpers, executors, historians and authenticators of APIUtils.
 */
public interface IAPIUtilsFactory {
    IRestApiHistorian getRestAPIHistorian(IRestAPI restApi);

    IRestApiHistorian getRestAPIHistorian(String userName, String authKey);

    IAPIHelper getAPIHelper(List<String> apiFilePaths, String apiFile, String proxyUrl, int proxyPort,
                            boolean ignoreSSL);

    IAPIHelper getAPIHelper(String apiFile, InputStream apiStream, String proxyUrl, int proxyPort,
                            boolean ignoreSSL);

    IAuthentication getAuthenticator(IRestApiHelper apiHelper);

    IRestAPI getRestApi(String proxyUrl, int proxyPort, boolean ignoreSSL);

    ISoapAPI getSoapApi(String proxyUrl, int proxyPort, boolean ignoreSSL);
}
