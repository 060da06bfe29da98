package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.math.Transformation;

/**
 * A place that a transformed object snaps to, optionally belonging to a business object.
 */
public final class Connector {

	private final Object _businessObject;

	private final Transformation _transformation;

	private Connector(Object businessObject, Transformation transformation) {
		_businessObject = businessObject;
		_transformation = transformation;
	}

	/** A connector at the given place. */
	public static Connector connector(Transformation tx) {
		return connector(null, tx);
	}

	/** A connector of the given business object at the given place. */
	public static Connector connector(Object businessObject, Transformation tx) {
		return new Connector(businessObject, tx);
	}

	/** The business object, or null. */
	public Object getBusinessObject() {
		return _businessObject;
	}

	/** The place of the connector. */
	public Transformation getTransformation() {
		return _transformation;
	}

}
