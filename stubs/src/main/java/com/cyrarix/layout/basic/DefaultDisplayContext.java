// Stand-in for the host framework: the current display context.
package com.cyrarix.layout.basic;

import com.cyrarix.layout.ApplicationWindowScope;
import com.cyrarix.layout.DisplayContext;

public class DefaultDisplayContext extends DisplayContext {

	private static volatile DisplayContext _current;

	public DefaultDisplayContext(ApplicationWindowScope windowScope) {
		super(windowScope);
	}

	public static DisplayContext getDisplayContext() {
		return _current;
	}

	public static void setDisplayContext(DisplayContext context) {
		_current = context;
	}
}
