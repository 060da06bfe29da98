// Stand-in for the host framework: function of one argument.
package com.cyrarix.basic.func;

@FunctionalInterface
public interface IFunction1<R, A> {

	R apply(A arg);
}
