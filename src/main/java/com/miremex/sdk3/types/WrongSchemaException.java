package com.miremex.sdk3.types;

/**
 * The class of exceptions issued in schema generation issues;
 * parent of more specific exception classes.
 */
public class WrongSchemaException extends Exception {
    /**
     * Checked; startSession catches it while building the registration request and returns without
     * registering.
     */
    public WrongSchemaException(String message) {
        super(message);
    }
}
