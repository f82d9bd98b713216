/*
 * Runtime-retained annotation for types, so reflection can detect it while the app runs.
 */
package com.tornelix.fragment.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AutoGson {}
