// Stand-in for the host framework: URL with parameters.
package com.cyrarix.layout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLBuilder {

	private final StringBuilder _url;

	public URLBuilder(String base) {
		_url = new StringBuilder(base);
	}

	public URLBuilder appendParameter(String name, String value) {
		_url.append(_url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(name, StandardCharsets.UTF_8))
			.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		return this;
	}

	public String getURL() {
		return _url.toString();
	}
}
