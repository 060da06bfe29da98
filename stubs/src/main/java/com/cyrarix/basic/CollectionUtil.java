// Stand-in for the host framework: collection helpers.
package com.cyrarix.basic;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public final class CollectionUtil {

	/** A view whose elements are cast when read. */
	public static <T> Set<T> dynamicCastView(Class<T> type, Set<?> set) {
		return new AbstractSet<>() {
			@Override
			public Iterator<T> iterator() {
				return set.stream().map(type::cast).iterator();
			}

			@Override
			public int size() {
				return set.size();
			}
		};
	}
}
