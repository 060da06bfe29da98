// Stand-in for the host framework: JavaScript strings.
package com.cyrarix.basic.xml;

import com.google.gson.Gson;

import java.io.IOException;

public final class TagUtil {

	private static final Gson GSON = new Gson();

	/** A quoted JavaScript string, safe in a script element. */
	public static void writeJsString(Appendable out, String text) throws IOException {
		out.append(GSON.toJson(text));
	}
}
