// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The data of one SOAP call.
 */
public interface ISoapAPICallData extends IAPICallData {}
