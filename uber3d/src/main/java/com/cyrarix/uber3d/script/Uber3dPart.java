/*
 * Script function that builds a PartNode, which needs no properties beyond those shared by all
 * scene nodes. Evaluation uses the inherited createNode unchanged: allocate supplies an empty
 * PartNode, and the base class fills name, transformation, file, the three flags, signature and
 * highlight color from argument positions 0 to 7.
 */
package com.cyrarix.uber3d.script;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.model.search.expr.GenericMethod;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.config.dom.Expr;
import com.cyrarix.model.search.expr.config.operations.AbstractSimpleMethodBuilder;
import com.cyrarix.model.search.expr.config.operations.ArgumentDescriptor;
import com.cyrarix.model.search.expr.config.operations.MethodBuilder;
import com.cyrarix.uber3d.scene.PartNode;

/**
 * Script function to create a {@link PartNode}.
 */
public class Uber3dPart extends SceneNodeConstructor<PartNode> {

	/**
	 * Creates a new {@link Uber3dPart}
	 */
	protected Uber3dPart(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public GenericMethod copy(SearchExpression[] arguments) {
		return new Uber3dPart(getName(), arguments);
	}

	/**
	 * The inherited createNode calls this before it sets any property, so each evaluation gets its
	 * own node.
	 */
	@Override
	protected PartNode allocate() {
		return new PartNode();
	}

	/**
	 * Builder creating {@link Uber3dPart}
	 */
	public static final class Builder extends AbstractSimpleMethodBuilder<Uber3dPart> {

		/**
		 * Entries are positional and must keep this order, because the inherited createNode reads
		 * name at index 0 through highlightColor at index 7. All of them are optional.
		 */
		private static final ArgumentDescriptor DESCRIPTOR = ArgumentDescriptor.builder()
			.optional("name")
			.optional("tx")
			.optional("file")
			.optional("immutable")
			.optional("layer")
			.optional("tile")
			.optional("signature")
			.optional("highlightColor")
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
		public Uber3dPart build(Expr expr, SearchExpression[] args) throws ConfigurationException {
			return new Uber3dPart(getConfig().getName(), args);
		}

	}

}
