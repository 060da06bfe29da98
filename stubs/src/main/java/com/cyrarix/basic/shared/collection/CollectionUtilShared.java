// Stand-in for the host framework: collection helpers.
package com.cyrarix.basic.shared.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CollectionUtilShared {

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** Empty for null, a collection's elements, else the value alone. */
	public static <T> Set<T> asSet(Object value) {
		if (value == null) {
			return Collections.emptySet();
		}
		if (value instanceof Set<?> set) {
			return (Set<T>) set;
		}
		if (value instanceof Collection<?> collection) {
			return new LinkedHashSet<>((Collection<T>) collection);
		}
		return Collections.singleton((T) value);
	}

	@SafeVarargs
	public static <T> Set<T> set(T... values) {
		return new HashSet<>(Arrays.asList(values));
	}

	public static <T> T getSingleValueFromCollection(Collection<T> values) {
		return values.isEmpty() ? null : values.iterator().next();
	}

	public static <T> Set<T> difference(Collection<? extends T> values, Collection<?> removed) {
		Set<T> result = new LinkedHashSet<>(values);
		result.removeAll(removed);
		return result;
	}

	public static <T> List<T> getAdded(Collection<?> oldValues, Collection<? extends T> newValues) {
		List<T> result = new ArrayList<>(newValues);
		result.removeAll(oldValues);
		return result;
	}

	public static <T> List<T> getRemoved(Collection<? extends T> oldValues, Collection<?> newValues) {
		return getAdded(newValues, oldValues);
	}

	public static boolean containsSame(Collection<?> a, Collection<?> b) {
		return new HashSet<>(a).equals(new HashSet<>(b));
	}
}
