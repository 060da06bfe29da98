package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.Collection;
import java.util.Collections;

/**
 * A component with a channel for the business objects the camera flies to.
 */
public interface WithFlyToElementsChannel {

	/** Name of the fly-to elements channel. */
	String FLY_TO_ELEMENTS_CHANNEL = "flyToElements";

	/** Definition of the fly-to elements channel. */
	ChannelSPI FLY_TO_ELEMENTS_SPI = new ChannelSPI(FLY_TO_ELEMENTS_CHANNEL, Collections.emptySet());

	/** The channel with the given name. */
	ComponentChannel getChannel(String name);

	/** The fly-to elements channel. */
	default ComponentChannel flyToElementsChannel() {
		return getChannel(FLY_TO_ELEMENTS_CHANNEL);
	}

	/** The business objects to fly to. */
	default Collection<?> getFlyToElements() {
		return SearchExpression.asCollection(flyToElementsChannel().get());
	}

	/** Sets the business objects to fly to. */
	default void setFlyToElements(Collection<?> elements) {
		flyToElementsChannel().set(elements);
	}

}
