package com.cyrarix.uber3d.scene;

/**
 * A subtree was removed from the graph; the event names its root.
 */
public class SceneNodeDeleteEvent extends SceneEvent<SceneNode> {

	/** Creates the event for the given node. */
	public SceneNodeDeleteEvent(SceneNode node) {
		super(node);
	}

}
