package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.PolymorphicConfiguration;

/**
 * Configuration of the {@link TransformHandler} that applies layout changes to business objects.
 */
public interface TransformHandlerConfig extends ConfigurationItem {

	/** The handler applying a finished transformation; none: layout changes are not applied. */
	PolymorphicConfiguration<? extends TransformHandler> getTransformHandler();

}
