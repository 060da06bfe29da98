package com.cyrarix.uber3d.scene;

/**
 * Observes the changes of a {@link SceneGraph}.
 */
public interface SceneListener {

	/** Handles a change of the graph. */
	void handleEvent(SceneEvent<?> event);

}
