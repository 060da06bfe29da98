/*
 * Script function that reads a scene with SceneReader from its single mandatory data argument. A
 * BinaryDataSource is read through the stream of its data. Any other non-null value is first
 * converted with asString and passed to SceneReader as a string. A null argument evaluates to null
 * instead of failing, and a read failure surfaces as an unchecked IOError.
 */
package com.cyrarix.uber3d.script;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.io.binary.BinaryDataSource;
import com.cyrarix.model.TLType;
import com.cyrarix.model.search.expr.EvalContext;
import com.cyrarix.model.search.expr.GenericMethod;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.config.dom.Expr;
import com.cyrarix.model.search.expr.config.operations.AbstractSimpleMethodBuilder;
import com.cyrarix.model.search.expr.config.operations.ArgumentDescriptor;
import com.cyrarix.model.search.expr.config.operations.MethodBuilder;
import com.cyrarix.uber3d.scene.io.SceneReader;

import java.io.IOError;
import java.io.IOException;
import java.util.List;

/**
 * Script function to parse binary data of a scene file.
 */
public class Uber3dParse extends GenericMethod {

	/**
	 * Creates a new {@link Uber3dParse}
	 */
	protected Uber3dParse(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public GenericMethod copy(SearchExpression[] arguments) {
		return new Uber3dParse(getName(), arguments);
	}

	/**
	 * No static result type is declared: null is returned for every list of argument types.
	 */
	@Override
	public TLType getType(List<TLType> argumentTypes) {
		return null;
	}

	@Override
	protected Object eval(Object[] arguments, EvalContext definitions) {
		Object source = arguments[0];
		if (source == null) {
			return null;
		}
		// eval declares no checked exception, so an IOException from creating the reader or
		// reading the scene is wrapped in IOError.
		try {
			final SceneReader reader;
			if (source instanceof BinaryDataSource) {
				reader = new SceneReader(((BinaryDataSource) source).toData().getStream());
			}
			else {
				reader = new SceneReader(asString(source));
			}
			return reader.readScene();
		}
		catch (IOException ex) {
			throw new IOError(ex);
		}
	}

	/**
	 * Builder creating {@link Uber3dParse}
	 */
	public static final class Builder extends AbstractSimpleMethodBuilder<Uber3dParse> {

		/**
		 * The single entry makes data argument index 0, the one eval reads.
		 */
		private static final ArgumentDescriptor DESCRIPTOR = ArgumentDescriptor.builder()
			.mandatory("data")
			.build();

		/**
		 * Creates a {@link Builder}
		 */
		public Builder(InstantiationContext context, MethodBuilder.Config<?> config) {
			super(context, config);
		}

		@Override
		public ArgumentDescriptor descriptor() {
			return DESCRIPTOR;
		}

		@Override
		public Uber3dParse build(Expr expr, SearchExpression[] args) throws ConfigurationException {
			return new Uber3dParse(getConfig().getName(), args);
		}

	}

}
