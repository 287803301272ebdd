// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The executor of SOAP calls.
 */
public interface ISoapAPI extends IApiExecutor {}
