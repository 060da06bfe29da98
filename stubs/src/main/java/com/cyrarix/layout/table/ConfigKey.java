// Stand-in for the host framework: personal setting keys.
package com.cyrarix.layout.table;

import com.cyrarix.layout.LayoutComponent;

public final class ConfigKey {

	private final String _key;

	private ConfigKey(String key) {
		_key = key;
	}

	public static ConfigKey component(LayoutComponent component) {
		return new ConfigKey(component.getName());
	}

	public static ConfigKey derived(ConfigKey base, String suffix) {
		return new ConfigKey(base._key + "." + suffix);
	}

	public String get() {
		return _key;
	}
}
