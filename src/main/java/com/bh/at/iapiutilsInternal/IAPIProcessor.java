package com.bh.at.iapiutilsInternal;

/**
 * API Processor Interface
 */
public interface IAPIProcessor {
}
