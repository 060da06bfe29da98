/*
 * Handles the browser's "dragEnter" command by passing "objects", read as a collection, to the
 * control's handleDragEnter. SceneDropAction later reads the dragged objects from the same
 * control.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.model.search.expr.SearchExpression;

import java.util.Map;

/**
 * Business objects ("objects") are dragged into the scene.
 */
public final class UberDragEnterCommand extends ControlCommand {

	/** The instance. */
	public static final UberDragEnterCommand INSTANCE = new UberDragEnterCommand();

	/**
	 * The constructor is private, so INSTANCE is the only object of this class.
	 */
	private UberDragEnterCommand() {
		super("dragEnter");
	}

	/**
	 * The control must be an UberControl, or the cast throws ClassCastException.
	 */
	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		((UberControl) control).handleDragEnter(SearchExpression.asCollection(arguments.get("objects")));
	}

}
