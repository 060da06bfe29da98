// Stand-in for the host framework: script function call.
package com.cyrarix.model.search.expr;

import com.cyrarix.model.TLType;

import java.util.List;

public abstract class GenericMethod extends SearchExpression {

	private final String _name;

	private final SearchExpression[] _arguments;

	protected GenericMethod(String name, SearchExpression[] arguments) {
		_name = name;
		_arguments = arguments;
	}

	public String getName() {
		return _name;
	}

	public SearchExpression[] getArguments() {
		return _arguments;
	}

	public abstract GenericMethod copy(SearchExpression[] arguments);

	public abstract TLType getType(List<TLType> argumentTypes);

	/** Evaluates the arguments (null for none), then the function. */
	@Override
	public Object evaluate(EvalContext context) {
		Object[] values = new Object[_arguments.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = _arguments[i] == null ? null : _arguments[i].evaluate(context);
		}
		return eval(values, context);
	}

	protected abstract Object eval(Object[] arguments, EvalContext definitions);

	public boolean canEvaluateAtCompileTime(Object[] arguments) {
		return true;
	}
}
