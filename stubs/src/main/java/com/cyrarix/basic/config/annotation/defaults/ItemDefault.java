// Stand-in for the host framework: item default.
package com.cyrarix.basic.config.annotation.defaults;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ItemDefault {

	Class<?> value() default Void.class;
}
