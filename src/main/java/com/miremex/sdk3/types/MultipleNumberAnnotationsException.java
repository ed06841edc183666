package com.miremex.sdk3.types;

/**
 * The class of annotation related exceptions
 */
public class MultipleNumberAnnotationsException extends WrongSchemaException {
    /**
     * Subtype of WrongSchemaException, so handlers catching that also catch this.
     */
    public MultipleNumberAnnotationsException(final String message){
        super(message);
    }
}
