// Stand-in for the host framework: string helpers.
package com.cyrarix.basic;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class StringServices {

	public static final Charset CHARSET_UTF_8 = StandardCharsets.UTF_8;

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static String randomUUID() {
		return UUID.randomUUID().toString();
	}
}
