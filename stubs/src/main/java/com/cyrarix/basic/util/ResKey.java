// Stand-in for the host framework: resource key with arguments.
package com.cyrarix.basic.util;

import java.util.Arrays;

public class ResKey {

	private final String _key;

	private final Object[] _arguments;

	public ResKey(String key, Object... arguments) {
		_key = key;
		_arguments = arguments;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ResKey other && other._key.equals(_key) && Arrays.equals(other._arguments, _arguments);
	}

	@Override
	public int hashCode() {
		return _key.hashCode() * 31 + Arrays.hashCode(_arguments);
	}

	@Override
	public String toString() {
		return _arguments.length == 0 ? _key : _key + Arrays.toString(_arguments);
	}
}
