package com.miremex.sdk3.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NumberRangeStep is a range of valid field values with some step
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberRangeStep {
    /**
     * Same bounds as NumberRange plus a step; the annotation itself rejects no zero or negative
     * step.
     */
    double start();
    double end();
    double step();
}
