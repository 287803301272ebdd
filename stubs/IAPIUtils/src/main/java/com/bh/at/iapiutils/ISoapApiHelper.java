// Stand-in for the module IAPIUtils, which APIUtils requires but does not hold.
package com.bh.at.iapiutils;

/**
 * The helper of a SOAP API file.
 */
public interface ISoapApiHelper extends IAPIHelper {
    ISoapAPI getSoapApi();
}
