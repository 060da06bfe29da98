package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.StringServices;

/**
 * The authentication passed to every widget call; serialized to JSON by its fields.
 */
public class UberAuthentication {

	private final String authenticationServerURL;

	/** Creates an {@link UberAuthentication} with the configured authentication server. */
	public UberAuthentication(String authenticationServerURL) {
		this.authenticationServerURL = authenticationServerURL;
	}

	/** Fails if no authentication server is configured. */
	public void validate() {
		if (StringServices.isEmpty(authenticationServerURL)) {
			throw new IllegalStateException("No authentication server URL configured.");
		}
	}

}
