// Stand-in for the host framework: creates configured objects.
package com.cyrarix.basic.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class InstantiationContext {

	/** The configured class made by its constructor (InstantiationContext, config) or no-arg one; null for null. */
	public <T> T getInstance(PolymorphicConfiguration<? extends T> config) {
		if (config == null) {
			return null;
		}
		Class<?> type = config.getImplementationClass();
		try {
			for (Constructor<?> constructor : type.getDeclaredConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				if (params.length == 2 && params[0] == InstantiationContext.class && params[1].isInstance(config)) {
					constructor.setAccessible(true);
					return (T) constructor.newInstance(this, config);
				}
			}
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (T) constructor.newInstance();
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof RuntimeException cause ? cause
				: new IllegalArgumentException("Cannot create " + type.getName(), ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException("Cannot create " + type.getName(), ex);
		}
	}
}
