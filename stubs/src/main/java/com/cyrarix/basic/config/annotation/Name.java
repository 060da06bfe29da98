// Stand-in for the host framework: property name.
package com.cyrarix.basic.config.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Name {

	String value();
}
