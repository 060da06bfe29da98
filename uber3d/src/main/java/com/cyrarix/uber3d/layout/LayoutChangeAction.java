/*
 * Handles the browser's "layoutChange" command in two independent parts. A transformation that is
 * sent goes to the model's transform handler with the model's objects to transform, and is
 * followed by either leaving layout mode or refreshing the parameters. Step sizes are applied only
 * when both of them arrive.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.UberViewerModel;

import java.util.Map;

/**
 * A finished layout transformation ("tx": 12 numbers) is applied to the objects to transform; new
 * step sizes ("translationStepSize", "rotationStepSize") are stored.
 */
public final class LayoutChangeAction extends ControlCommand {

	/** The instance. */
	public static final LayoutChangeAction INSTANCE = new LayoutChangeAction();

	private LayoutChangeAction() {
		super("layoutChange");
	}

	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		UberControl uberControl = (UberControl) control;
		UberViewerModel model = uberControl.getModel();
		Object tx = arguments.get("tx");
		if (tx != null) {
			TransformHandler handler = model.getTransformHandler();
			// If no handler is configured, the transformation is dropped, but the mode switch or
			// parameter refresh below still runs.
			if (handler != null) {
				handler.handleTransformation(model.getObjectsToTransform(), Transformation.asTransformation(tx));
			}
			// Exactly one of the two runs: the model is switched to VIEW, or the control updates
			// its layouting parameters.
			if (model.exitLayoutModeOnTransformation()) {
				model.setMode(Mode.VIEW);
			} else {
				uberControl.updateLayoutingParameters();
			}
		}
		Object translation = arguments.get("translationStepSize");
		Object rotation = arguments.get("rotationStepSize");
		// A single step size sent on its own is ignored.
		if (translation != null && rotation != null) {
			uberControl.applyLayoutingStepSizes(SearchExpression.asInt(translation), SearchExpression.asInt(rotation));
		}
	}

}
