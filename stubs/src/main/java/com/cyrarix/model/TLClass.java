// Stand-in for the host framework: model class.
package com.cyrarix.model;

import java.util.ArrayList;
import java.util.List;

public class TLClass implements TLStructuredType {

	private final String _name;

	private final boolean _abstract;

	private final List<TLClass> _specializations = new ArrayList<>();

	public TLClass(String name, boolean isAbstract, TLClass... generalizations) {
		_name = name;
		_abstract = isAbstract;
		for (TLClass generalization : generalizations) {
			generalization._specializations.add(this);
		}
	}

	public boolean isAbstract() {
		return _abstract;
	}

	public List<TLClass> getSpecializations() {
		return _specializations;
	}

	@Override
	public String toString() {
		return _name;
	}
}
