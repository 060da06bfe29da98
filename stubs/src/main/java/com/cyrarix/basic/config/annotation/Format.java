// Stand-in for the host framework: value format.
package com.cyrarix.basic.config.annotation;

public @interface Format {

	Class<?> value();
}
