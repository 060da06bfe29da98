// Stand-in for the host framework: boolean default.
package com.cyrarix.basic.config.annotation.defaults;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BooleanDefault {

	boolean value();
}
