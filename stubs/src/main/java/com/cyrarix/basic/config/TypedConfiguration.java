// Stand-in for the host framework: configuration items as proxies.
package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.DoubleDefault;
import com.cyrarix.basic.config.annotation.defaults.ItemDefault;
import com.cyrarix.basic.json.JSON;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class TypedConfiguration {

	public static <T extends ConfigurationItem> T newConfigItem(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new Item(type)));
	}

	public static void update(ConfigurationItem item, String property, Object value) {
		item(item)._values.put(property, value);
	}

	/** The item's type and set values as text; null for null. */
	public static String toString(ConfigurationItem item) {
		return item == null ? null : JSON.toString(encode(item));
	}

	/** The item {@link #toString(ConfigurationItem)} wrote. */
	public static <T extends ConfigurationItem> T fromString(String text) throws ConfigurationException {
		try {
			return (T) decode(new Gson().fromJson(text, Map.class), ConfigurationItem.class);
		} catch (RuntimeException | ClassNotFoundException ex) {
			throw new ConfigurationException("Not a configuration: " + text, ex);
		}
	}

	private static Item item(ConfigurationItem item) {
		return (Item) Proxy.getInvocationHandler(item);
	}

	private static Object encode(Object value) {
		if (value instanceof ConfigurationItem item) {
			Map<String, Object> values = new TreeMap<>();
			item(item)._values.forEach((name, v) -> values.put(name, encode(v)));
			return new TreeMap<>(Map.of("type", item(item)._type.getName(), "values", values));
		}
		return value instanceof Enum<?> e ? e.name() : value instanceof Class<?> c ? c.getName() : value;
	}

	private static Object decode(Object value, Class<?> type) throws ClassNotFoundException {
		if (value instanceof Map<?, ?> map && ConfigurationItem.class.isAssignableFrom(type)) {
			Class<? extends ConfigurationItem> itemType = Class.forName((String) map.get("type")).asSubclass(ConfigurationItem.class);
			ConfigurationItem item = newConfigItem(itemType);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("values")).entrySet()) {
				String name = (String) entry.getKey();
				update(item, name, decode(entry.getValue(), propertyType(itemType, name)));
			}
			return item;
		}
		if (value instanceof String s && type.isEnum()) {
			return Enum.valueOf((Class) type, s);
		}
		if (value instanceof String s && type == Class.class) {
			return Class.forName(s);
		}
		return value;
	}

	private static Class<?> propertyType(Class<?> type, String property) {
		for (Method method : type.getMethods()) {
			if (method.getParameterCount() == 0 && property.equals(name(type, method.getName()))) {
				return method.getReturnType();
			}
		}
		throw new IllegalArgumentException("No property '" + property + "' in " + type.getName());
	}

	private static String name(Class<?> type, String method) {
		Name name = find(type, method, Name.class);
		if (name != null) {
			return name.value();
		}
		int prefix = method.startsWith("get") ? 3 : method.startsWith("is") ? 2 : 0;
		if (prefix > 0 && method.length() > prefix && Character.isUpperCase(method.charAt(prefix))) {
			return Character.toLowerCase(method.charAt(prefix)) + method.substring(prefix + 1);
		}
		return method;
	}

	/** The annotation of the most specific declaration of the getter that has one. */
	private static <A extends Annotation> A find(Class<?> type, String method, Class<A> annotationType) {
		A result = null;
		try {
			result = type.getDeclaredMethod(method).getAnnotation(annotationType);
		} catch (NoSuchMethodException ex) {
			// Declared in a super interface only.
		}
		for (Class<?> superType : type.getInterfaces()) {
			result = result != null ? result : find(superType, method, annotationType);
		}
		return result;
	}

	private static Object coerce(Object value, Class<?> type) {
		if (!(value instanceof Number n)) {
			return value;
		}
		if (type == int.class || type == Integer.class) {
			return n.intValue();
		}
		if (type == double.class || type == Double.class) {
			return n.doubleValue();
		}
		return value;
	}

	private static final class Item implements InvocationHandler {

		final Class<?> _type;

		final Map<String, Object> _values = new HashMap<>();

		Item(Class<?> type) {
			_type = type;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return switch (method.getName()) {
					case "equals" -> args[0] != null && Proxy.isProxyClass(args[0].getClass())
						&& Proxy.getInvocationHandler(args[0]) instanceof Item other && other._type == _type
						&& other._values.equals(_values);
					case "hashCode" -> _type.hashCode() * 31 + _values.hashCode();
					default -> _type.getSimpleName() + _values;
				};
			}
			Method getter = _type.getMethod(method.getName(), method.getParameterTypes());
			String name = name(_type, getter.getName());
			Class<?> type = getter.getReturnType();
			if (_values.containsKey(name)) {
				return coerce(_values.get(name), type);
			}
			if (getter.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, getter, args);
			}
			BooleanDefault booleanDefault = find(_type, getter.getName(), BooleanDefault.class);
			if (booleanDefault != null) {
				return booleanDefault.value();
			}
			DoubleDefault doubleDefault = find(_type, getter.getName(), DoubleDefault.class);
			if (doubleDefault != null) {
				return coerce(doubleDefault.value(), type);
			}
			ItemDefault itemDefault = find(_type, getter.getName(), ItemDefault.class);
			if (itemDefault != null) {
				Class<?> itemType = itemDefault.value() == Void.class ? type : itemDefault.value();
				Object item = newConfigItem(itemType.asSubclass(ConfigurationItem.class));
				_values.put(name, item);
				return item;
			}
			if (type.isPrimitive()) {
				return Array.get(Array.newInstance(type, 1), 0);
			}
			if (type == List.class || type == Collection.class) {
				return Collections.emptyList();
			}
			if (type == Set.class) {
				return Collections.emptySet();
			}
			return type == Map.class ? Collections.emptyMap() : null;
		}
	}
}
