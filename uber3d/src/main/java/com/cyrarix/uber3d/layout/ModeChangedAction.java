/*
 * Handles the browser's "modeChanged" command. A switch to LAYOUT does not set the mode on the
 * model; it only refreshes the control's layouting parameters. VIEW is set on the model directly.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.Map;

/**
 * The widget changed its mode ("mode": the {@link Mode} ordinal).
 */
public final class ModeChangedAction extends ControlCommand {

	/** The instance. */
	public static final ModeChangedAction INSTANCE = new ModeChangedAction();

	private ModeChangedAction() {
		super("modeChanged");
	}

	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		UberControl uberControl = (UberControl) control;
		// Ordinal 0 is VIEW and 1 is LAYOUT; any other number, such as 2, throws
		// ArrayIndexOutOfBoundsException.
		Mode mode = Mode.values()[SearchExpression.asInt(arguments.get("mode"))];
		if (mode == Mode.LAYOUT) {
			uberControl.updateLayoutingParameters();
		} else {
			uberControl.getModel().setMode(mode);
		}
	}

}
