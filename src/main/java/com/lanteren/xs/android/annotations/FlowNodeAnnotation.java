package com.lanteren.xs.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FlowNodeAnnotation {
    /**
     * Retained at runtime so the parser can read these values from compiled classes by reflection.
     */
    Level visibility() default Level.DEVELOPER;
    String name() default "";
    String category() default "";
    boolean android() default true;
    boolean ios() default false;
    boolean web() default false;
    String description() default "";
    String helpUrl() default "";
    String[] androidPermissions() default {""};
    String weight() default "0";
}
