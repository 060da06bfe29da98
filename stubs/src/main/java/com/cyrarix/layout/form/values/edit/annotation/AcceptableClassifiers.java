// Stand-in for the host framework: option filter, no editors.
package com.cyrarix.layout.form.values.edit.annotation;

public @interface AcceptableClassifiers {

	String[] value();
}
