package com.cyrarix.uber3d.scene;

import com.cyrarix.uber3d.math.Transformation;

import java.util.HashMap;
import java.util.Map;

/**
 * A coordinate frame drawn in the scene.
 */
public class SceneFrame {

	/** The frame at the origin. */
	public static final SceneFrame ORIGIN = new SceneFrame(Transformation.identity());

	private final Transformation _tx;

	private Integer _axisLength;

	/** Creates a frame at the given place. */
	public SceneFrame(Transformation tx) {
		_tx = tx;
	}

	/** Sets the length of the drawn axes. */
	public void setAxisLength(int axisLength) {
		_axisLength = axisLength;
	}

	/** The frame as JSON value for the widget: its "tx" and, if set, its "axisLength". */
	public Map<String, Object> asJSONObject() {
		Map<String, Object> json = new HashMap<>();
		json.put("tx", _tx.asJSONObject());
		if (_axisLength != null) {
			json.put("axisLength", _axisLength);
		}
		return json;
	}

}
