// Stand-in for the host framework: current session.
package com.cyrarix.basic.thread;

import com.cyrarix.basic.col.TypedAnnotatable;

public final class ThreadContextManager {

	private static volatile TypedAnnotatable _subSession = new TypedAnnotatable();

	public static TypedAnnotatable getSubSession() {
		return _subSession;
	}

	public static void setSubSession(TypedAnnotatable subSession) {
		_subSession = subSession;
	}
}
