package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.scene.SceneNode;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Collects the visited nodes that have a color.
 */
public class ColoredNodesCollector implements Consumer<SceneNode> {

	private final Set<SceneNode> _coloredNodes = new HashSet<>();

	@Override
	public void accept(SceneNode node) {
		if (node.getColor() != null) {
			_coloredNodes.add(node);
		}
	}

	/** The collected nodes. */
	public Set<SceneNode> getColoredNodes() {
		return _coloredNodes;
	}

}
