package meta.tag;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime-retained marker with an optional string value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {
    /**
     * When the value is omitted, it is the empty string. Runtime retention keeps it readable
     * through reflection.
     */
    String value() default "";
}
