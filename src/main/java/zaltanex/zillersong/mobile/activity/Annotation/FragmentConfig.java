/*
 * Runtime-retained class annotation holding a numeric value (default -1) and screen and flow code
 * strings (default empty), readable through reflection.
 */
package zaltanex.zillersong.mobile.activity.Annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentConfig {
    int value() default -1;
    String screenCode() default "";
    String screenName() default "";
    String flowCode() default "";
}
