package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;

/**
 * A component with a channel telling whether the layouting is accepted when layout mode is left.
 */
public interface WithApplyLayoutOnExitChannel {

	/** Name of the apply-layout-on-exit channel. */
	String APPLY_LAYOUT_ON_EXIT_CHANNEL = "applyLayoutOnExit";

	/** Definition of the apply-layout-on-exit channel; no value keeps the configured setting. */
	ChannelSPI APPLY_LAYOUT_ON_EXIT_SPI = new ChannelSPI(APPLY_LAYOUT_ON_EXIT_CHANNEL, null);

	/** The channel with the given name. */
	ComponentChannel getChannel(String name);

	/** The apply-layout-on-exit channel. */
	default ComponentChannel applyLayoutOnExitChannel() {
		return getChannel(APPLY_LAYOUT_ON_EXIT_CHANNEL);
	}

}
