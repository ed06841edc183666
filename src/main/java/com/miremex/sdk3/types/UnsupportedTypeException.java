package com.miremex.sdk3.types;

/**
 * The type of exception thrown when types' introspection encounters a type or array component's type that has no support
 */
public class UnsupportedTypeException extends WrongSchemaException {
    /**
     * The given class name is passed straight through as the exception message.
     */
    public UnsupportedTypeException(String clazz) {
        super(clazz);
    }

}
