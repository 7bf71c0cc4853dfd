/*
 * Lets one method or annotation type carry several uses of that repeatable annotation; CLASS
 * retention keeps them in class files, not at run time.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container of the repeatable annotation androidx.compose.ui.tooling.preview.a.
 */
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface BackgroundPreviews {
   androidx.compose.ui.tooling.preview.a[] value();
}
