/*
 * Finds an API definition by name in a list of search locations, each either a classpath folder
 * marked with the resources prefix or a filesystem directory, parses it into a JSON object and
 * builds the matching helper. The apiType field of that object picks a SOAP or REST executor,
 * defaulting to REST, and APIHelper pairs the executor with a SOAP or REST helper. The class also
 * hands out REST and SOAP executors, historians and authenticators directly.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.at.iapiutils.IAPIUtilsFactory;
import com.bh.at.iapiutils.IApiExecutor;
import com.bh.at.iapiutils.IAuthentication;
import com.bh.at.iapiutils.IRestAPI;
import com.bh.at.iapiutils.IRestApiHelper;
import com.bh.at.iapiutils.IRestApiHistorian;
import com.bh.at.iapiutils.ISoapAPI;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.constutil.Const;
import com.bh.icommonbaseutils.IJSONO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementation of {@link IAPIUtilsFactory}
 */
public class APIUtilsFactory implements IAPIUtilsFactory {
    /**
     * Shared instance, so callers need not create their own factory.
     */
    public static final IAPIUtilsFactory apif = new APIUtilsFactory();
    public static final String RESOURCES = "resources:";
    public static final String KEY_API_TYPE = "apiType";
    public static final String SOAP_API_TYPE = "SOAP";
    public static final String REST_API_TYPE = "REST";
    private static final Logger LOG =
            LoggerFactory.getLogger(APIUtilsFactory.class);
    /**
     * Search location used by getStream when a path in the list is null.
     */
    private static final String RESOURCES_APIS = RESOURCES + "Apis";


    public IRestApiHistorian getRestAPIHistorian(final IRestAPI restApi) {
        return restApi.getHistorian();
    }

    public IRestApiHistorian getRestAPIHistorian(final String userName, final String authKey) {
        return RestApiHistorian.getRestApiHistorian(userName, authKey);
    }

    /**
     * Tries each path in order and keeps the first stream found; if none is found the whole
     * process exits with status 1, so an empty path list also ends the run.
     */
    public IAPIHelper getAPIHelper(final List<String> apiFilePaths,
                                   final String apiFile, final String proxyUrl,
                                   final int proxyPort, final boolean ignoreSSL) {

        InputStream stream = null;
        for (String path : apiFilePaths) {
            if (null != (stream = getStream(path, apiFile))) {
                break;
            }
        }
        if (null == stream) {
            LOG.error("Api file {} not found", apiFile);
            System.exit(1);
        }
        IAPIHelper apiHelper =
                getAPIHelper(apiFile, stream, proxyUrl, proxyPort, ignoreSSL);
        try {
            // Closed only after the helper is built; a close failure is just logged and the helper
            // is still returned.
            stream.close();
        } catch (IOException ex) {
            LOG.error("Error while closing stream function init()", ex);
        }
        return apiHelper;
    }

    public IAPIHelper getAPIHelper(final String apiFile,
                                   final InputStream apiStream,
                                   final String proxyUrl, final int proxyPort,
                                   final boolean ignoreSSL) {
        IJSONO apiObj = CommonBaseFactory.cbf.getJSONOFromInputStream(apiStream);
        // A definition without apiType is treated as REST, and any value other than exactly SOAP
        // also gives a REST executor.
        String apiType = (String) apiObj.get(KEY_API_TYPE, REST_API_TYPE);

        final IApiExecutor apiExec = APIHelper.getApiExec(apiType, proxyUrl,
                proxyPort, ignoreSSL);
        return APIHelper.getApiHelper(apiFile, apiObj, apiExec);
    }

    public IAuthentication getAuthenticator(final IRestApiHelper apiHelper) {
        return new Authentication(apiHelper);
    }


    public IRestAPI getRestApi(final String proxyUrl, final int proxyPort,
                               final boolean ignoreSSL) {
        return new RestAPI(proxyUrl, proxyPort, ignoreSSL);
    }

    public ISoapAPI getSoapApi(final String proxyUrl, final int proxyPort, final boolean ignoreSSL) {
        return new SoapAPI(proxyUrl, proxyPort, ignoreSSL);
    }

    private InputStream getStream(String filePath, final String apiFile) {
        InputStream stream = null;
        filePath = filePath == null ? RESOURCES_APIS : filePath;
        // For the resources prefix, the segment after the Const.COLON separator names a classpath
        // folder and apiFile is looked up under it from the root; a missing resource yields null.
        if (filePath.startsWith(RESOURCES)) {
            filePath = "/" + filePath.split(Const.COLON)[1] + "/" + apiFile;
            stream = this.getClass().getResourceAsStream(filePath);
        } else {
            // A file that cannot be opened is logged and null is returned, so the caller moves on
            // to the next path.
            try {
                stream =
                        new FileInputStream(Path.of(filePath, apiFile).toString());
            } catch (Exception ex) {
                AppConfig.logerror(LOG, ex);
            }
        }
        return stream;
    }

}
