/*
 * Script function that builds a TextNode with the shared scene-node properties plus a text color,
 * a background color and a font size. createNode reads positions 8 to 10 itself, then lets the
 * base class allocate and fill the node, and chains the text-specific setters onto the result.
 * Colors go through asColor, so each one may be given as a hex string with or without a leading
 * '#', as a number holding the RGB value, or as a Color. An empty string gives null.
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
import com.cyrarix.uber3d.scene.TextNode;

import java.awt.Color;

/**
 * Script function to create a {@link TextNode}.
 */
public class Uber3dText extends SceneNodeConstructor<TextNode> {

	/**
	 * Creates a new {@link Uber3dText}
	 */
	protected Uber3dText(String name, SearchExpression[] arguments) {
		super(name, arguments);
	}

	@Override
	public GenericMethod copy(SearchExpression[] arguments) {
		return new Uber3dText(getName(), arguments);
	}

	@Override
	protected TextNode allocate() {
		return new TextNode();
	}

	@Override
	protected TextNode createNode(Object[] arguments) {
		// Index 9 is the background and index 8 the foreground, because color comes before
		// background in the descriptor. For example, "#FF0000" as color loses its '#' and parses
		// as hex to 0xFF0000, which is pure red.
		Color bgColor = asColor(arguments[9]);
		Color fgColor = asColor(arguments[8]);
		int fontSize = asInt(arguments[10]);
		return super.createNode(arguments)
			.setBgColor(bgColor)
			.setFgColor(fgColor)
			.setFontSize(fontSize);
	}

	/**
	 * Builder creating {@link Uber3dText}
	 */
	public static final class Builder extends AbstractSimpleMethodBuilder<Uber3dText> {

		/**
		 * Beyond the shared entries at 0 to 7, positions 8, 9 and 10 are color, background and
		 * size.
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
			.optional("color")
			.optional("background")
			.optional("size")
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
		public Uber3dText build(Expr expr, SearchExpression[] args) throws ConfigurationException {
			return new Uber3dText(getConfig().getName(), args);
		}

	}

}
