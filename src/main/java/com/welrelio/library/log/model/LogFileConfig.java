/*
 * Runtime-retained class annotation that FileLogger reads to get a fallback log path and size.
 */
package com.welrelio.library.log.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface LogFileConfig {

    String path();
    long maxSize();
}
