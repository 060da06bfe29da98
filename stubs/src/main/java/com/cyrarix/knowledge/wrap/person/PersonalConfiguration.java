// Stand-in for the host framework: user settings in memory.
package com.cyrarix.knowledge.wrap.person;

import java.util.HashMap;
import java.util.Map;

public class PersonalConfiguration {

	private static volatile PersonalConfiguration _current = new PersonalConfiguration();

	private final Map<String, Object> _values = new HashMap<>();

	public static PersonalConfiguration getPersonalConfiguration() {
		return _current;
	}

	public static void setPersonalConfiguration(PersonalConfiguration configuration) {
		_current = configuration;
	}

	public Object getJSONValue(String key) {
		return _values.get(key);
	}

	public void setJSONValue(String key, Object value) {
		_values.put(key, value);
	}
}
