/*
 * Script function that builds an AssemblyNode. The inherited eval calls createNode, which fills
 * the eight properties shared by all scene nodes from argument positions 0 to 7 and then attaches
 * the components found at position 8. The Builder's descriptor fixes those positions, so the order
 * of its entries must stay in step with the indexes createNode reads. copy and build each create a
 * new instance that carries the method name and the given argument expressions.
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
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.SceneNode;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Script function to create an {@link AssemblyNode}.
 */
public class Uber3dAssembly extends SceneNodeConstructor<AssemblyNode> {

	/**
	 * Creates a new {@link Uber3dAssembly}
	 */
	protected Uber3dAssembly(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public GenericMethod copy(SearchExpression[] arguments) {
		return new Uber3dAssembly(getName(), arguments);
	}

	@Override
	protected AssemblyNode createNode(Object[] arguments) {
		// Components are converted before the shared properties are set. A null argument yields an
		// empty list rather than null.
		List<SceneNode> components = asSceneNodes(arguments[8]);
		return super.createNode(arguments)
			.setComponents(components);
	}

	@Override
	protected AssemblyNode allocate() {
		return new AssemblyNode();
	}

	/**
	 * Every element must be a SceneNode. Any other element makes the cast in asSceneNode throw a
	 * ClassCastException while the list is collected.
	 */
	private static List<SceneNode> asSceneNodes(Object object) {
		if (object == null) {
			return Collections.emptyList();
		}
		return asCollection(object)
			.stream()
			.map(x -> asSceneNode(x))
			.collect(Collectors.toList());
	}

	private static SceneNode asSceneNode(Object object) {
		return (SceneNode) object;
	}

	/**
	 * Builder creating {@link Uber3dAssembly}
	 */
	public static final class Builder extends AbstractSimpleMethodBuilder<Uber3dAssembly> {

		/**
		 * Each entry's position is its argument index: name is 0, highlightColor is 7 and
		 * components is 8, matching what createNode reads.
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
			.optional("components")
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
		public Uber3dAssembly build(Expr expr, SearchExpression[] args) throws ConfigurationException {
			return new Uber3dAssembly(getConfig().getName(), args);
		}

	}

}
