package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemFormatPropertyAnnotation {
    /**
     * Field-level counterpart of ItemFormatAnnotation, kept at runtime for reflection.
     */
    Level visibility() default Level.DEVELOPER;
    String name() default "";
    String view() default "";
    String validation() default "";
    boolean android() default true;
    boolean ios() default false;
    boolean web() default false;
    String description() default "";
    String helpUrl() default "";
    String defaultValue() default "";
}
