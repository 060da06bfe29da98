// Stand-in for the host framework: named arguments.
package com.cyrarix.model.search.expr.config.operations;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArgumentDescriptor {

	private final List<String> _names;

	private final Set<String> _mandatory;

	private ArgumentDescriptor(List<String> names, Set<String> mandatory) {
		_names = names;
		_mandatory = mandatory;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** The arguments at their positions, null for a missing optional one. */
	public SearchExpression[] unwrap(Map<String, SearchExpression> named) throws ConfigurationException {
		for (String name : named.keySet()) {
			if (!_names.contains(name)) {
				throw new ConfigurationException("Unknown argument '" + name + "', expected one of " + _names);
			}
		}
		SearchExpression[] result = new SearchExpression[_names.size()];
		for (int i = 0; i < result.length; i++) {
			String name = _names.get(i);
			result[i] = named.get(name);
			if (result[i] == null && _mandatory.contains(name)) {
				throw new ConfigurationException("Missing argument '" + name + "'.");
			}
		}
		return result;
	}

	public static final class Builder {

		private final List<String> _names = new ArrayList<>();

		private final Set<String> _mandatory = new HashSet<>();

		public Builder optional(String name) {
			_names.add(name);
			return this;
		}

		public Builder mandatory(String name) {
			_mandatory.add(name);
			return optional(name);
		}

		public ArgumentDescriptor build() {
			return new ArgumentDescriptor(List.copyOf(_names), Set.copyOf(_mandatory));
		}
	}
}
