// Stand-in for the host framework: one request's context.
package com.cyrarix.layout;

import com.cyrarix.basic.col.TypedAnnotatable;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public abstract class DisplayContext extends TypedAnnotatable {

	private final ApplicationWindowScope _windowScope;

	private HttpServletRequest _request;

	private HttpServletResponse _response;

	protected DisplayContext(ApplicationWindowScope windowScope) {
		_windowScope = windowScope;
	}

	public ApplicationWindowScope getWindowScope() {
		return _windowScope;
	}

	public HttpServletRequest asRequest() {
		return _request;
	}

	public void setRequest(HttpServletRequest request) {
		_request = request;
	}

	public HttpServletResponse asResponse() {
		return _response;
	}

	public void setResponse(HttpServletResponse response) {
		_response = response;
	}
}
