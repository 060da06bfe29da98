// Stand-in for the host framework: script function builder.
package com.cyrarix.model.search.expr.config.operations;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.config.dom.Expr;

/**
 * Builds an M from an expression and argument expressions.
 */
public interface MethodBuilder<M> {

	interface Config<I> extends PolymorphicConfiguration<I> {

		String getName();
	}

	M build(Expr expr, SearchExpression[] args) throws ConfigurationException;
}
