package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type; runtime retention keeps the values readable by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemFormatAnnotation {
    Level visibility() default Level.DEVELOPER;
    String name() default "";
    String category() default "";
    boolean android() default true;
    boolean ios() default false;
    boolean web() default false;
    String description() default "";
    String helpUrl() default "";
    /**
     * Defaults to an empty array, unlike FlowNodeAnnotation, whose default holds one empty string.
     */
    String[] androidPermissions() default {};
    String weight() default "0";
    String datatype() default "";
    String mediatype() default "";
    String appearance() default "";
    String control() default "";
    String readonly() default "";
}
