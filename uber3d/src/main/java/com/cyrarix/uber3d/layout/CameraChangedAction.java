/*
 * Handles the browser's "cameraChanged" command. The "camera" argument is read as a collection,
 * each element is converted to a double, and the resulting list is stored through the model's
 * internal camera setter.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.Map;

/**
 * The user moved the camera ("camera": the camera matrix); stored without sending it back.
 */
public final class CameraChangedAction extends ControlCommand {

	/** The instance. */
	public static final CameraChangedAction INSTANCE = new CameraChangedAction();

	/**
	 * The private constructor leaves INSTANCE as the only object of this class; the name given to
	 * the superclass is the command name the browser sends.
	 */
	private CameraChangedAction() {
		super("cameraChanged");
	}

	/**
	 * The control must be an UberControl and every camera element a Number. Any other element
	 * throws ClassCastException while the list is built, before the setter is called.
	 */
	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		((UberControl) control).getModel().setCameraMatrixInternal(SearchExpression.asCollection(arguments.get("camera"))
			.stream().map(value -> ((Number) value).doubleValue()).toList());
	}

}
