// Stand-in for the host framework: model helpers.
package com.cyrarix.model.util;

import com.cyrarix.model.TLClass;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the given classes and all specializations once each, minus abstract ones.
 */
public final class TLModelUtil {

	public static Set<TLClass> getConcreteSubclasses(Collection<? extends TLClass> classes) {
		Set<TLClass> result = new LinkedHashSet<>();
		Deque<TLClass> open = new ArrayDeque<>(classes);
		while (!open.isEmpty()) {
			TLClass type = open.pop();
			if (result.add(type)) {
				open.addAll(type.getSpecializations());
			}
		}
		result.removeIf(TLClass::isAbstract);
		return result;
	}
}
