// Stand-in for the host framework: creates configured objects.
package com.cyrarix.basic.config.misc;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;

public final class TypedConfigUtil {

	public static <T> T createInstance(PolymorphicConfiguration<? extends T> config) {
		return new InstantiationContext().<T> getInstance(config);
	}
}
