// Stand-in for the host framework: typed property values.
package com.cyrarix.basic.col;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TypedAnnotatable {

	public static final class Property<T> {

		private final String _name;

		private final T _default;

		Property(String name, T defaultValue) {
			_name = name;
			_default = defaultValue;
		}

		@Override
		public String toString() {
			return _name;
		}
	}

	private final Map<Property<?>, Object> _values = new HashMap<>();

	public static <T> Property<T> property(Class<T> type, String name, T defaultValue) {
		return new Property<>(name, defaultValue);
	}

	/** Unset, an empty map; {@link #mkMap(Property)} creates one. */
	public static <K, V> Property<Map<K, V>> propertyMap(String name) {
		return new Property<>(name, Collections.emptyMap());
	}

	public synchronized <T> T get(Property<T> property) {
		return _values.containsKey(property) ? (T) _values.get(property) : property._default;
	}

	public synchronized <T> T set(Property<T> property, T value) {
		T oldValue = get(property);
		_values.put(property, value);
		return oldValue;
	}

	public synchronized <T> T reset(Property<T> property) {
		T oldValue = get(property);
		_values.remove(property);
		return oldValue;
	}

	public synchronized <K, V> Map<K, V> mkMap(Property<Map<K, V>> property) {
		return (Map<K, V>) _values.computeIfAbsent(property, p -> new LinkedHashMap<>());
	}
}
