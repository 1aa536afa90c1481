/*
 * Runtime-retained annotation for classes. It holds a numeric value (default -1), an optional
 * parent activity class, a home-button flag and three string codes. Every element has a default,
 * so each one is optional.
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
public @interface ActivityConfig {
    int value() default -1;
    Class parentActivity() default Void.class;
    boolean isHideHomeButton() default false;
    String screenCode() default "";
    String screenName() default "";
    String flowCode() default "";
}
