// Stand-in for the host framework: JavaScript strings.
package com.cyrarix.basic.xml;

import java.io.IOException;

public final class TagUtil {

	/** A quoted JavaScript string, safe in a script element. */
	public static void writeJsString(Appendable out, String text) throws IOException {
		if (text == null) {
			out.append("null");
			return;
		}
		out.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append('"');
	}
}
