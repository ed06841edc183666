package com.miremex.sdk3.types;

/**
 * The class of annotation related exceptions
 */
public class AnnotationException extends WrongSchemaException {
    /**
     * Subtype of WrongSchemaException, so handlers catching that also catch this.
     */
    public AnnotationException(final String message){
        super(message);
    }
}
