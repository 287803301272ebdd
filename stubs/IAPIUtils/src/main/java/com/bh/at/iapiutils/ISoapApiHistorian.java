// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The history of SOAP calls.
 */
public interface ISoapApiHistorian {}
