// Stand-in for the module ICommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.icommonbaseutils;

/**
 * MIME type look-up.
 */
public interface IMIMEType {
    /**
     * The MIME type of a file, judged by its name.
     */
    String getMimeType(String fileName);
}
