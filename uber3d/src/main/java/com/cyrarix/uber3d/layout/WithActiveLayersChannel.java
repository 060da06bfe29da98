package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.Log;
import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.List;

/**
 * A component with a channel for the names of the active layers.
 */
public interface WithActiveLayersChannel {

	/** Name of the active layers channel. */
	String ACTIVE_LAYERS_CHANNEL = "activeLayers";

	/** Definition of the active layers channel; no value: no layer filter set. */
	ChannelSPI ACTIVE_LAYERS_SPI = new ChannelSPI(ACTIVE_LAYERS_CHANNEL, null);

	/**
	 * Configuration of the initially active layers.
	 */
	interface Config extends ConfigurationItem {
		/** The layers active at start; none: the channel keeps its value. */
		List<String> getActiveLayers();
	}

	/** The channel with the given name. */
	ComponentChannel getChannel(String name);

	/** The component's configuration. */
	Config getConfig();

	/** Puts the configured active layers into the channel. */
	default void linkChannels(Log log) {
		List<String> layers = getConfig().getActiveLayers();
		if (!layers.isEmpty()) {
			setActiveLayers(layers);
		}
	}

	/** The active layers channel. */
	default ComponentChannel activeLayersChannel() {
		return getChannel(ACTIVE_LAYERS_CHANNEL);
	}

	/** The names of the active layers, null if none are set. */
	default List<String> getActiveLayers() {
		Object layers = activeLayersChannel().get();
		return layers == null ? null : SearchExpression.asList(layers);
	}

	/** Sets the names of the active layers. */
	default void setActiveLayers(List<String> layers) {
		activeLayersChannel().set(layers);
	}

}
