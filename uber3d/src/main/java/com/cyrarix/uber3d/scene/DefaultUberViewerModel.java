/*
 * Holds the state of a 3D scene viewer: the scene graph, selection, interaction and control modes,
 * layout and snapping parameters, camera, frames and layers. Most setters compare the new value
 * with the current one, return early when equal, and otherwise store it and fire an event through
 * the inherited notifyListeners. Layout-related parameters all fire one shared
 * LAYOUTING_PARAMETER_CHANGE with null old and new values, while the other setters fire their own
 * event carrying both values. The control mode is not kept in a field but read from and written to
 * the personal configuration. A few setters, such as those for handlers, node coloring and layer
 * definitions, store without notifying.
 */
package com.cyrarix.uber3d.scene;

import com.cyrarix.basic.listener.EventType;
import com.cyrarix.basic.listener.PropertyObservableBase;
import com.cyrarix.basic.util.Utils;
import com.cyrarix.knowledge.wrap.person.PersonalConfiguration;
import com.cyrarix.mig.html.DefaultMultiSelectionModel;
import com.cyrarix.mig.html.SelectionModel;
import com.cyrarix.uber3d.layout.Connector;
import com.cyrarix.uber3d.layout.ControlMode;
import com.cyrarix.uber3d.layout.CoordinateSystemProvider;
import com.cyrarix.uber3d.layout.Mode;
import com.cyrarix.uber3d.layout.NodeColoringConfig;
import com.cyrarix.uber3d.layout.SceneDropHandler;
import com.cyrarix.uber3d.layout.TransformHandler;
import com.cyrarix.uber3d.layout.ViewRenderModeConfig;
import com.cyrarix.uber3d.layout.settings.GizmoSize;
import com.cyrarix.uber3d.math.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link UberViewerModel}.
 */
public class DefaultUberViewerModel extends PropertyObservableBase implements UberViewerModel {

	/**
	 * Null until setGraph is called; getLayeredNodes treats a null graph as having no nodes.
	 */
	private SceneGraph _graph;

	private SelectionModel _selectionModel;

	/**
	 * Starts in VIEW; setMode calls equals on its argument, so the argument must be non-null.
	 */
	private Mode _mode = Mode.VIEW;

	private boolean _exitLayoutModeOnTransformation;

	private TransformHandler _transformHandler;

	private SceneDropHandler _dropHandler;

	private ViewRenderModeConfig _viewRenderMode;

	private NodeColoringConfig _nodeColoring;

	/**
	 * Setters store the caller's set by reference rather than copying it, so later changes to that
	 * set change the model's state without an event.
	 */
	private Set<SceneNode> _hiddenElements = new HashSet<>();

	private Set<SceneNode> _flyToElements = new HashSet<>();

	private boolean _isDefaultControlDisabled;

	private List<CoordinateSystemProvider> _relativeFrames = new ArrayList<>();

	private Number _rotationStepSize;

	private Number _snapHighlightRadius;

	private Number _snapRadius;

	/**
	 * Starts as an immutable empty list, so callers must not modify it before a list has been set.
	 */
	private List<Connector> _targetConnectors = Collections.emptyList();

	private Number _translationStepSize;

	private Transformation _workingFrame;

	/**
	 * The desired gizmo size, never less than <code>-1</code>.
	 */
	private int _gizmoSize = GizmoSize.DYNAMIC.getDefaultSize();

	private Collection<?> _objectsToTransform = new HashSet<>();

	private List<SceneFrame> _sceneFrames = new ArrayList<>();

	/**
	 * Holds an unmodifiable copy once set, so the model's camera state cannot be changed through
	 * the caller's list.
	 */
	private List<Double> _cameraMatrix = Collections.emptyList();

	/**
	 * Null until setActiveLayers is called.
	 */
	private List<String> _activeLayers;

	private boolean _applyLayoutOnExit;

	private Map<String, List<String>> _layerDefs = Collections.emptyMap();

	/** Configuration name of the personal configuration option to store the control mode. */
	public static final String CONTROL_MODE_CONFIG_KEY = "uberControlMode";

	/**
	 * Creates a new {@link DefaultUberViewerModel}.
	 */
	public DefaultUberViewerModel() {
		// The selection model is created once and never replaced, since no setter exists for it.
		_selectionModel = new DefaultMultiSelectionModel(this);
	}

	@Override
	public SceneGraph getGraph() {
		return _graph;
	}

	@Override
	public void setGraph(SceneGraph graph) {
		SceneGraph oldGraph = _graph;
		_graph = graph;
		notifyListeners(GRAPH_CHANGE, this, oldGraph, graph);
	}

	@Override
	public SelectionModel getSelectionModel() {
		return _selectionModel;
	}

	@Override
	public ControlMode getControlMode() {
		return getControlMode(PersonalConfiguration.getPersonalConfiguration());
	}

	private ControlMode getControlMode(PersonalConfiguration personalConfig) {
		// The value is the enum ordinal written by setControlMode, cast to Integer; for example, a
		// stored 1 maps to ControlMode.values()[1]. Reordering the enum constants would change
		// which mode a stored number selects.
		Integer controlMode = (Integer) personalConfig.getJSONValue(CONTROL_MODE_CONFIG_KEY);
		if (controlMode != null) {
			return ControlMode.values()[controlMode.intValue()];
		}
		// With nothing stored, DEFAULT is returned without being written back.
		return ControlMode.DEFAULT;
	}

	@Override
	public void setControlMode(ControlMode controlMode) {
		PersonalConfiguration personalConfig = PersonalConfiguration.getPersonalConfiguration();
		// Comparing with the stored mode avoids a configuration write and an event when nothing
		// changes; the event carries null as its old value because the previous mode is not kept.
		if (controlMode.equals(getControlMode(personalConfig))) {
			return;
		}
		personalConfig.setJSONValue(CONTROL_MODE_CONFIG_KEY, controlMode.ordinal());
		notifyListeners(CONTROL_MODE_CHANGE, this, null, controlMode);
	}

	@Override
	public Mode getMode() {
		return _mode;
	}

	@Override
	public void setMode(Mode mode) {
		if (mode.equals(getMode())) {
			return;
		}
		Mode oldMode = _mode;
		_mode = mode;
		notifyListeners(MODE_CHANGE, this, oldMode, mode);
	}

	@Override
	public boolean exitLayoutModeOnTransformation() {
		return _exitLayoutModeOnTransformation;
	}

	@Override
	public void setExitLayoutModeOnTransformation(boolean exitLayoutModeOnTransformation) {
		_exitLayoutModeOnTransformation = exitLayoutModeOnTransformation;
	}

	@Override
	public TransformHandler getTransformHandler() {
		return _transformHandler;
	}

	@Override
	public void setTransformHandler(TransformHandler transformHandler) {
		_transformHandler = transformHandler;
	}

	@Override
	public SceneDropHandler getDropHandler() {
		return _dropHandler;
	}

	@Override
	public void setDropHandler(SceneDropHandler dropHandler) {
		_dropHandler = dropHandler;
	}

	@Override
	public ViewRenderModeConfig getViewRenderMode() {
		return _viewRenderMode;
	}

	@Override
	public void setViewRenderMode(ViewRenderModeConfig viewRenderMode) {
		// The argument must be non-null because equals is called on it, while the field itself
		// starts as null.
		if (viewRenderMode.equals(getViewRenderMode())) {
			return;
		}
		ViewRenderModeConfig oldMode = _viewRenderMode;
		_viewRenderMode = viewRenderMode;
		notifyListeners(VIEW_RENDER_MODE_CHANGE, this, oldMode, viewRenderMode);
	}

	@Override
	public NodeColoringConfig getNodeColoring() {
		return _nodeColoring;
	}

	@Override
	public void setNodeColoring(NodeColoringConfig nodeColoring) {
		_nodeColoring = nodeColoring;
	}

	@Override
	public Set<SceneNode> getHiddenElements() {
		return _hiddenElements;
	}

	@Override
	public void setHiddenElements(Set<SceneNode> hiddenElements) {
		// Set equality decides the early return, so a different set with the same members neither
		// replaces the stored set nor fires an event.
		if (hiddenElements.equals(getHiddenElements())) {
			return;
		}
		Set<SceneNode> oldElements = _hiddenElements;
		_hiddenElements = hiddenElements;
		notifyListeners(HIDDEN_ELEMENTS_CHANGE, this, oldElements, hiddenElements);
	}

	@Override
	public Set<SceneNode> getFlyToElements() {
		return _flyToElements;
	}

	@Override
	public void setFlyToElements(Set<SceneNode> flyToElements) {
		if (flyToElements.equals(getFlyToElements())) {
			return;
		}
		Set<SceneNode> oldElements = _flyToElements;
		_flyToElements = flyToElements;
		notifyListeners(FLY_TO_ELEMENTS_CHANGE, this, oldElements, flyToElements);
	}

	@Override
	public boolean isDefaultControlDisabled() {
		return _isDefaultControlDisabled;
	}

	@Override
	public void setDisableDefaultControl(boolean disable) {
		// Disabling default control is treated as a layout parameter, so it fires the shared
		// layout event.
		if (disable == isDefaultControlDisabled()) {
			return;
		}
		_isDefaultControlDisabled = disable;
		notifyLayoutParameterChange();
	}

	@Override
	public List<CoordinateSystemProvider> getCoordinateSystems() {
		return _relativeFrames;
	}

	@Override
	public void setCoordinateSystems(List<CoordinateSystemProvider> relativeFrames) {
		// List equality compares elements in order, so the same providers in a new order count as
		// a change.
		if (relativeFrames.equals(getCoordinateSystems())) {
			return;
		}
		_relativeFrames = relativeFrames;
		notifyLayoutParameterChange();
	}

	@Override
	public Number getRotationStepSize() {
		return _rotationStepSize;
	}

	@Override
	public void setRotationStepSize(Number stepSize) {
		// The field starts as null, and the comparison goes through Utils.equals rather than
		// calling equals on the field.
		if (!Utils.equals(_rotationStepSize, stepSize)) {
			_rotationStepSize = stepSize;
			notifyLayoutParameterChange();
		}
	}

	@Override
	public Number getSnapHighlightRadius() {
		return _snapHighlightRadius;
	}

	@Override
	public void setSnapHighlightRadius(Number radius) {
		if (Utils.equals(radius, getSnapHighlightRadius())) {
			return;
		}
		_snapHighlightRadius = radius;
		notifyLayoutParameterChange();
	}

	@Override
	public Number getSnapRadius() {
		return _snapRadius;
	}

	@Override
	public void setSnapRadius(Number radius) {
		if (Utils.equals(radius, getSnapRadius())) {
			return;
		}
		_snapRadius = radius;
		notifyLayoutParameterChange();
	}

	@Override
	public List<Connector> getTargetConnectors() {
		return _targetConnectors;
	}

	@Override
	public void setTargetConnectors(List<Connector> connectors) {
		if (connectors.equals(getTargetConnectors())) {
			return;
		}
		_targetConnectors = connectors;
		notifyLayoutParameterChange();
	}

	@Override
	public Number getTranslationStepSize() {
		return _translationStepSize;
	}

	@Override
	public void setTranslationStepSize(Number stepSize) {
		if (!Utils.equals(_translationStepSize, stepSize)) {
			_translationStepSize = stepSize;
			notifyLayoutParameterChange();
		}
	}

	@Override
	public Transformation getWorkingFrame() {
		return _workingFrame;
	}

	@Override
	public void setWorkingFrame(Transformation frame) {
		if (Utils.equals(frame, getWorkingFrame())) {
			return;
		}
		_workingFrame = frame;
		notifyLayoutParameterChange();
	}

	@Override
	public int getGizmoSize() {
		return _gizmoSize;
	}

	@Override
	public void setGizmoSize(int size) {
		// The range check runs before the equality check; for example, -2 throws, while -1 is
		// accepted and stored.
		if (size < -1) {
			throw new IllegalArgumentException("Only size >= -1 allowed.");
		}
		if (size == getGizmoSize()) {
			return;
		}
		_gizmoSize = size;
		notifyLayoutParameterChange();
	}

	@Override
	public Collection<?> getObjectsToTransform() {
		return _objectsToTransform;
	}

	@Override
	public void setObjectsToTransform(Collection<?> objects) {
		if (Utils.equals(objects, getObjectsToTransform())) {
			return;
		}
		_objectsToTransform = objects;
		notifyLayoutParameterChange();
	}

	/**
	 * Listeners receive null old and new values and must read the current parameters from the
	 * getters; callers ignore the returned value.
	 */
	private EventType.Bubble notifyLayoutParameterChange() {
		return notifyListeners(LAYOUTING_PARAMETER_CHANGE, this, null, null);
	}

	@Override
	public List<SceneFrame> getAdditionalFrames() {
		return _sceneFrames;
	}

	@Override
	public void setAdditionalFrames(List<SceneFrame> frames) {
		// The old frames are passed with the event so that listeners can compare them with the new
		// ones.
		if (Utils.equals(frames, getAdditionalFrames())) {
			return;
		}
		List<SceneFrame> oldFrames = _sceneFrames;
		_sceneFrames = frames;
		notifyListeners(SCENE_FRAMES_CHANGE, this, oldFrames, frames);
	}

	@Override
	public List<String> getActiveLayers() {
		return _activeLayers;
	}

	@Override
	public void setActiveLayers(List<String> newLayers) {
		if (Utils.equals(newLayers, getActiveLayers())) {
			return;
		}
		List<String> oldLayers = _activeLayers;
		_activeLayers = newLayers;
		notifyListeners(FILTER_LAYERS_CHANGE, this, oldLayers, newLayers);
	}

	@Override
	public Map<String, List<String>> getLayerDefinitions() {
		return _layerDefs;
	}

	@Override
	public void setLayerDefinitions(Map<String, List<String>> layerDefs) {
		// Replaces the definitions without an event, so views must read them again by other means.
		_layerDefs = layerDefs;
	}

	@Override
	public void setCameraMatrix(List<Double> cameraMatrix) {
		if (Utils.equals(cameraMatrix, getCameraMatrix())) {
			return;
		}
		List<Double> oldCamera = _cameraMatrix;
		// The internal setter runs first and clears the fly-to elements, which can fire
		// FLY_TO_ELEMENTS_CHANGE before CAMERA_CHANGE. The early return above compares the
		// argument with the stored copy by list equality.
		setCameraMatrixInternal(cameraMatrix);
		notifyListeners(CAMERA_CHANGE, this, oldCamera, cameraMatrix);
	}

	@Override
	public void setCameraMatrixInternal(List<Double> cameraMatrix) {
		// List.copyOf makes an unmodifiable copy and throws on a null list or null elements.
		_cameraMatrix = List.copyOf(cameraMatrix);
		// Any camera update, including one that sends no camera event, drops pending fly-to
		// targets, since the camera now sets the view.
		setFlyToElements(Collections.emptySet());
	}

	@Override
	public List<Double> getCameraMatrix() {
		return _cameraMatrix;
	}

	@Override
	public boolean applyLayoutOnExit() {
		return _applyLayoutOnExit;
	}

	@Override
	public void setApplyLayoutOnExit(boolean applyLayoutOnExit) {
		_applyLayoutOnExit = applyLayoutOnExit;
	}

	@Override
	public Collection<SceneNode> getLayeredNodes() {
		// An empty list stands for no graph, so callers need no null check.
		if (_graph == null) {
			return Collections.emptyList();
		}
		// The result is computed on each call from all nodes of the graph and is unmodifiable.
		return _graph.getAllNodes().stream().filter(SceneNode::isLayer).toList();
	}

}
