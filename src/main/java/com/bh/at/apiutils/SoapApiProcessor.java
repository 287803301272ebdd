package com.bh.at.apiutils;

/**
 * Holds no state or behaviour.
 */
public class SoapApiProcessor {
    //TODO: Implement SOAP request processor
}
