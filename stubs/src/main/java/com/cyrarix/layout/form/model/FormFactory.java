// Stand-in for the host framework: creates fields.
package com.cyrarix.layout.form.model;

import java.util.List;

public final class FormFactory {

	/** A select field; the stand-in does not keep field names. */
	public static SelectField newSelectField(String name, List<?> options) {
		return new SelectField(options);
	}
}
