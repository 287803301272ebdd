package com.bh.at.iapiutilsInternal;

/**
 * Marker interface for SOAP API processors.
 */
public interface ISoapAPIProcessor extends IAPIProcessor {
}
