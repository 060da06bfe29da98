// Stand-in for the host framework: runs an Expr.
package com.cyrarix.model.search.expr.query;

import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.model.TLModel;
import com.cyrarix.model.search.expr.config.dom.Expr;

public final class QueryExecutor {

	private final Expr _expr;

	private QueryExecutor(Expr expr) {
		_expr = expr;
	}

	/** For no expression, one that gives null. */
	public static QueryExecutor compile(KnowledgeBase kb, TLModel model, Expr expr) {
		return new QueryExecutor(expr);
	}

	/** Null for no expression. */
	public static QueryExecutor compileOptional(Expr expr) {
		return expr == null ? null : new QueryExecutor(expr);
	}

	public Object execute(Object... args) {
		return _expr == null ? null : _expr.eval(args);
	}
}
