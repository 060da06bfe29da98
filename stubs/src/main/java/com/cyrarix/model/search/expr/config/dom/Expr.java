// Stand-in for the host framework: expression as Java code.
package com.cyrarix.model.search.expr.config.dom;

@FunctionalInterface
public interface Expr {

	Object eval(Object... args);
}
