// Stand-in for the host framework: requested URL.
package com.cyrarix.layout;

public class URLParser {

	private final String _url;

	public URLParser(String url) {
		_url = url;
	}

	@Override
	public String toString() {
		return _url;
	}
}
