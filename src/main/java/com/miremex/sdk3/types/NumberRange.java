package com.miremex.sdk3.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NumberRange is a range of valid field values
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberRange {
    /**
     * Range bounds; the annotation itself does not check that start is below end.
     */
    double start();
    double end();
}
