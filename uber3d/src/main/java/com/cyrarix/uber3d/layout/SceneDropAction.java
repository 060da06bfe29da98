/*
 * Handles the browser's "sceneDrop" command. The dragged objects recorded by the control go to the
 * model's drop handler together with the drop transformation.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.uber3d.math.Transformation;

import java.util.Map;

/**
 * The objects of the last drag enter are dropped at "tx" (12 numbers).
 */
public final class SceneDropAction extends ControlCommand {

	/** The instance. */
	public static final SceneDropAction INSTANCE = new SceneDropAction();

	private SceneDropAction() {
		super("sceneDrop");
	}

	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		UberControl uberControl = (UberControl) control;
		SceneDropHandler handler = uberControl.getModel().getDropHandler();
		// The placeholders below are removed even when no handler is configured, so a drop without
		// a handler only clears them.
		if (handler != null) {
			handler.handleDrop(uberControl.getDraggedObjects(), Transformation.asTransformation(arguments.get("tx")));
		}
		uberControl.removeScenePlaceholders();
	}

}
