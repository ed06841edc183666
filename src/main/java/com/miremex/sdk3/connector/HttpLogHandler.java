package com.miremex.sdk3.connector;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Log handler of the connector: prints every record that SessionConfig and SimulatorSession log
 * (the calls, the bodies sent and received, the errors) to standard output, formatted and flushed at once.
 */
public class HttpLogHandler extends Handler {

    public HttpLogHandler() {
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // The output of SimpleFormatter already ends with a line separator, so print is used
        // rather than println.
        System.out.print(getFormatter().format(record));
        // Flushing after each record makes the line appear at once, even if the program stops
        // right after.
        flush();
    }

    @Override
    public void flush() {
        System.out.flush();
    }

    @Override
    public void close() {
        // Only flushes, so System.out stays open for the rest of the program.
        flush();
    }
}
