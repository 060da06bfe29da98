package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.util.ResKey1;
import com.cyrarix.layout.I18NConstantsBase;

/**
 * Internationalization constants for this package.
 */
public class I18NConstants extends I18NConstantsBase {

	/**
	 * Error reported when the stored personal render mode cannot be parsed.
	 */
	public static ResKey1 PARSE_PERSONAL_RENDER_MODE_ERROR__VALUE;

	static {
		initConstants(I18NConstants.class);
	}

}
