// Stand-in for the host framework: error with a resource key.
package com.cyrarix.util.error;

import com.cyrarix.basic.util.ResKey;

public class TopLogicException extends RuntimeException {

	private final ResKey _errorKey;

	public TopLogicException(ResKey errorKey) {
		this(errorKey, null);
	}

	public TopLogicException(ResKey errorKey, Throwable cause) {
		super(String.valueOf(errorKey), cause);
		_errorKey = errorKey;
	}

	public ResKey getErrorKey() {
		return _errorKey;
	}
}
