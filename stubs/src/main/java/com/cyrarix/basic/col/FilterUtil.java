// Stand-in for the host framework: type filter.
package com.cyrarix.basic.col;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FilterUtil {

	public static <T> Set<T> filterSet(Class<T> type, Collection<?> values) {
		Set<T> result = new LinkedHashSet<>();
		for (Object value : values) {
			if (type.isInstance(value)) {
				result.add(type.cast(value));
			}
		}
		return result;
	}
}
