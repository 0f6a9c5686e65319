package com.pb.spectrum.api.audit.log;

/**
 * Writes audit events. The host hands in the implementation.
 */
public interface AuditLogger {

    /**
     * INFO is the only level, so every event is logged at it.
     */
    enum Level {
        INFO
    }

    void log(String component, Level level, LogEvent event, String message);
}
