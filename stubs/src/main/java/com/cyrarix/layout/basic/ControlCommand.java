// Stand-in for the host framework: browser command.
package com.cyrarix.layout.basic;

import com.cyrarix.layout.DisplayContext;

import java.util.Map;

public abstract class ControlCommand {

	private final String _id;

	protected ControlCommand(String commandId) {
		_id = commandId;
	}

	public String getID() {
		return _id;
	}

	public abstract void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments);
}
