// Stand-in for the host framework: key of one argument.
package com.cyrarix.basic.util;

public class ResKey1 {

	private final String _key;

	public ResKey1(String key) {
		_key = key;
	}

	public ResKey fill(Object arg) {
		return new ResKey(_key, arg);
	}
}
