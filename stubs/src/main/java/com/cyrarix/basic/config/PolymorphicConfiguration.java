// Stand-in for the host framework: configuration naming its class.
package com.cyrarix.basic.config;

import com.cyrarix.basic.config.annotation.Name;

public interface PolymorphicConfiguration<T> extends ConfigurationItem {

	@Name("class")
	Class<? extends T> getImplementationClass();
}
