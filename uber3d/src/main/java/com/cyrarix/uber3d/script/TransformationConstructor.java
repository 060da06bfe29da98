/*
 * Script function building a Transformation from its evaluated arguments. It returns the identity
 * when called with none, converts exactly twelve through Transformation.asTransformation, and
 * rejects any other count with an error naming that count. Builder creates instances under the
 * configured function name, and copy keeps that name for new arguments. asTx lets other script
 * code check that a value is a Transformation or null.
 */
package com.cyrarix.uber3d.script;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.model.TLType;
import com.cyrarix.model.search.expr.EvalContext;
import com.cyrarix.model.search.expr.GenericMethod;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.config.dom.Expr;
import com.cyrarix.model.search.expr.config.operations.AbstractSimpleMethodBuilder;
import com.cyrarix.model.search.expr.config.operations.MethodBuilder;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.util.error.TopLogicException;

import java.util.Arrays;
import java.util.List;

/**
 * Script function to create a {@link Transformation} from its 12 numbers, or the identity from none.
 */
public class TransformationConstructor extends GenericMethod {

	/** Creates a new {@link TransformationConstructor}. */
	protected TransformationConstructor(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public GenericMethod copy(SearchExpression[] arguments) {
		return new TransformationConstructor(getName(), arguments);
	}

	@Override
	public TLType getType(List<TLType> argumentTypes) {
		// No static result type is declared for this function.
		return null;
	}

	@Override
	protected Object eval(Object[] arguments, EvalContext definitions) {
		// The empty call is the only case without conversion, giving the identity.
		if (arguments.length == 0) {
			return Transformation.identity();
		}
		// A call with, for example, 11 arguments ends here, with 11 filled into the message.
		if (arguments.length != 12) {
			throw new TopLogicException(
				I18NConstants.ERROR_INVALID_NUMBER_OF_TRANSFORMATION_ARGUMENTS__ACTUAL.fill(arguments.length));
		}
		// Arrays.asList keeps argument order, and the element checks are left to asTransformation.
		return Transformation.asTransformation(Arrays.asList(arguments));
	}

	/** The given value as transformation (null stays null); the expression names it in the error. */
	public static Transformation asTx(SearchExpression expr, Object value) {
		// A null value passes through the cast unchanged.
		if (value == null || value instanceof Transformation) {
			return (Transformation) value;
		}
		// Any other kind of value, such as a number, is reported together with the expression that
		// produced it.
		throw new TopLogicException(I18NConstants.ERROR_TRANSFORMATION_EXPECTED__ACTUAL_EXPR.fill(value, expr));
	}

	/**
	 * Builder creating {@link TransformationConstructor}.
	 */
	public static final class Builder extends AbstractSimpleMethodBuilder<TransformationConstructor> {

		/** Creates a {@link Builder}. */
		public Builder(InstantiationContext context, MethodBuilder.Config<?> config) {
			super(context, config);
		}

		@Override
		public TransformationConstructor build(Expr expr, SearchExpression[] args) throws ConfigurationException {
			// The function name comes from the builder's configuration, not from the expression.
			return new TransformationConstructor(getConfig().getName(), args);
		}

	}

}
