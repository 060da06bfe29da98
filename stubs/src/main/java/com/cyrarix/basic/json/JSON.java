// Stand-in for the host framework: JSON writer over Gson.
package com.cyrarix.basic.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class JSON {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public static String toString(Object value) {
		return GSON.toJson(value);
	}
}
