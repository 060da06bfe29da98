// Stand-in for the host framework: channel description.
package com.cyrarix.layout.channel;

public class ChannelSPI {

	private final String _name;

	private final Object _initialValue;

	public ChannelSPI(String name, Object initialValue) {
		_name = name;
		_initialValue = initialValue;
	}

	public String getName() {
		return _name;
	}

	public Object getInitialValue() {
		return _initialValue;
	}
}
