package com.cyrarix.uber3d.scene;

/**
 * The transformation of an attached node has changed.
 */
public class SceneNodeTransformEvent extends SceneEvent<SceneNode> {

	/** Creates the event for the given node. */
	public SceneNodeTransformEvent(SceneNode node) {
		super(node);
	}

}
