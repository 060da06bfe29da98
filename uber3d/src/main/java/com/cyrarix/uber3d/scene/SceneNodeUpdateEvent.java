package com.cyrarix.uber3d.scene;

/**
 * A property of an attached node has changed.
 */
public class SceneNodeUpdateEvent extends SceneEvent<SceneNode> {

	/** Creates the event for the given node. */
	public SceneNodeUpdateEvent(SceneNode node) {
		super(node);
	}

}
