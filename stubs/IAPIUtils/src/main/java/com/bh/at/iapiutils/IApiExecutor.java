// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * What runs API calls, REST or SOAP.
 */
public interface IApiExecutor {}
