// Stand-in for the host framework: global configuration items.
package com.cyrarix.basic.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApplicationConfig {

	private static final ApplicationConfig INSTANCE = new ApplicationConfig();

	private final Map<Class<?>, ConfigurationItem> _configs = new ConcurrentHashMap<>();

	public static ApplicationConfig getInstance() {
		return INSTANCE;
	}

	/** The one item of the given type; the host fills it. */
	public <T extends ConfigurationItem> T getConfig(Class<T> type) {
		return type.cast(_configs.computeIfAbsent(type, t -> TypedConfiguration.newConfigItem(type)));
	}
}
