/*
 * Loads users.json from a list of places whose first entry, src/test/none, does not hold it. It
 * does this once with a file-system folder and once in the resources: form, and checks that both
 * give a REST helper with the same prepared request; soap.json instead gives a SOAP helper.
 */
package com.bh.at.apiutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.at.iapiutils.IRestApiHelper;
import com.bh.at.iapiutils.ISoapApiHelper;
import com.bh.icommonbaseutils.IJSONO;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 1: an API file is found in a list of folders or resources and gets its helper.
 */
class LoadApiFileTest {

    @Test
    void restFileLoadsFromFolderOrResources() {
        for (String folder : List.of("src/test/resources/Apis", "resources:Apis")) {
            IAPIHelper helper = APIUtilsFactory.apif.getAPIHelper(List.of("src/test/none", folder),
                    "users.json", null, 0, false);
            assertInstanceOf(IRestApiHelper.class, helper);
            // The base ends with a slash, yet the joined URL has only one slash before api.
            IJSONO request = helper.getapiJsono(Map.of("base", "http://localhost:8080/"));
            assertEquals("http://localhost:8080/api/users", request.get("url"));
            assertEquals("get", request.get("requestType"));
            // The page parameter is the string 1, and each header holds an array of values.
            assertEquals("1", request.get("/request/urlParams/page"));
            assertEquals("application/json", request.getJSONA("/request/headers/Accept").get(0));
        }
    }

    @Test
    void soapFileGetsSoapHelperWithItsExecutor() {
        IAPIHelper helper = APIUtilsFactory.apif.getAPIHelper(List.of("resources:Apis"), "soap.json",
                "proxy.test", 3128, true);
        // getSoapApi with the same proxy host, port and flag returns the very executor the helper
        // holds, so executors are shared per setting.
        assertSame(SoapApiHelper.getSoapApi("proxy.test", 3128, true),
                assertInstanceOf(ISoapApiHelper.class, helper).getSoapApi());
    }
}
