package com.miremex.sdk3.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NumberNamedValues is a named values list of numerical field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberNamedValues {
    /**
     * Names of the values
     */
    String [] names();
    /**
     * Values for the entries of names(); the annotation itself does not require both arrays to
     * have equal length.
     */
    double [] values();
}
