// Stand-in for the host framework: function given as an Expr.
package com.cyrarix.layout;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.func.IFunction1;
import com.cyrarix.model.search.expr.config.dom.Expr;

public interface ScriptFunction1<R, A> extends PolymorphicConfiguration<IFunction1<R, A>> {

	/** The function's code, given as Java by the host. */
	Expr getExpr();

	@Override
	default Class<? extends IFunction1<R, A>> getImplementationClass() {
		return (Class) ExprFunction.class;
	}

	final class ExprFunction implements IFunction1<Object, Object> {

		private final Expr _expr;

		public ExprFunction(InstantiationContext context, ScriptFunction1<?, ?> config) {
			_expr = config.getExpr();
		}

		@Override
		public Object apply(Object arg) {
			return _expr.eval(arg);
		}
	}
}
