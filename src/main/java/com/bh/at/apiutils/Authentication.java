/*
 * Logs in by sending a "post:login" request with the given credentials through a REST helper, then
 * turns the token type and access token of the response into an Authorization header that the
 * helper's REST executor adds as a default header.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.IAuthentication;
import com.bh.at.iapiutils.IRestApiHelper;
import com.bh.commonbaseutils.CommonBaseFactory;
import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementation of {@link IAuthentication}
 */
public class Authentication implements IAuthentication {
    private static final Logger LOG = LoggerFactory.getLogger(Authentication.class);

    final IRestApiHelper apiHelper;

    Authentication(final IRestApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    public boolean login(final Map<String, Object> metaInfo,
                         final String username, final String password) {

        boolean retVal = false;
        // The caller's map is changed: the credentials and request type stay in it after the call.
        metaInfo.put("username", username);
        metaInfo.put("password", password);
        metaInfo.put(CONST.CYBORG_REQ_TYPE, "post:login");
        if (apiHelper.callAPI(metaInfo)) {
            IJSONO respBody = apiHelper.getActRespBody();
            // Missing token fields become empty strings; the two are joined with a space and
            // wrapped in brackets before parsing as a JSON array.
            IJSONA value = CommonBaseFactory.cbf.getJSONAFromString("[" +
                    respBody.getString("jsonObj.token_type", "") + " " +
                    respBody.getString("jsonObj.access_token", "") + "]");
            IJSONO headers = CommonBaseFactory.cbf.getJSONO();
            headers.put("Authorization", value);
            apiHelper.getRestApi().addDefaultHeaders(headers);

            retVal = true;
        }
        return retVal;
    }
}
