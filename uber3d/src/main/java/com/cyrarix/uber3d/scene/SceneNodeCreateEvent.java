package com.cyrarix.uber3d.scene;

/**
 * A subtree was added to the graph; the event names its root.
 */
public class SceneNodeCreateEvent extends SceneEvent<SceneNode> {

	/** Creates the event for the given node. */
	public SceneNodeCreateEvent(SceneNode node) {
		super(node);
	}

}
