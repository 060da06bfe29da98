// Stand-in for the host framework: evaluation context, no variables.
package com.cyrarix.model.search.expr;

public class EvalContext {
}
