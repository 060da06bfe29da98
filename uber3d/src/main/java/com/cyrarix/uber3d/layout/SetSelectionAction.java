/*
 * Handles the browser's "setSelection" command by resolving each sent id in the model's scene
 * graph. The nodes found replace the selection model's selection.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.UberViewerModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The widget's selection ("ids": node ids) becomes the viewer's selection.
 */
public final class SetSelectionAction extends ControlCommand {

	/** The instance. */
	public static final SetSelectionAction INSTANCE = new SetSelectionAction();

	private SetSelectionAction() {
		super("setSelection");
	}

	@Override
	public void execute(DisplayContext context, AbstractControl control, Map<String, Object> arguments) {
		UberViewerModel model = ((UberControl) control).getModel();
		SceneGraph graph = model.getGraph();
		// Without a graph no id can be resolved, so the selection is left unchanged.
		if (graph == null) {
			return;
		}
		Set<SceneNode> nodes = new HashSet<>();
		for (Object id : SearchExpression.asCollection(arguments.get("ids"))) {
			// Ids can arrive as numbers or as text. For example, 7.0 and "7" both look up node 7,
			// while the text "7.5" throws NumberFormatException.
			SceneNode node = graph.getNode(id instanceof Number n ? n.intValue() : Integer.parseInt(id.toString()));
			// Unknown ids are skipped, so the new selection can hold fewer nodes than ids were
			// sent, down to an empty set.
			if (node != null) {
				nodes.add(node);
			}
		}
		model.getSelectionModel().setSelection(nodes);
	}

}
