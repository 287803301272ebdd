// Stand-in for the module ICommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.icommonbaseutils;

/**
 * What a JSON object ({@link IJSONO}) and a JSON array ({@link IJSONA}) share.
 */
public interface IJSONOA {
}
