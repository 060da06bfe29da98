// Stand-in for the host framework: expressions and conversions.
package com.cyrarix.model.search.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SearchExpression {

	public abstract Object evaluate(EvalContext context);

	public static SearchExpression literal(Object value) {
		return new SearchExpression() {
			@Override
			public Object evaluate(EvalContext context) {
				return value;
			}
		};
	}

	/** Empty for null, else the value's text. */
	public static String asString(Object value) {
		return value == null ? "" : value.toString();
	}

	/** False for null, false, an empty text or collection; else true. */
	public static boolean asBoolean(Object value) {
		if (value instanceof Boolean b) {
			return b.booleanValue();
		}
		if (value instanceof CharSequence s) {
			return s.length() > 0;
		}
		if (value instanceof Collection<?> c) {
			return !c.isEmpty();
		}
		return value != null;
	}

	/** 0 for null, a number's int value, else the text as an int. */
	public static int asInt(Object value) {
		if (value == null) {
			return 0;
		}
		return value instanceof Number n ? n.intValue() : Integer.parseInt(value.toString().trim());
	}

	/** Empty for null, a collection itself, an array's elements, else the value alone. */
	public static Collection<?> asCollection(Object value) {
		if (value instanceof Collection<?> c) {
			return c;
		}
		return asList(value);
	}

	public static <T> List<T> asList(Object value) {
		if (value == null) {
			return Collections.emptyList();
		}
		if (value instanceof List<?> l) {
			return (List<T>) l;
		}
		if (value instanceof Collection<?> c) {
			return new ArrayList<>((Collection<T>) c);
		}
		if (value instanceof Object[] a) {
			return Arrays.asList((T[]) a);
		}
		return Collections.singletonList((T) value);
	}
}
