/*
 * Qualifier that marks the File binding for the directory where packs are stored.
 */
package com.tornelix.fragment.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface PackDirectory {}
