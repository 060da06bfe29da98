package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.annotation.Name;

import java.awt.Color;

/**
 * The colors of selected nodes and of nodes being laid out.
 */
public interface NodeColoringConfig extends ConfigurationItem {

	/** The color of selected nodes, or null for the viewer's. */
	@Name("selectionColor")
	Color getSelectionColor();

	/** The color of nodes being laid out, or null for the viewer's. */
	@Name("layoutColor")
	Color getLayoutColor();

}
