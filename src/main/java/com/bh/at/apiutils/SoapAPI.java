/*
 * Executor for SOAP APIs; the three-argument constructor supplies the shared default historian
 * from SoapApiHistorian.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.ISoapAPI;
import com.bh.at.iapiutils.ISoapApiHistorian;

public class SoapAPI implements ISoapAPI {
    public SoapAPI(String proxyUrl, int proxyPort, boolean ignoreSSL) {
        this(proxyUrl, proxyPort, ignoreSSL, SoapApiHistorian.getSoapApiHistorian());

    }


    public SoapAPI(String proxyUrl, int proxyPort, boolean ignoreSSL, ISoapApiHistorian apiHistorian) {
    }

}
