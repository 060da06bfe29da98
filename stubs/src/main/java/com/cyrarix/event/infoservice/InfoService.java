// Stand-in for the host framework: keeps info messages.
package com.cyrarix.event.infoservice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InfoService {

	private static final List<Object> MESSAGES = new CopyOnWriteArrayList<>();

	public static void showInfo(Object message) {
		MESSAGES.add(message);
	}

	public static List<Object> getMessages() {
		return MESSAGES;
	}
}
