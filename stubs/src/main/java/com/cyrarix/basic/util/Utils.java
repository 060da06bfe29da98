// Stand-in for the host framework: general helpers.
package com.cyrarix.basic.util;

import java.util.Objects;

public final class Utils {

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
