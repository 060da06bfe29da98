package com.cyrarix.uber3d.layout;

import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.UberViewerModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions of viewer values into the JSON values the browser widget reads.
 */
public class UberWidgetUtilities {

	/** The render mode as its ordinal or, if not {@code asOrdinal}, its name. */
	public static Object getJSONViewRenderMode(ViewRenderModeConfig mode, boolean asOrdinal) {
		ViewRenderModeConfig.RenderMode renderMode = mode.getRenderMode();
		return asOrdinal ? renderMode.ordinal() : renderMode.name();
	}

	/** The unsigned RGB value of the color, -1 for no color. */
	public static long colorToLong(Color color) {
		return color == null ? -1 : color.getRGB() & 0xFFFFFFL;
	}

	/** The ids of the nodes. */
	public static List<Integer> getIDs(Collection<? extends SceneNode> nodes) {
		return nodes.stream().map(SceneNode::getId).toList();
	}

	/** The ids of the nodes as strings. */
	public static List<String> getStringIDs(Collection<? extends SceneNode> nodes) {
		return nodes.stream().map(node -> Integer.toString(node.getId())).toList();
	}

	/** The node's transformation in scene coordinates. */
	public static Transformation getAbsoluteTransformation(SceneNode node) {
		Transformation tx = node.getTx();
		SceneNode parent = node.getParent();
		return parent == null ? tx : getAbsoluteTransformation(parent).after(tx);
	}

	/** All layouting values of the model, for the widget's {@code setLayoutingParameters}. */
	public static Map<String, Object> getLayoutingParametersJSONObject(UberViewerModel model) {
		SceneGraph graph = model.getGraph();
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("coordinateSystems", model.getCoordinateSystems().stream()
			.map(provider -> json(provider.getCoordinateSystem().getTransformation())).toList());
		result.put("workingFrame", json(model.getWorkingFrame()));
		result.put("objectsToTransform", nodeIds(graph, model.getObjectsToTransform()));
		result.put("gizmoSize", model.getGizmoSize());
		result.put("translationStepSize", model.getTranslationStepSize());
		result.put("rotationStepSize", model.getRotationStepSize());
		List<Object> connectors = new ArrayList<>();
		for (Connector connector : model.getTargetConnectors()) {
			Map<String, Object> json = new LinkedHashMap<>();
			json.put("tx", json(connector.getTransformation()));
			json.put("nodeIds", nodeIds(graph, Collections.singleton(connector.getBusinessObject())));
			connectors.add(json);
		}
		result.put("targetConnectors", connectors);
		result.put("snapRadius", model.getSnapRadius());
		result.put("snapHighlightRadius", model.getSnapHighlightRadius());
		result.put("defaultControlDisabled", model.isDefaultControlDisabled());
		return result;
	}

	private static Object json(Transformation tx) {
		return tx == null ? null : tx.asJSONObject();
	}

	private static List<Integer> nodeIds(SceneGraph graph, Collection<?> objects) {
		List<Integer> ids = new ArrayList<>();
		for (Object object : objects) {
			if (graph != null && object != null) {
				ids.addAll(getIDs(graph.getNodes(object)));
			}
		}
		return ids;
	}

}
