package com.cyrarix.uber3d.scene;

/**
 * The highlight color of an attached node has changed.
 */
public class SceneNodeColorEvent extends SceneEvent<SceneNode> {

	/** Creates the event for the given node. */
	public SceneNodeColorEvent(SceneNode node) {
		super(node);
	}

}
