package com.cyrarix.uber3d.scene;

import com.cyrarix.basic.listener.EventType;
import com.cyrarix.basic.listener.PropertyObservable;
import com.cyrarix.mig.html.SelectionModel;
import com.cyrarix.uber3d.layout.CameraChangeListener;
import com.cyrarix.uber3d.layout.Connector;
import com.cyrarix.uber3d.layout.ControlMode;
import com.cyrarix.uber3d.layout.ControlModeChangeListener;
import com.cyrarix.uber3d.layout.CoordinateSystemProvider;
import com.cyrarix.uber3d.layout.FlyToElementsChangeListener;
import com.cyrarix.uber3d.layout.GraphChangeListener;
import com.cyrarix.uber3d.layout.HiddenElementsChangeListener;
import com.cyrarix.uber3d.layout.LayersFilterChangeListener;
import com.cyrarix.uber3d.layout.LayoutingParameterChangeListener;
import com.cyrarix.uber3d.layout.Mode;
import com.cyrarix.uber3d.layout.ModeChangeListener;
import com.cyrarix.uber3d.layout.NodeColoringConfig;
import com.cyrarix.uber3d.layout.SceneDropHandler;
import com.cyrarix.uber3d.layout.SceneFramesChangeListener;
import com.cyrarix.uber3d.layout.TransformHandler;
import com.cyrarix.uber3d.layout.ViewRenderModeChangeListener;
import com.cyrarix.uber3d.layout.ViewRenderModeConfig;
import com.cyrarix.uber3d.math.Transformation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of a 3D viewer: its scene graph, selection, modes and layouting values.
 */
public interface UberViewerModel extends PropertyObservable {

	/** Change of {@link #getMode()}. */
	EventType<ModeChangeListener, Object, Mode> MODE_CHANGE = new EventType<>(ModeChangeListener.class, "mode") {
		@Override
		public void dispatch(ModeChangeListener l, Object s, Mode o, Mode n) {
			l.handleModeChange(s, o, n);
		}
	};

	/** Change of {@link #getControlMode()}. */
	EventType<ControlModeChangeListener, Object, ControlMode> CONTROL_MODE_CHANGE =
		new EventType<>(ControlModeChangeListener.class, "controlMode") {
			@Override
			public void dispatch(ControlModeChangeListener l, Object s, ControlMode o, ControlMode n) {
				l.handleControlModeChange(s, o, n);
			}
		};

	/** Change of {@link #getViewRenderMode()}. */
	EventType<ViewRenderModeChangeListener, Object, ViewRenderModeConfig> VIEW_RENDER_MODE_CHANGE =
		new EventType<>(ViewRenderModeChangeListener.class, "viewRenderMode") {
			@Override
			public void dispatch(ViewRenderModeChangeListener l, Object s, ViewRenderModeConfig o, ViewRenderModeConfig n) {
				l.handleViewRenderModeChange(s, o, n);
			}
		};

	/** Change of any layouting value; carries no values. */
	EventType<LayoutingParameterChangeListener, Object, Void> LAYOUTING_PARAMETER_CHANGE =
		new EventType<>(LayoutingParameterChangeListener.class, "layoutingParameter") {
			@Override
			public void dispatch(LayoutingParameterChangeListener l, Object s, Void o, Void n) {
				l.handleLayoutingParameterChange(s, o, n);
			}
		};

	/** Change of {@link #getHiddenElements()}. */
	EventType<HiddenElementsChangeListener, Object, Set<SceneNode>> HIDDEN_ELEMENTS_CHANGE =
		new EventType<>(HiddenElementsChangeListener.class, "hiddenElements") {
			@Override
			public void dispatch(HiddenElementsChangeListener l, Object s, Set<SceneNode> o, Set<SceneNode> n) {
				l.handleHiddenElementsChange(s, o, n);
			}
		};

	/** Change of {@link #getFlyToElements()}. */
	EventType<FlyToElementsChangeListener, Object, Set<SceneNode>> FLY_TO_ELEMENTS_CHANGE =
		new EventType<>(FlyToElementsChangeListener.class, "flyToElements") {
			@Override
			public void dispatch(FlyToElementsChangeListener l, Object s, Set<SceneNode> o, Set<SceneNode> n) {
				l.handleFlyToElementsChange(s, o, n);
			}
		};

	/** Change of {@link #getAdditionalFrames()}. */
	EventType<SceneFramesChangeListener, Object, List<SceneFrame>> SCENE_FRAMES_CHANGE =
		new EventType<>(SceneFramesChangeListener.class, "sceneFrames") {
			@Override
			public void dispatch(SceneFramesChangeListener l, Object s, List<SceneFrame> o, List<SceneFrame> n) {
				l.handleSceneFramesChange(s, o, n);
			}
		};

	/** Change of {@link #getActiveLayers()}. */
	EventType<LayersFilterChangeListener, Object, List<String>> FILTER_LAYERS_CHANGE =
		new EventType<>(LayersFilterChangeListener.class, "activeLayers") {
			@Override
			public void dispatch(LayersFilterChangeListener l, Object s, List<String> o, List<String> n) {
				l.handleLayersFilterChange(s, o, n);
			}
		};

	/** Change of {@link #getCameraMatrix()}. */
	EventType<CameraChangeListener, Object, List<Double>> CAMERA_CHANGE =
		new EventType<>(CameraChangeListener.class, "camera") {
			@Override
			public void dispatch(CameraChangeListener l, Object s, List<Double> o, List<Double> n) {
				l.handleCameraChange(s, o, n);
			}
		};

	/** Change of {@link #getGraph()}. */
	EventType<GraphChangeListener, Object, SceneGraph> GRAPH_CHANGE =
		new EventType<>(GraphChangeListener.class, "graph") {
			@Override
			public void dispatch(GraphChangeListener l, Object s, SceneGraph o, SceneGraph n) {
				l.handleGraphChange(s, o, n);
			}
		};

	/** The scene graph, or null. */
	SceneGraph getGraph();

	/** Sets the scene graph. */
	void setGraph(SceneGraph graph);

	/** The selected scene nodes. */
	SelectionModel getSelectionModel();

	/** The user's gizmo mode. */
	ControlMode getControlMode();

	/** Sets the user's gizmo mode. */
	void setControlMode(ControlMode controlMode);

	/** Whether the viewer shows or lays out. */
	Mode getMode();

	/** Sets whether the viewer shows or lays out. */
	void setMode(Mode mode);

	/** Whether a finished transformation leaves layout mode. */
	boolean exitLayoutModeOnTransformation();

	/** Sets whether a finished transformation leaves layout mode. */
	void setExitLayoutModeOnTransformation(boolean exitLayoutModeOnTransformation);

	/** Applies transformations to the business objects, or null. */
	TransformHandler getTransformHandler();

	/** Sets the transform handler. */
	void setTransformHandler(TransformHandler transformHandler);

	/** Takes objects dropped into the scene, or null. */
	SceneDropHandler getDropHandler();

	/** Sets the drop handler. */
	void setDropHandler(SceneDropHandler dropHandler);

	/** How the scene is drawn. */
	ViewRenderModeConfig getViewRenderMode();

	/** Sets how the scene is drawn. */
	void setViewRenderMode(ViewRenderModeConfig viewRenderMode);

	/** The selection and layout colors. */
	NodeColoringConfig getNodeColoring();

	/** Sets the selection and layout colors. */
	void setNodeColoring(NodeColoringConfig nodeColoring);

	/** The hidden nodes. */
	Set<SceneNode> getHiddenElements();

	/** Sets the hidden nodes. */
	void setHiddenElements(Set<SceneNode> hiddenElements);

	/** The nodes the camera should fly to. */
	Set<SceneNode> getFlyToElements();

	/** Sets the nodes the camera should fly to. */
	void setFlyToElements(Set<SceneNode> flyToElements);

	/** Whether the viewer's default control is disabled. */
	boolean isDefaultControlDisabled();

	/** Sets whether the viewer's default control is disabled. */
	void setDisableDefaultControl(boolean disable);

	/** The coordinate systems offered for layouting. */
	List<CoordinateSystemProvider> getCoordinateSystems();

	/** Sets the coordinate systems offered for layouting. */
	void setCoordinateSystems(List<CoordinateSystemProvider> relativeFrames);

	/** The rotation step size, or null. */
	Number getRotationStepSize();

	/** Sets the rotation step size. */
	void setRotationStepSize(Number stepSize);

	/** The radius in which snap targets are highlighted, or null. */
	Number getSnapHighlightRadius();

	/** Sets the snap highlight radius. */
	void setSnapHighlightRadius(Number radius);

	/** The radius in which a transformation snaps to a connector, or null. */
	Number getSnapRadius();

	/** Sets the snap radius. */
	void setSnapRadius(Number radius);

	/** The connectors to snap to. */
	List<Connector> getTargetConnectors();

	/** Sets the connectors to snap to. */
	void setTargetConnectors(List<Connector> connectors);

	/** The translation step size, or null. */
	Number getTranslationStepSize();

	/** Sets the translation step size. */
	void setTranslationStepSize(Number stepSize);

	/** The frame in which objects are transformed, or null. */
	Transformation getWorkingFrame();

	/** Sets the working frame. */
	void setWorkingFrame(Transformation frame);

	/** The gizmo size in pixels, -1 for dynamic. */
	int getGizmoSize();

	/** Sets the gizmo size, at least -1. */
	void setGizmoSize(int size);

	/** The business objects a layout transforms. */
	Collection<?> getObjectsToTransform();

	/** Sets the business objects a layout transforms. */
	void setObjectsToTransform(Collection<?> objects);

	/** The additional frames drawn in the scene. */
	List<SceneFrame> getAdditionalFrames();

	/** Sets the additional frames drawn in the scene. */
	void setAdditionalFrames(List<SceneFrame> frames);

	/** The names of the shown layers, or null. */
	List<String> getActiveLayers();

	/** Sets the names of the shown layers. */
	void setActiveLayers(List<String> newLayers);

	/** The layer definitions: layer name to its values. */
	Map<String, List<String>> getLayerDefinitions();

	/** Sets the layer definitions. */
	void setLayerDefinitions(Map<String, List<String>> layerDefs);

	/** Sets the camera matrix and tells the listeners. */
	void setCameraMatrix(List<Double> cameraMatrix);

	/** Sets the camera matrix reported by the widget, with no camera event. */
	void setCameraMatrixInternal(List<Double> cameraMatrix);

	/** The camera matrix. */
	List<Double> getCameraMatrix();

	/** Whether a pending layout is applied when layout mode is left. */
	boolean applyLayoutOnExit();

	/** Sets whether a pending layout is applied when layout mode is left. */
	void setApplyLayoutOnExit(boolean applyLayoutOnExit);

	/** The graph's nodes whose layer flag is set, empty without a graph. */
	Collection<SceneNode> getLayeredNodes();

}
