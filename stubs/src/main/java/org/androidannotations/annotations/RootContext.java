/*
 * Stand-in: AndroidAnnotations' @RootContext as this project uses it, with the applicationContext attribute that
 * the public 3.3.2 jar lacks (this source shadows the jar's class).
 */
package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface RootContext {
    /** Whether the field takes the application context rather than the root context. */
    boolean applicationContext() default false;
}
