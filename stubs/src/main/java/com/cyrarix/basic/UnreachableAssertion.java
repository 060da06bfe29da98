// Stand-in for the host framework: unreachable code.
package com.cyrarix.basic;

public class UnreachableAssertion extends AssertionError {

	public UnreachableAssertion(String message, Throwable cause) {
		super(message, cause);
	}
}
