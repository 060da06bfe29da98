package com.cyrarix.uber3d.scene;

/**
 * A {@link SceneNode} showing one geometry file.
 */
public class PartNode extends SceneNode {

	/** Creates an empty part. */
	public PartNode() {
		super("part");
	}

}
