// Stand-in for the host framework: key of two arguments.
package com.cyrarix.basic.util;

public class ResKey2 {

	private final String _key;

	public ResKey2(String key) {
		_key = key;
	}

	public ResKey fill(Object arg1, Object arg2) {
		return new ResKey(_key, arg1, arg2);
	}
}
