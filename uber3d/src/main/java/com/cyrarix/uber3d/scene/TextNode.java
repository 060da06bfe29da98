package com.cyrarix.uber3d.scene;

import java.awt.Color;

/**
 * A {@link SceneNode} showing a text.
 */
public class TextNode extends SceneNode {

	/** Property name of the text color. */
	public static final String FG_COLOR = "fgColor";

	/** Property name of the background color. */
	public static final String BG_COLOR = "bgColor";

	/** Creates an empty text node. */
	public TextNode() {
		super("text");
	}

	/** Sets the text color. */
	public TextNode setFgColor(Color color) {
		return (TextNode) set(FG_COLOR, color);
	}

	/** Sets the background color. */
	public TextNode setBgColor(Color color) {
		return (TextNode) set(BG_COLOR, color);
	}

	/** Sets the font size. */
	public TextNode setFontSize(int size) {
		return (TextNode) set("fontSize", size);
	}

}
