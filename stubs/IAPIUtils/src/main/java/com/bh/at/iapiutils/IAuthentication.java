// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

import java.util.Map;

/**
 * Logs in through an API file's post:login request.
 */
public interface IAuthentication {
    boolean login(Map<String, Object> metaInfo, String username, String password);
}
