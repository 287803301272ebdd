package com.bh.at.apiutils;

import org.slf4j.Logger;

/**
 * Application level helpers, such as error logging.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /**
     * Logs the exception message as the log text, together with the full stack trace.
     */
    static void logerror(final Logger log, final Exception ex) {
        log.error(ex.getMessage(), ex);
    }

}
