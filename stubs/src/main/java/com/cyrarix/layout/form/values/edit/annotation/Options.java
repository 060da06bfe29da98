// Stand-in for the host framework: option provider, no editors.
package com.cyrarix.layout.form.values.edit.annotation;

public @interface Options {

	Class<?> fun();
}
