package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.Collection;
import java.util.Collections;

/**
 * A component with a channel for the business objects whose nodes are hidden.
 */
public interface WithHiddenElementsChannel {

	/** Name of the hidden elements channel. */
	String HIDDEN_ELEMENTS_CHANNEL = "hiddenElements";

	/** Definition of the hidden elements channel. */
	ChannelSPI HIDDEN_ELEMENTS_SPI = new ChannelSPI(HIDDEN_ELEMENTS_CHANNEL, Collections.emptySet());

	/** The channel with the given name. */
	ComponentChannel getChannel(String name);

	/** The hidden elements channel. */
	default ComponentChannel hiddenElementsChannel() {
		return getChannel(HIDDEN_ELEMENTS_CHANNEL);
	}

	/** The hidden business objects. */
	default Collection<?> getHiddenElements() {
		return SearchExpression.asCollection(hiddenElementsChannel().get());
	}

	/** Sets the hidden business objects. */
	default void setHiddenElements(Collection<?> elements) {
		hiddenElementsChannel().set(elements);
	}

}
