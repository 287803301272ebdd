// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The helper of a REST API file.
 */
public interface IRestApiHelper extends IAPIHelper {
    IRestAPI getRestApi();
}
