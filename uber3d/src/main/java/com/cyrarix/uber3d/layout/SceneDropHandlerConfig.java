package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.PolymorphicConfiguration;

/**
 * Configuration of the {@link SceneDropHandler} that takes objects dropped into the scene.
 */
public interface SceneDropHandlerConfig extends ConfigurationItem {

	/** The handler for dropped objects; none: the scene accepts no drop. */
	PolymorphicConfiguration<? extends SceneDropHandler> getDropHandler();

}
