// Stand-in for the host framework: script function builder.
package com.cyrarix.model.search.expr.config.operations;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.model.search.expr.GenericMethod;

public abstract class AbstractSimpleMethodBuilder<M extends GenericMethod> implements MethodBuilder<M> {

	private final MethodBuilder.Config<?> _config;

	public AbstractSimpleMethodBuilder(InstantiationContext context, MethodBuilder.Config<?> config) {
		_config = config;
	}

	public MethodBuilder.Config<?> getConfig() {
		return _config;
	}

	/** Null for positional arguments only. */
	public ArgumentDescriptor descriptor() {
		return null;
	}
}
