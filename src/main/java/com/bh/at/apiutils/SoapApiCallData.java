/*
 * SOAP call-data type implementing ISoapAPICallData.
 */
package com.bh.at.apiutils;

import com.bh.at.iapiutils.ISoapAPICallData;

public class SoapApiCallData implements ISoapAPICallData {
}
