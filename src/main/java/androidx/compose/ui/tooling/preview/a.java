/*
 * Declares a repeatable annotation for methods and other annotation types, kept in class files,
 * whose one element, showBackground, defaults to false; repeated uses are grouped under
 * BackgroundPreviews.
 */
package androidx.compose.ui.tooling.preview;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import unnamed.BackgroundPreviews;

@Repeatable(BackgroundPreviews.class)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface a {
    boolean showBackground() default false;
}
