/*
 * Marks a field for inclusion in reflection-built query strings; runtime retention is what lets
 * getAnnotation see it.
 */
package ir.talriza.client.reborn;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QueryParam {
    /**
     * Left at the empty default, the pair is written as "=value".
     */
    String key() default "";
}
