package com.cyrarix.uber3d.scene;

/**
 * A change of a {@link SceneGraph}.
 */
public abstract class SceneEvent<T> {

	private final T _element;

	/** Creates an event about the given element. */
	protected SceneEvent(T element) {
		_element = element;
	}

	/** The changed element. */
	public T getElement() {
		return _element;
	}

}
