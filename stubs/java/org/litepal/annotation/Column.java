package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for LitePal's column annotation (the LitePal library is not served here).
 * The models mark fields with the default value their rows start with; the stand-in store
 * writes every column on insert, so the field's own initial value is what gets stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String defaultValue() default "";
}
