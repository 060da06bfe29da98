package com.cyrarix.uber3d.script;

import com.cyrarix.basic.util.ResKey1;
import com.cyrarix.basic.util.ResKey2;
import com.cyrarix.layout.I18NConstantsBase;

/**
 * Internationalization constants for this package.
 */
public class I18NConstants extends I18NConstantsBase {

	/**
	 * Error reported when a value is not a transformation.
	 */
	public static ResKey2 ERROR_TRANSFORMATION_EXPECTED__ACTUAL_EXPR;

	/**
	 * Error reported when a transformation gets the wrong number of arguments.
	 */
	public static ResKey1 ERROR_INVALID_NUMBER_OF_TRANSFORMATION_ARGUMENTS__ACTUAL;

	static {
		// The key fields are declared without values; this call assigns them, so it must stay in
		// the static initializer.
		initConstants(I18NConstants.class);
	}

}
