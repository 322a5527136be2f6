/*
 * Stand-in: AndroidAnnotations' @Bean as this project uses it, with the invocationHandler attribute that the
 * public 3.3.2 jar lacks (this source shadows the jar's class). The hand-written X_ classes wrap such a bean
 * with the handler's static newInstance(Object).
 */
package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Bean {
    Class<?> value() default Void.class;

    /** A class with a static newInstance(Object) that wraps the bean. */
    Class<?> invocationHandler() default Void.class;
}
