/*
 * Stand-in: an addition to AndroidAnnotations that the public 3.3.2 api jar lacks. No processor runs here;
 * the generated X_ classes are written by hand, so this annotation is a marker for them and for the reader.
 */
package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a method that a ReflectInterfaceProxy calls by name and parameter types.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ViewInterfaceMethod {
}
