/*
 * Shows a 3D scene built from the component's model by a configured scene builder, and keeps a
 * viewer model (selection, hidden elements, fly-to targets, layers, layout parameters) in step
 * with the component's channels. Channel listeners and the viewer's selection listener mostly just
 * raise dirty flags. doValidateModel then works through those flags in a fixed order, mapping
 * between business objects and scene nodes in both directions. Changes to observed persistent
 * objects patch or replace the affected scene nodes in place. Personal viewer settings are stored
 * in the user's personal configuration, under keys derived from this component's configuration
 * key.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.basic.Log;
import com.cyrarix.basic.annotation.FrameworkInternal;
import com.cyrarix.basic.col.FilterUtil;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.BooleanDefault;
import com.cyrarix.basic.config.annotation.defaults.ItemDefault;
import com.cyrarix.basic.config.misc.TypedConfigUtil;
import com.cyrarix.basic.func.IFunction1;
import com.cyrarix.basic.shared.collection.CollectionUtilShared;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.person.PersonalConfiguration;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.ScriptFunction1;
import com.cyrarix.layout.basic.AbstractControlBase;
import com.cyrarix.layout.basic.AttachListener;
import com.cyrarix.layout.basic.DefaultDisplayContext;
import com.cyrarix.layout.channel.ChannelSPI;
import com.cyrarix.layout.channel.ComponentChannel;
import com.cyrarix.layout.component.Selectable;
import com.cyrarix.layout.component.SelectableWithSelectionModel;
import com.cyrarix.layout.component.model.SelectionEvent;
import com.cyrarix.layout.component.model.SelectionListener;
import com.cyrarix.layout.form.control.DropDownControl;
import com.cyrarix.layout.form.model.FormFactory;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.layout.form.values.edit.InAppImplementations;
import com.cyrarix.layout.form.values.edit.annotation.AcceptableClassifiers;
import com.cyrarix.layout.form.values.edit.annotation.Options;
import com.cyrarix.layout.structure.LayoutControlProvider;
import com.cyrarix.layout.table.ConfigKey;
import com.cyrarix.layout.table.component.BuilderComponent;
import com.cyrarix.layout.toolbar.ToolBar;
import com.cyrarix.mig.html.SelectionModel;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLModel;
import com.cyrarix.model.TLObject;
import com.cyrarix.model.TLStructuredType;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.query.QueryExecutor;
import com.cyrarix.model.util.TLModelUtil;
import com.cyrarix.uber3d.layout.settings.GizmoSize;
import com.cyrarix.uber3d.layout.settings.SettingsUtilities;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.DefaultUberViewerModel;
import com.cyrarix.uber3d.scene.SceneFrame;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.UberViewerModel;
import com.cyrarix.util.error.TopLogicException;
import com.cyrarix.util.model.ModelService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Main component for displaying a 3D model.
 */
public class UberComponent extends BuilderComponent
		implements SelectableWithSelectionModel, SelectionListener, WithHiddenElementsChannel,
		WithFlyToElementsChannel, WithApplyLayoutOnExitChannel, WithActiveLayersChannel {

	/**
	 * Marker on the display context, set by onFlyToElementsChange while it clears the fly-to
	 * channel. flyToElementsChanged reads it and ignores the component's own reset. Its FALSE
	 * default lets the reader unbox without a null check.
	 */
	private static final TypedAnnotatable.Property<Boolean> RESETTING_FLY_TO_AFTER_APPLICATION = TypedAnnotatable.property(Boolean.class,
		"resetting fly to", Boolean.FALSE);

	/**
	 * The toolbar group in which the control mode selector should be created by default.
	 */
	public static final String UBER_TOOLBAR_GROUP_NAME = "uber";
	
	/**
	 * Configuration options for {@link UberComponent}.
	 */
	public interface Config extends BuilderComponent.Config, Selectable.SelectableConfig, TransformHandlerConfig, SceneDropHandlerConfig, LayoutModeConfig, NodeColoringConfig, WithActiveLayersChannel.Config {

		/**
		 * By default the component is rendered by the 3D viewer control provider.
		 */
		@ItemDefault(UberControlProvider.Config.class)
		@Override
		PolymorphicConfiguration<LayoutControlProvider> getComponentControlProvider();

		/**
		 * The builder must be one of the in-app implementations classified "uber3d". builder()
		 * casts it to SceneBuilder.
		 */
		@Options(fun = InAppImplementations.class)
		@AcceptableClassifiers("uber3d")
		@Override
		PolymorphicConfiguration<? extends SceneBuilder> getModelBuilder();

		/**
		 * @see #getViewRenderMode()
		 */
		String VIEW_RENDER_MODE_NAME = "viewRenderMode";

		/**
		 * @see #getClearSelectionOnModelChange()
		 */
		String CLEAR_SELECTION_ON_MODEL_CHANGE = "clearSelectionOnModelChange";

		/**
		 * Whether a toolbar with some basic viewer control should be displayed.
		 */
		@BooleanDefault(true)
		boolean hasToolbar();

		/**
		 * The default render mode of the viewer.
		 */
		@Name(VIEW_RENDER_MODE_NAME)
		@ItemDefault
		ViewRenderModeConfig getViewRenderMode();

		/**
		 * Whether the selection should be cleared when the model for the component is changed.
		 */
		@Name(CLEAR_SELECTION_ON_MODEL_CHANGE)
		boolean getClearSelectionOnModelChange();

		/**
		 * The definitions of the layers, computed from the model of the component.
		 * <p>
		 * If not provided, no layers are defined.
		 * </p>
		 */
		@Name("layerDefinitions")
		ScriptFunction1<Map<String, List<String>>, Object> getLayerDefinitions();
	}

	/**
	 * The content comparison lets a reassignment with equal content pass without scheduling work.
	 * On a real change, selectionChanged only sets a flag for the next validation.
	 */
	private static final ComponentChannel.ChannelListener SELECTION_LISTENER = new ComponentChannel.ChannelListener() {
		@Override
		public void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue) {
			if (!CollectionUtilShared.equals(oldValue, newValue)) {
				((UberComponent) sender.getComponent()).selectionChanged();
			}
		}
	};

	/**
	 * Same pattern as the selection listener: a real content change only flags hidden elements for
	 * the next validation.
	 */
	private static final ComponentChannel.ChannelListener HIDDEN_ELEMENTS_LISTENER = new ComponentChannel.ChannelListener() {

		@Override
		public void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue) {
			if (!CollectionUtilShared.equals(oldValue, newValue)) {
				((UberComponent) sender.getComponent()).hiddenElementsChanged();
			}
		}
	};

	/**
	 * A content change flags a fly-to request, unless flyToElementsChanged sees the reset marker.
	 */
	private static final ComponentChannel.ChannelListener FLY_TO_ELEMENTS_LISTENER = new ComponentChannel.ChannelListener() {

		@Override
		public void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue) {
			if (!CollectionUtilShared.equals(oldValue, newValue)) {
				((UberComponent) sender.getComponent()).flyToElementsChanged();
			}
		}
	};

	/**
	 * Applied immediately, not deferred. Non-Boolean values such as null are ignored, so the
	 * viewer keeps its last setting.
	 */
	private static final ComponentChannel.ChannelListener APPLY_LAYOUT_ON_EXIT_LISTENER = new ComponentChannel.ChannelListener() {
		@Override
		public void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue) {
			if (newValue instanceof Boolean) {
				((UberComponent) sender.getComponent()).getViewerModel().setApplyLayoutOnExit((Boolean) newValue);
			}
		}
	};

	/**
	 * Applied immediately, without an equality check. Any channel value is turned into a list of
	 * layer names.
	 */
	private static final ComponentChannel.ChannelListener ACTIVE_LAYERS_LISTENER = new ComponentChannel.ChannelListener() {

		@Override
		public void handleNewValue(ComponentChannel sender, Object oldValue, Object newValue) {
			List<String> activeLayers = SearchExpression.asList(newValue);
			((UberComponent) sender.getComponent()).getViewerModel().setActiveLayers(activeLayers);
		}
	};

	/**
	 * The requested layout mode. The viewer may still be in VIEW mode when the current selection
	 * cannot be transformed.
	 */
	private boolean _inLayoutMode;

	/**
	 * The model and selection channels plus the four viewer-specific channels; returned from
	 * programmaticChannels.
	 */
	private static final Map<String, ChannelSPI> CHANNELS = channels(MODEL_AND_SELECTION_CHANNEL,
		new ChannelSPI[]{
			HIDDEN_ELEMENTS_SPI, FLY_TO_ELEMENTS_SPI, APPLY_LAYOUT_ON_EXIT_SPI, ACTIVE_LAYERS_SPI,
	});

	/**
	 * User coordinate systems per business object, stored as an annotation on this component.
	 * Cleared on every scene build; an entry is dropped when its object is deleted.
	 */
	private static final TypedAnnotatable.Property<Map<TLObject, List<CoordinateSystemProvider>>> USER_COORDINATE_SYSTEMS =
		TypedAnnotatable.propertyMap("user coordinate systems");

	/**
	 * Each suffix is combined with the component's configuration key, so every component instance
	 * has its own personal setting.
	 */
	private static final String UBER_CONTROL_VIEW_RENDER_MODE_KEY_SUFFIX = "uberControlViewRenderMode";

    private static final String UBER_CONTROL_GIZMO_SIZE_KEY_SUFFIX = "uberControlGizmoSize";

    private static final String UBER_CONTROL_TRANSLATION_STEP_SIZE_KEY_SUFFIX = "uberControlTranslationStepSize";

    private static final String UBER_CONTROL_ROTATION_STEP_SIZE_KEY_SUFFIX = "uberControlRotationStepSize";

    private static final String UBER_CONTROL_SHOW_ORIGIN_KEY_SUFFIX = "uberControlShowOriginFrame";

	/**
	 * Created once in the constructor; it also owns the selection model that getSelectionModel
	 * exposes.
	 */
	private final UberViewerModel _viewerModel;

	/**
	 * Yields the global coordinate systems for a selection. It and the next three compiled queries
	 * are all executed with the component model and the selected objects.
	 */
	private final QueryExecutor _coordinateSystemsFunction;

	/**
	 * Compiled only when connectors are configured; null otherwise, and computeTargetConnectorsFor
	 * then returns an empty list.
	 */
	private final QueryExecutor _targetConnectorsFun;

	/** Base elements used in the connectors computed by {@link #_targetConnectorsFun}. */
	private final Set<Object> _targetConnectorBaseElts = new HashSet<>();

	/**
	 * Yields the working frame transformation for a selection.
	 */
	private final QueryExecutor _coordinateSystemFunction;

	/**
	 * Yields the objects that a transformation moves, which may differ from the selected ones.
	 */
	private final QueryExecutor _objectsToTransform;

	/**
	 * Decides whether the selected objects may be transformed, and so whether layout mode can be
	 * entered.
	 */
	private final QueryExecutor _canTransform;

	/**
	 * Fixed at construction. updateNodes compares an object's exact type against this set.
	 */
	private final Set<TLClass> _typesToObserve;

	/**
	 * Set by the viewer's selection listener when scene nodes were selected in the viewer;
	 * consumed by doValidateModel.
	 */
	private boolean _selectedNodesChanged = false;

	/**
	 * Set when the selection channel changed or the scene was rebuilt; the channel selection must
	 * then be mapped onto scene nodes.
	 */
	private boolean _selectedObjectsChanged = false;

	/**
	 * Set when the hidden elements channel changed with different content.
	 */
	private boolean _hiddenElementsChanged = false;

	/**
	 * Set when a new fly-to request arrived through the channel.
	 */
	private boolean _flyToElementsChanged = false;

	/**
	 * Set when a base element of a computed connector was updated or deleted, so connector
	 * positions must be recomputed.
	 */
	private boolean _targetConnectorsChanged = false;

	/**
	 * Requests a re-check of layout mode after a selection change or a scene reload.
	 */
	private boolean _switchToLayoutMode = false;

	/**
	 * Never null: nonNullLayerDefs replaces a missing function with one that yields no layers.
	 */
	private IFunction1<Map<String, List<String>>, Object> _layerDefs;

	/**
	 * The origin frame, shown as an additional frame when the personal show-origin setting is on.
	 */
	private SceneFrame _sceneFrameOrigin;

	/**
	 * Create a new {@link UberComponent} from the given configuration.
	 */
	public UberComponent(InstantiationContext context, Config config) throws ConfigurationException {
		// The super constructor must run first, because computeTypesToObserve reads the builder
		// through getBuilder.
		super(context, config);

		// Also assigns _sceneFrameOrigin as a side effect and registers this component as the
		// viewer's selection listener.
		_viewerModel = createUberViewerModel(config);
		KnowledgeBase kb = PersistencyLayer.getKnowledgeBase();
		TLModel model = ModelService.getApplicationModel();
		_coordinateSystemsFunction = QueryExecutor.compile(kb, model, config.getLocalCoordinateSystems());
		_coordinateSystemFunction = QueryExecutor.compile(kb, model, config.getWorkingFrame());
		_objectsToTransform = QueryExecutor.compile(kb, model, config.getObjectsToTransform());
		_canTransform = QueryExecutor.compile(kb, model, config.canTransform());
		// Unlike the other queries, connectors are optional, so this field may be null.
		_targetConnectorsFun = QueryExecutor.compileOptional(config.getConnectors());
		_typesToObserve = computeTypesToObserve();

		// A configured layer-definition function is instantiated here; an unconfigured one is
		// replaced by the empty fallback.
		_layerDefs = nonNullLayerDefs(context.getInstance(config.getLayerDefinitions()));
	}

    private static IFunction1<Map<String, List<String>>, Object> nonNullLayerDefs(IFunction1<Map<String, List<String>>, Object> instance) {
		// The fallback returns an empty map for any model, so doValidateModel can apply the layer
		// definitions unconditionally.
		return instance == null ? model -> Collections.emptyMap() : instance;
	}

	/**
	 * The key for the personal configuration entry that stores the
	 * {@link #getPersonalViewRenderMode() personal view render mode}.
	 */
	public String getViewRenderModeConfigKey() {
		// The key is the component's configuration key extended with the render-mode suffix.
		return ConfigKey.derived(ConfigKey.component(this), UBER_CONTROL_VIEW_RENDER_MODE_KEY_SUFFIX).get();
	}

	/**
	 * Works on the local viewerModel because _viewerModel is not assigned until this returns.
	 */
	private DefaultUberViewerModel createUberViewerModel(Config config) {
		DefaultUberViewerModel viewerModel = new DefaultUberViewerModel();
		// From now on, selections made in the viewer raise _selectedNodesChanged, except during
		// updateSelectionWithoutListening.
		viewerModel.getSelectionModel().addSelectionListener(this);
		viewerModel.setExitLayoutModeOnTransformation(config.exitLayoutModeOnTransformation());
		viewerModel.setTransformHandler(TypedConfigUtil.createInstance(config.getTransformHandler()));
		viewerModel.setDropHandler(TypedConfigUtil.createInstance(config.getDropHandler()));
		// Prefers the user's stored render mode over the configured default.
		viewerModel.setViewRenderMode(getViewRenderMode(config));
		viewerModel.setNodeColoring(config);
		viewerModel.setApplyLayoutOnExit(config.applyLayoutOnExit());
		// Must run before showOrigin's frame is installed, since that frame is the one created
		// here.
		setSceneOrigin(config.getOriginAxisLength());
		if (showOrigin()) {
			viewerModel.setAdditionalFrames(Collections.<SceneFrame> singletonList(_sceneFrameOrigin));
		}
		return viewerModel;
	}

	/**
	 * With an axis length, for example 50, the component gets its own identity frame with axes of
	 * length 50. Without one, it shares SceneFrame.ORIGIN.
	 */
	private void setSceneOrigin(Integer axisLength) {
		if (axisLength != null) {
			_sceneFrameOrigin = new SceneFrame(Transformation.identity());
			_sceneFrameOrigin.setAxisLength(axisLength);
		} else {
			_sceneFrameOrigin = SceneFrame.ORIGIN;
		}
	}

	/**
	 * The stored value is the string form written by setViewRenderMode, parsed back into a
	 * configuration. The cast requires the stored JSON value to be a string. A parse failure
	 * becomes a TopLogicException that carries the bad value.
	 */
	private ViewRenderModeConfig getViewRenderMode(Config config) {
		Object value = getPersonalViewRenderMode();
		if (value == null) {
			return config.getViewRenderMode();
		}

		try {
			return TypedConfiguration.fromString((String) value);
		} catch (ConfigurationException exception) {
			throw new TopLogicException(I18NConstants.PARSE_PERSONAL_RENDER_MODE_ERROR__VALUE.fill(value),
				exception);
		}
	}

	/**
	 * @return The value that is stored in the personal configuration of the current user for the
	 *         render mode or null if there is none.
	 */
	public Object getPersonalViewRenderMode() {
		// Returns the raw stored JSON value, without parsing it.
		return getPersonalConfiguration().getJSONValue(getViewRenderModeConfigKey());
	}

	private PersonalConfiguration getPersonalConfiguration() {
		return PersonalConfiguration.getPersonalConfiguration();
	}

	@Override
	public void notifySelectionChanged(SelectionModel model, SelectionEvent event) {
		// Only flags the change. doValidateModel later translates the node selection into business
		// objects on the selection channel.
		_selectedNodesChanged = true;
	}

	/**
	 * The {@link UberViewerModel} of this component.
	 */
	public UberViewerModel getViewerModel() {
		return _viewerModel;
	}

	@Override
	protected boolean doValidateModel(DisplayContext context) {
		// The flags are processed in this order: hidden elements, viewer node selection into the
		// channel, channel selection into nodes, layout mode, fly-to, connectors, and finally
		// layer definitions.
		boolean isValid = super.doValidateModel(context);

		// Hidden elements are handled first. Hiding changes no selection.
		if (_hiddenElementsChanged) {
			onHiddenElementsChange(hiddenElements());
			_hiddenElementsChanged = false;
		}
		// Each selected scene node is reduced to its nearest business object. Nodes with no
		// business object on their path to the root are dropped.
		if (_selectedNodesChanged) {
			Set<?> newSelection = getViewerModel().getSelectionModel().getSelection();
			Set<Object> selectedObjects = new HashSet<>();
			for (Object selected : newSelection) {
				if (selected instanceof SceneNode semanticNode) {
					Object businessObject = nearestBusinessObject(semanticNode);
					if (businessObject != null) {
						selectedObjects.add(businessObject);
					}
				}
			}
			// Writing the channel fires SELECTION_LISTENER, which sets _selectedObjectsChanged.
			// Clearing that flag just below keeps the new channel value from being mapped back
			// onto the nodes the user just selected.
			setSelected(selectedObjects);
			// Reports the model as not yet valid, because the channel value changed during this
			// validation.
			isValid = false;
			_selectedObjectsChanged = false;

			_switchToLayoutMode = true;

			_selectedNodesChanged = false;
		}
		if (_selectedObjectsChanged) {
			// Maps the channel selection to scene nodes without notifying this component, so the
			// change does not echo back into the channel.
			validateSelection(CollectionUtilShared.asSet(getSelected()));

			_switchToLayoutMode = true;

			_selectedObjectsChanged = false;
		}
		// Only re-evaluated while layout mode is requested. trySwitchToLayoutMode may still fall
		// back to VIEW mode.
		if (_switchToLayoutMode) {
			if (inLayoutMode()) {
				trySwitchToLayoutMode();
			}

			_switchToLayoutMode = false;
		}
		if (_flyToElementsChanged) {
			// Pushes the targets to the viewer and clears the channel again. The result counts as
			// a change, so validation is reported as incomplete.
			onFlyToElementsChange(context, CollectionUtilShared.asSet(getFlyToElements()));
			isValid = false;
			_flyToElementsChanged = false;
		}
		if (_targetConnectorsChanged) {
			// Connectors are recomputed from the business objects of the currently selected nodes.
			updateTargetConnectors(getObjects(getSelection()).collect(Collectors.toSet()));
			_targetConnectorsChanged = false;
		}

		// Recomputed on every validation from the current model, whether or not anything else
		// changed.
		_viewerModel.setLayerDefinitions(_layerDefs.apply(getModel()));
		
		return isValid;
	}

	/**
	 * Walks up the parent chain until a node carries a business object. Example: a node without an
	 * object whose parent carries P yields P. If no ancestor carries one, the loop ends at the
	 * root and returns null.
	 */
	private static Object nearestBusinessObject(SceneNode semanticNode) {
		Object businessObject;
		do {
			businessObject = semanticNode.getBusinessObject();
			if (businessObject != null) {
				return businessObject;
			}
			semanticNode = semanticNode.getParent();
		} while (semanticNode != null);
		return businessObject;
	}

	@Override
	protected void handleNewModel(Object newModel) {
		// Every new model, including a reload with the same model through reloadScene, rebuilds
		// the whole scene.
		super.handleNewModel(newModel);

		buildScene(newModel);
	}

	private void buildScene(Object model) {
		// User coordinate systems belong to the old scene's objects and are discarded before the
		// new graph is built.
		resetUserCoordinateSystems();

		SceneGraph graph = buildGraph(model);
		// The builder may return null. The hidden-element filter below then keeps nothing, and
		// getNodes yields empty sets.
		setSceneGraph(graph);

		// Hidden elements are kept only if there is a new graph that still returns nodes for them.
		// The trimmed set is written back to the channel and to the viewer.
		Set<?> newHiddenElements = hiddenElements().stream()
			.filter(hidden -> graph != null && !graph.getNodes(hidden).isEmpty())
			.collect(Collectors.toSet());
		// Writing back to the channel raises the hidden-elements flag only if the trimmed set
		// differs from the old one; the viewer is updated directly in any case.
		setHiddenElements(newHiddenElements);
		_viewerModel.setHiddenElements(getNodes(newHiddenElements));

		// Pending fly-to targets refer to nodes of the old graph and are dropped.
		_viewerModel.setFlyToElements(Collections.emptySet());

		// Reapplies the channel's current layers to the new graph.
		_viewerModel.setActiveLayers(getActiveLayers());

		// Clears the viewer selection without feedback. The raised flag then makes the next
		// validation map the channel selection onto nodes of the new graph.
		updateSelectionWithoutListening(Collections.emptySet());
		_selectedObjectsChanged = true;
	}

	private Set<?> hiddenElements() {
		// Normalizes the channel value into a set.
		return CollectionUtilShared.asSet(getHiddenElements());
	}

	private void setSceneGraph(SceneGraph graph) {
		_viewerModel.setGraph(graph);
	}

	private SceneGraph buildGraph(Object model) {
		// The builder receives this component as context for building the graph.
		return builder().getModel(model, this);
	}

	private SceneBuilder builder() {
		return (SceneBuilder) getBuilder();
	}

	@Override
	protected Map<String, ChannelSPI> programmaticChannels() {
		return CHANNELS;
	}

	@Override
	public void linkChannels(Log log) {
		// Base channels are linked first, so the channels the listeners are attached to below are
		// already wired.
		super.linkChannels(log);

		hiddenElementsChannel().addListener(HIDDEN_ELEMENTS_LISTENER);
		flyToElementsChannel().addListener(FLY_TO_ELEMENTS_LISTENER);
		selectionChannel().addListener(SELECTION_LISTENER);
		applyLayoutOnExitChannel().addListener(APPLY_LAYOUT_ON_EXIT_LISTENER);
		// The active-layers interface supplies its own default linking, which must run before its
		// listener is attached.
		WithActiveLayersChannel.super.linkChannels(log);
		activeLayersChannel().addListener(ACTIVE_LAYERS_LISTENER);
	}

	/**
	 * Without a graph, nothing is mapped and the current node selection is kept.
	 */
	private void validateSelection(Set<?> newSelectedObjects) {
		if (hasGraph()) {
			updateSelectionWithoutListening(getNodes(newSelectedObjects));
		}
	}

	/**
	 * Detaches this listener so the programmatic change does not set _selectedNodesChanged. It is
	 * re-added only if it was registered, and in a finally block so an exception cannot leave it
	 * detached.
	 */
	private void updateSelectionWithoutListening(Set<SceneNode> selectedNodes) {
		SelectionModel selectionModel = getSelectionModel();
		boolean removed = selectionModel.removeSelectionListener(this);
		try {
			selectionModel.setSelection(selectedNodes);
		} finally {
			if (removed) {
				selectionModel.addSelectionListener(this);
			}
		}
	}

	/**
	 * Unlike updateSelectionWithoutListening, this fires the selection listener. The next
	 * validation then writes the node selection back to the channel.
	 */
	private void setSceneSelectionInternal(Collection<?> selectedObjects) {
		getSelectionModel().setSelection(getNodes(selectedObjects));
	}

	/**
	 * Whether this component currently has a scene graph.
	 */
	public boolean hasGraph() {
		return getGraph() != null;
	}

	private SceneGraph getGraph() {
		return getViewerModel().getGraph();
	}

	/**
	 * Duplicates are kept when several nodes share a business object; callers that need uniqueness
	 * collect into a set.
	 */
	private Stream<Object> getObjects(Collection<SceneNode> nodes) {
		return nodes.stream().map(UberComponent::nearestBusinessObject).filter(Objects::nonNull);
	}

	/**
	 * One object may map to several scene nodes; the union of all of them is returned. Without a
	 * graph, the result is empty.
	 */
	private Set<SceneNode> getNodes(Iterable<?> objects) {
		SceneGraph graph = getGraph();
		if (graph == null) {
			return Collections.emptySet();
		}
		Set<SceneNode> nodes = new HashSet<>();
		for (Object object : objects) {
			nodes.addAll(graph.getNodes(object));
		}
		return nodes;
	}

	private Set<SceneNode> getSelection() {
		return getSelectionModel().getSelection();
	}

	/**
	 * User coordinate systems of all objects are included, not only those of the selection,
	 * followed by the global systems computed for the selection.
	 */
	private List<CoordinateSystemProvider> computeCoordinateSystems(Collection<?> selectedObjects) {
		List<CoordinateSystemProvider> result = new ArrayList<>();
		for (List<CoordinateSystemProvider> forObject : getUserCoordinateSystems().values()) {
			result.addAll(forObject);
		}
		result.addAll(getGlobalCoordinateSystems(selectedObjects));
		return result;
	}

	/**
	 * Each query result is converted into a coordinate system and wrapped in a provider that
	 * always returns that fixed value.
	 */
	private List<CoordinateSystemProvider> getGlobalCoordinateSystems(Collection<?> selectedObjects) {
		return SearchExpression.asCollection(_coordinateSystemsFunction.execute(getModel(), selectedObjects)).stream()
			.map(CoordinateSystem::asCoordinateSystem).<CoordinateSystemProvider> map(x -> () -> x).toList();
	}

	private void updateTargetConnectors(Collection<?> selectedObjects) {
		_viewerModel.setTargetConnectors(computeTargetConnectorsFor(selectedObjects));
	}

	/**
	 * Besides computing connectors, this rebuilds _targetConnectorBaseElts, which the update and
	 * deletion handlers use to detect connector changes.
	 */
	private List<Connector> computeTargetConnectorsFor(Collection<?> selectedObjects) {
		if (_targetConnectorsFun == null) {
			return Collections.emptyList();
		}

		// Cleared before recomputing, so only bases named by the latest specs trigger
		// _targetConnectorsChanged.
		_targetConnectorBaseElts.clear();

		Collection<?> connectorSpecs =
			SearchExpression.asCollection(_targetConnectorsFun.execute(getModel(), selectedObjects));
		if (connectorSpecs.isEmpty()) {
			return Collections.emptyList();
		}
		List<Connector> connectors = new ArrayList<>();
		for (Object connectorSpec : connectorSpecs) {
			connectors.add(parseConnectorSpec(connectorSpec));
		}

		return connectors;
	}

	/**
	 * Accepts a bare transformation, or a map with optional keys "obj", "base" and "tx". Example:
	 * {base: A, tx: T}, where A has exactly one node N, yields a connector for A at the absolute
	 * transformation of N followed by T. Without "base", the connector uses "obj", which may be
	 * null, with the unmodified tx.
	 */
	private Connector parseConnectorSpec(Object connectorSpec) {
		if (connectorSpec instanceof Transformation tx) {
			return Connector.connector(tx);
		} else if (connectorSpec instanceof Map<?, ?> map) {
			Object businessObj = map.get("obj");

			Object base = map.get("base");

			Object txValue = map.get("tx");
			// A missing tx means the connector sits exactly at the base, or at the origin without
			// a base.
			if (txValue == null) {
				txValue = Transformation.identity();
			}
			if (txValue instanceof Transformation transformation) {
				if (base == null) {
					return Connector.connector(businessObj, transformation);
				} else {
					// Without an explicit object, the base element itself is the connector's
					// business object.
					if (businessObj == null) {
						businessObj = base;
					}
					List<SceneNode> nodes = getGraph().getNodes(base);
					// The base must resolve to exactly one node; zero or several nodes make the
					// spec invalid, reported as "No" or "Ambiguous".
					if (nodes.size() != 1) {
						throw new IllegalArgumentException("Illegal connector spec '" + connectorSpec + "': "
							+ (nodes.isEmpty() ? "No" : "Ambiguous") + " scene node for element '" + base + "'.");
					}

					// Remembered so that updating or deleting this base flags the connectors for
					// recomputation.
					_targetConnectorBaseElts.add(base);
					return Connector.connector(businessObj, UberWidgetUtilities.getAbsoluteTransformation(nodes.get(0))
						.after(transformation));
				}
			} else {
				throw new IllegalArgumentException("Illegal connector spec '" + connectorSpec
					+ "': a connector spec with property 'tx' being a transformation.");
			}
		} else {
			throw new IllegalArgumentException("Illegal connector spec '" + connectorSpec
				+ "': a connector spec is expected to be a JSON object with properties 'base' and 'tx'.");
		}
	}

	/**
	 * The query result is converted into a single transformation, used as the working frame.
	 */
	private Transformation computeCoordinateSystemFor(Collection<?> selectedObjects) {
		return Transformation.asTransformation(_coordinateSystemFunction.execute(getModel(), selectedObjects));
	}

	private Collection<?> computeObjectsToTransform(Collection<?> selectedObjects) {
		return SearchExpression.asCollection(_objectsToTransform.execute(getModel(), selectedObjects));
	}

	/**
	 * The query result is interpreted as a boolean; it is called with the objects of the selected
	 * nodes.
	 */
	private boolean canTransform(Collection<?> objects) {
		return SearchExpression.asBoolean(_canTransform.execute(getModel(), objects));
	}

	/**
	 * Changes the transformation mode for the scene.
	 * 
	 * @see UberViewerModel#setControlMode(ControlMode)
	 */
	public void setControlMode(ControlMode newControlMode) {
		// Also triggers the CONTROL_MODE_CHANGE notification that keeps the toolbar selector in
		// sync.
		_viewerModel.setControlMode(newControlMode);
	}

	@Override
	protected Set<? extends TLStructuredType> getTypesToObserve() {
		// Tells the base component which model types to watch, so only changes to these types
		// reach the creation, update and deletion handlers.
		return _typesToObserve;
	}

	/**
	 * Only TLClass entries of the builder's types are kept, expanded to their concrete subclasses.
	 * This lets the exact tType comparison in updateNodes also match instances of subclasses.
	 */
	private Set<TLClass> computeTypesToObserve() {
		SceneBuilder builder = builder();
		if (builder != null) {
			return TLModelUtil.getConcreteSubclasses(FilterUtil.filterSet(TLClass.class, builder.getTypesToObserve()));
		}
		return Collections.emptySet();
	}

	@Override
	protected void handleTLObjectCreations(Stream<? extends TLObject> createdObjects) {
		updateNodes(createdObjects);
	}

	@Override
	protected void handleTLObjectUpdates(Stream<? extends TLObject> updatedObjects) {
		updateNodes(updatedObjects);
	}

	/**
	 * Keeps changed objects whose exact type is observed, lets the builder name the scene objects
	 * affected by each change, removes duplicates, skips unsupported ones and updates each in the
	 * graph. Without a graph, changes are ignored.
	 */
	private void updateNodes(Stream<? extends TLObject> updatedObjects) {
		SceneGraph graph = getViewerModel().getGraph();
		if (graph != null) {
			// The selected objects are captured first, because replaced nodes drop out of the
			// selection. They are reapplied at the end onto the current nodes.
			Set<?> selectedObjects = CollectionUtilShared.asSet(getSelected());

			SceneBuilder builder = builder();
			updatedObjects
				.filter(object -> _typesToObserve.contains(object.tType()))
				.flatMap(object -> builder.getNodesToUpdate(this, object).stream())
				.distinct()
				.filter(object -> supportsObject(object))
				.forEach(object -> update(graph, object));

			setSceneSelectionInternal(selectedObjects);
		}
	}

	/**
	 * Each node of the object is compared with a freshly built node that has direct children. Only
	 * tx or components changed: the node is patched in place. Anything else, for example a
	 * different node class reported as "type", replaces the whole subtree. Nothing changed: the
	 * node stays untouched.
	 */
	private void update(SceneGraph graph, Object object) {
		List<SceneNode> oldNodes = graph.getNodes(object);

		for (SceneNode oldNode : oldNodes) {
			// The connector flag is only raised if the object still has nodes in the graph.
			if (_targetConnectorBaseElts.contains(object)) {
				_targetConnectorsChanged = true;
			}

			SceneNode newNode = createNodeWithDirectChildren(object);

			Set<String> changedProperties = getChangedNonIDProperties(oldNode, newNode);
			if (!changedProperties.isEmpty()) {
				if (canApplyIncrementalUpdate(changedProperties)) {
					updateNode(oldNode, newNode, changedProperties);
				} else {
					graph.replaceNode(oldNode, createSubtree(object));
				}
			}
		}
	}

	/**
	 * "components" is reconciled child by child; every other changed property is copied from the
	 * fresh node.
	 */
	private void updateNode(SceneNode oldNode, SceneNode newNode, Set<String> properties) {
		for (String property : properties) {
			if ("components".equals(property)) {
				updateNodeChildren(oldNode, newNode);
			} else {
				oldNode.set(property, newNode.get(property));
			}
		}
	}

	/**
	 * Children are matched by business object. Newly referenced objects get a full subtree;
	 * objects no longer referenced lose their child node, and children that are kept stay
	 * untouched.
	 */
	private void updateNodeChildren(SceneNode oldNode, SceneNode newNode) {
		Map<Object, SceneNode> childByObjects = getNodeByObjects(getChildren(oldNode));
		Collection<Object> oldChildObjects = childByObjects.keySet();
		Collection<Object> newChildObjects = getChildrenObjects(newNode);
		Collection<Object> added = CollectionUtilShared.getAdded(oldChildObjects, newChildObjects);
		Collection<Object> removed = CollectionUtilShared.getRemoved(oldChildObjects, newChildObjects);

		AssemblyNode assemblyNode = (AssemblyNode) oldNode;
		added.forEach(object -> assemblyNode.addComponent(createSubtree(object)));
		removed.forEach(object -> assemblyNode.removeComponent(childByObjects.get(object)));
	}

	/**
	 * Incremental only when every changed property is one of the incrementally updatable ones. For
	 * example {tx} qualifies, {tx, type} does not.
	 */
	private boolean canApplyIncrementalUpdate(Set<String> changedProperties) {
		return CollectionUtilShared.difference(changedProperties, incrementallyUpdatableProperties()).isEmpty();
	}

	/**
	 * These two properties are all that updateNode knows how to patch in place.
	 */
	private Set<String> incrementallyUpdatableProperties() {
		return CollectionUtilShared.set("tx", "components");
	}

	/**
	 * The external ID property is excluded, so a differing ID alone never counts as a change.
	 */
	private Set<String> getChangedNonIDProperties(SceneNode node, SceneNode newNode) {
		return getChangedProperties(node, newNode, Collections.singleton("EXTERNALID"));
	}

	/**
	 * Collects every property that differs, plus "type" when the node classes differ; an empty
	 * result means no update is needed.
	 */
	private Set<String> getChangedProperties(SceneNode node1, SceneNode node2, Set<String> excludedProperties) {
		Set<String> changedProperties = new HashSet<>();
		// The kind is written as "type" in the scene text. A node of another kind is no update.
		if (node1.getClass() != node2.getClass()) {
			changedProperties.add("type");
		}

		for (String property : getAllProperties(node1, node2, excludedProperties)) {
			if (!equals(node1, node2, property)) {
				changedProperties.add(property);
			}
		}
		return changedProperties;
	}

	/**
	 * Children are compared by their business objects, not node identity, because the fresh node's
	 * children are always new instances.
	 */
	private boolean equals(SceneNode node1, SceneNode node2, String property) {
		if ("components".equals(property)) {
			return CollectionUtilShared.containsSame(getChildrenObjects(node1), getChildrenObjects(node2));
		}
		return CollectionUtilShared.equals(node1.get(property), node2.get(property));
	}

	private List<Object> getChildrenObjects(SceneNode node) {
		return getObjects(getChildren(node)).toList();
	}

	/**
	 * Children without a business object are skipped. Collectors.toMap requires each business
	 * object to occur at most once among the remaining children.
	 */
	private Map<Object, SceneNode> getNodeByObjects(Collection<SceneNode> nodes) {
		return nodes.stream()
			.filter(node -> node.getBusinessObject() != null)
			.collect(Collectors.toMap(SceneNode::getBusinessObject, node -> node));
	}

	/**
	 * Only assembly nodes have children; every other node counts as having none.
	 */
	private List<SceneNode> getChildren(SceneNode node) {
		if (node instanceof AssemblyNode) {
			return ((AssemblyNode) node).getComponents();
		}
		return Collections.emptyList();
	}

	/**
	 * The union of both nodes' property names, so a property present on only one side is also
	 * compared.
	 */
	private Set<String> getAllProperties(SceneNode node1, SceneNode node2, Set<String> excludedProperties) {
		Set<String> properties = new HashSet<>();
		properties.addAll(node1.properties());
		properties.addAll(node2.properties());
		properties.removeAll(excludedProperties);
		return properties;
	}

	/**
	 * The builder creates the complete node tree for the object, with this component as context.
	 */
	public SceneNode createSubtree(Object object) {
		return builder().createSubtree(object, this);
	}

	/**
	 * The builder decides whether an object may appear in this component's scene.
	 */
	public boolean supportsObject(Object object) {
		return builder().supportsObject(this, object);
	}

	/**
	 * One level of children is enough: updateNode only compares direct children by business object
	 * and builds full subtrees for added ones.
	 */
	private SceneNode createNodeWithDirectChildren(Object object) {
		SceneNode node = builder().createNode(object, this);
		if (node instanceof AssemblyNode) {
			((AssemblyNode) node).setComponents(createChildNodes(object));
		}
		return node;
	}

	/**
	 * The builder resolves the object's parts, and each part becomes a single node without its own
	 * children.
	 */
	private List<SceneNode> createChildNodes(Object object) {
		SceneBuilder builder = builder();
		return builder.resolveParts(object, this).stream().map(part -> builder.createNode(part, this))
			.collect(Collectors.toList());
	}

	@Override
	protected void handleTLObjectDeletions(Stream<? extends TLObject> deletedObjects) {
		SceneGraph graph = getViewerModel().getGraph();
		if (graph != null) {
			Map<TLObject, List<CoordinateSystemProvider>> coordinateSystems = getUserCoordinateSystems();
			deletedObjects.forEach(deletedObject -> {
				if (_targetConnectorBaseElts.contains(deletedObject)) {
					_targetConnectorsChanged = true;
				}

				removeNode(graph, deletedObject);
				coordinateSystems.remove(deletedObject);
			});
		}
	}

	/**
	 * Every node that represents the object is detached from the graph.
	 */
	private void removeNode(SceneGraph graph, TLObject object) {
		List<SceneNode> nodes = graph.getNodes(object);
		for (SceneNode node : nodes) {
			node.remove();
		}
	}

	@Override
	public SelectionModel getSelectionModel() {
		// The selection model is owned by the viewer model, so viewer and component share one node
		// selection.
		return _viewerModel.getSelectionModel();
	}

	@Override
	public Config getConfig() {
		// The cast holds because the constructor only accepts a Config.
		return (Config) super.getConfig();
	}

	/**
	 * Removes all personal viewer settings.
	 */
	public void deletePersonalViewerSettings() {
		setGizmoSize(null);
		setViewRenderMode(null);
		setShowOrigin(false);
	}

	/**
	 * Sets the view render mode persistent in the {@link #getPersonalConfiguration()
	 * personal configuration}. If the given {@link ViewRenderModeConfig} is {@code null}, the default value
	 * configured in the component configuration is used.
	 */
	public void setViewRenderMode(ViewRenderModeConfig renderMode) {
		// The setting is persisted before it is applied. A null mode makes the viewer use the
		// configured default.
		getPersonalConfiguration().setJSONValue(getViewRenderModeConfigKey(), TypedConfiguration.toString(renderMode));
		if (renderMode != null) {
			_viewerModel.setViewRenderMode(renderMode);
		} else {
			_viewerModel.setViewRenderMode(getConfig().getViewRenderMode());
		}
	}

	/**
	 * Returns whether this scene component is in layout mode.
	 */
	public boolean inLayoutMode() {
		return _inLayoutMode;
	}

	/**
	 * Overridden to deactivate layout mode.
	 */
	@Override
	protected void becomingInvisible() {
		// Leaving the view ends layout mode, so a hidden viewer returns to VIEW mode.
		super.becomingInvisible();
		setLayoutMode(false);
	}
	
	/**
	 * Sets whether this scene component is in layout mode.
	 */
	public void setLayoutMode(boolean toLayoutMode) {
		// The flag is stored first, because trySwitchToLayoutMode may also be invoked later from
		// doValidateModel on the basis of it.
		_inLayoutMode = toLayoutMode;
		if (inLayoutMode()) {
			trySwitchToLayoutMode();
		} else {
			_viewerModel.setMode(Mode.VIEW);
		}
	}

	@FrameworkInternal
	public void trySwitchToLayoutMode() {
		List<Object> layoutedObjects = getObjects(getSelection()).toList();
		if (!layoutedObjects.isEmpty() && canTransform(layoutedObjects)) {
			setLayoutingParameters(layoutedObjects);
			_viewerModel.setMode(Mode.LAYOUT);
		} else {
			_viewerModel.setMode(Mode.VIEW);
		}
	}

	/**
	 * Personal step sizes override the viewer's values only when stored. The snap radii are
	 * applied only when non-negative, so a negative configured value leaves the viewer's setting
	 * unchanged.
	 */
	private void setLayoutingParameters(Collection<?> selectedObjects) {
		_viewerModel.setCoordinateSystems(computeCoordinateSystems(selectedObjects));
		_viewerModel.setWorkingFrame(computeCoordinateSystemFor(selectedObjects));
		_viewerModel.setObjectsToTransform(computeObjectsToTransform(selectedObjects));
		transferGizmoSize(getPersonalGizmoSize());
		Integer translationStepSize = getPersonalTranslationStepSize();
		if (translationStepSize != null) {
			_viewerModel.setTranslationStepSize(translationStepSize);
		}
		Integer rotationStepSize = getPersonalRotationStepSize();
		if (rotationStepSize != null) {
			_viewerModel.setRotationStepSize(rotationStepSize);
		}
		updateTargetConnectors(selectedObjects);
		if (getConfig().getSnapRadius() >= 0) {
			_viewerModel.setSnapRadius(getConfig().getSnapRadius());
		}
		if (getConfig().getSnapHighlightRadius() >= 0) {
			_viewerModel.setSnapHighlightRadius(getConfig().getSnapHighlightRadius());
		}
	}

	/**
	 * No personal size means the default pixel size of DYNAMIC; any other size is converted to its
	 * pixel size.
	 */
	private void transferGizmoSize(GizmoSize gizmoSize) {
		if (gizmoSize == null) {
			_viewerModel.setGizmoSize(GizmoSize.DYNAMIC.getDefaultSize());
		} else {
			_viewerModel.setGizmoSize(SettingsUtilities.getGizmoPixelSize(gizmoSize));
		}
	}

	private void onHiddenElementsChange(Set<?> objects) {
		// Objects without nodes in the current graph are skipped.
		_viewerModel.setHiddenElements(getNodes(objects));
	}

	private void onFlyToElementsChange(DisplayContext context, Set<? extends Object> objects) {
		_viewerModel.setFlyToElements(getNodes(objects));
		// Note: Resetting the component's flyToElements must not be handled as a new fly to
		// request. Hence the change notification is suspended while the fly to elements are reset.
		Boolean oldValue = context.set(RESETTING_FLY_TO_AFTER_APPLICATION, Boolean.TRUE);
		try {
			setFlyToElements(Collections.emptySet());
		} finally {
			context.set(RESETTING_FLY_TO_AFTER_APPLICATION, oldValue);
		}
	}

	/**
	 * A mapping for the user defined coordinate systems associated with the business objects.
	 */
	public Map<TLObject, List<CoordinateSystemProvider>> getUserCoordinateSystems() {
		// Read from this component's annotation under USER_COORDINATE_SYSTEMS.
		return get(USER_COORDINATE_SYSTEMS);
	}

	/**
	 * Sets the user defined coordinate systems for the given objects.
	 * 
	 * @param coordinateSystems
	 *        The mapping from the business objects to the set of associated coordinate systems.
	 */
	public void setUserCoordinateSystems(Map<TLObject, List<CoordinateSystemProvider>> coordinateSystems) {
		// Replacing means clearing all entries first and then adding the given ones.
		resetUserCoordinateSystems();
		addUserCoordinateSystems(coordinateSystems);
	}

	/**
	 * Removes all user defined coordinate systems.
	 */
	public void resetUserCoordinateSystems() {
		reset(USER_COORDINATE_SYSTEMS);
	}

	/**
	 * Adds the given, additional coordinate systems.
	 * 
	 * @param newCoordinateSystems
	 *        The mapping from the business objects to the set of associated coordinate systems.
	 */
	public void addUserCoordinateSystems(Map<TLObject, List<CoordinateSystemProvider>> newCoordinateSystems) {
		// mkMap creates the annotation map when absent, and putAll overwrites the lists of objects
		// already present.
		mkMap(USER_COORDINATE_SYSTEMS).putAll(newCoordinateSystems);
	}

	/**
	 * Removes the user-defined coordinate systems associated with the given objects.
	 * 
	 * @param objects
	 *        The business objects for which coordinate systems should be removed.
	 * @return Whether any coordinate systems were removed.
	 */
	public boolean removeUserCoordinateSystemsFor(Collection<TLObject> objects) {
		// Removing keys through the key set also removes their coordinate system lists.
		return getUserCoordinateSystems().keySet().removeAll(objects);
	}

	/**
	 * Sets a personal gizmo size.
	 * 
	 * @param size
	 *        The size of the gizmo.
	 */
	public void setGizmoSize(GizmoSize size) {
        // Stored as the enum ordinal, so reordering GizmoSize constants changes what stored values
        // mean. The viewer is updated immediately, and null reverts to the dynamic default.
        if (size == null) {
            getPersonalConfiguration().setJSONValue(getGizmoSizeConfigKey(), null);
        } else {
            getPersonalConfiguration().setJSONValue(getGizmoSizeConfigKey(), size.ordinal());
        }
        transferGizmoSize(size);
    }

	/**
	 * The personal gizmo size value. If none was set, the default value {@link GizmoSize#DYNAMIC} is
	 * returned.
	 * 
	 * @return The current gizmo size, not <code>null</code>.
	 */
	public GizmoSize getPersonalGizmoSize() {
		Object value = getPersonalConfiguration().getJSONValue(getGizmoSizeConfigKey());
		if (value == null) {
			return GizmoSize.DYNAMIC;
		}
		// The stored ordinal indexes the enum constants; for example 2 reads back as values()[2].
		// The value must be an Integer.
		return GizmoSize.values()[((Integer) value).intValue()];
	}

	/**
	 * The {@link ConfigKey personal configuration key} for the {@link #getPersonalGizmoSize() gizmo size}.
	 * 
	 * @return The specific {@link ConfigKey} for the gizmo size setting.
	 */
	public String getGizmoSizeConfigKey() {
		// Same derivation as the other keys: component key plus the gizmo-size suffix.
		return ConfigKey.derived(ConfigKey.component(this), UBER_CONTROL_GIZMO_SIZE_KEY_SUFFIX).get();
	}

	/**
	 * Sets a personal translation step size.
	 * 
	 * @param stepSize
	 *        The translation step size.
	 */
	public void setTranslationStepSize(int stepSize) {
		// Persisted and applied to the viewer immediately.
		getPersonalConfiguration().setJSONValue(getTranslationStepSizeConfigKey(), stepSize);
		getViewerModel().setTranslationStepSize(stepSize);
	}

	/**
	 * The {@link ConfigKey personal configuration key} for the translation step size.
	 * 
	 * @return The specific {@link ConfigKey} for the translation step size setting.
	 */
	public String getTranslationStepSizeConfigKey() {
		return ConfigKey.derived(ConfigKey.component(this), UBER_CONTROL_TRANSLATION_STEP_SIZE_KEY_SUFFIX).get();
	}

	/**
	 * The persistent translation step size of the user.
	 * 
	 * @return The persistent translation step size.
	 */
	public Integer getPersonalTranslationStepSize() {
		// Null when the user never set a value; setLayoutingParameters then keeps the viewer's own
		// step size.
		return (Integer) getPersonalConfiguration().getJSONValue(getTranslationStepSizeConfigKey());
	}

	/**
	 * Sets a personal rotation step size.
	 * 
	 * @param stepSize
	 *        The rotation step size.
	 */
	public void setRotationStepSize(int stepSize) {
		getPersonalConfiguration().setJSONValue(getRotationStepSizeConfigKey(), stepSize);
		getViewerModel().setRotationStepSize(stepSize);
	}

	/**
	 * The {@link ConfigKey personal configuration key} for the rotation step size.
	 * 
	 * @return The specific {@link ConfigKey} for the rotation step size setting.
	 */
	public String getRotationStepSizeConfigKey() {
		return ConfigKey.derived(ConfigKey.component(this), UBER_CONTROL_ROTATION_STEP_SIZE_KEY_SUFFIX).get();
	}

	/**
	 * The persistent rotation step size of the user.
	 * 
	 * @return The persistent rotation step size.
	 */
	public Integer getPersonalRotationStepSize() {
		// Null when unset, handled like the translation step size.
		return (Integer) getPersonalConfiguration().getJSONValue(getRotationStepSizeConfigKey());
	}

	/**
	 * Sets whether the origin frame is displayed.
	 */
	public void setShowOrigin(boolean showOrigin) {
		// Persisted, then the additional frames are swapped between the origin frame and none.
		getPersonalConfiguration().setJSONValue(getShowOriginConfigKey(), showOrigin);
		if (showOrigin) {
			getViewerModel().setAdditionalFrames(Collections.<SceneFrame> singletonList(_sceneFrameOrigin));
		} else {
			getViewerModel().setAdditionalFrames(Collections.<SceneFrame> emptyList());
		}
	}

	/**
	 * Returns whether the origin frame is displayed.
	 */
	public boolean showOrigin() {
		// Defaults to false when nothing is stored; a stored value must be a Boolean.
		Object value = getPersonalConfiguration().getJSONValue(getShowOriginConfigKey());
		if (value == null) {
			return false;
		}
		return (Boolean) value;
	}

	/**
	 * Gets the {@link ConfigKey personal configuration key} for the origin frame visibility setting.
	 * 
	 * @return The specific {@link ConfigKey} for the visibility of the origin frame.
	 */
	public String getShowOriginConfigKey() {
		return ConfigKey.derived(ConfigKey.component(this), UBER_CONTROL_SHOW_ORIGIN_KEY_SUFFIX).get();
	}

	/**
	 * A channel change takes precedence over a pending viewer selection. Clearing the node flag
	 * makes validation map the channel onto nodes instead of the reverse.
	 */
	private void selectionChanged() {
		_selectedObjectsChanged = true;
		_selectedNodesChanged = false;
	}

	private void hiddenElementsChanged() {
		_hiddenElementsChanged = true;
	}

	private void flyToElementsChanged() {
		// The marker lives on the current request's display context, where onFlyToElementsChange
		// set it.
		DisplayContext displayContext = DefaultDisplayContext.getDisplayContext();
		// Unboxing is safe only because the property defaults to FALSE. A change seen while the
		// marker is set is the component's own reset and must not start another fly-to.
		if (!displayContext.get(RESETTING_FLY_TO_AFTER_APPLICATION).booleanValue()) {
			_flyToElementsChanged = true;
		}
	}

	@Override
	protected void onSetToolBar(ToolBar oldValue, ToolBar newValue) {
		// Each time a toolbar is assigned, the control-mode selector is added to the "uber" group;
		// a null toolbar gets nothing.
		super.onSetToolBar(oldValue, newValue);
		addControlModeSelector(getToolBar());
	}

	private void addControlModeSelector(ToolBar toolBar) {
		if (toolBar != null) {
			toolBar.defineGroup(UBER_TOOLBAR_GROUP_NAME).addView(createModeSelectorControl());
		}
	}

	private DropDownControl createModeSelectorControl() {
		SelectField field = createControlModeSelectField();

		// The drop-down displays the select field and mirrors the viewer's control mode while the
		// control is attached.
		DropDownControl control = new DropDownControl(field, true);

		control.addListener(AbstractControlBase.ATTACHED_PROPERTY, updateSelectorOnModeChange(field, getViewerModel()));

		return control;
	}

	private AttachListener updateSelectorOnModeChange(SelectField field, UberViewerModel model) {
		// The wrapped listener copies every control-mode change of the viewer model into the
		// field. It is only registered while the drop-down is attached.
		return new AttachListener(model, UberViewerModel.CONTROL_MODE_CHANGE, new ControlModeChangeListener() {
			@Override
			public void handleControlModeChange(Object sender, ControlMode oldValue, ControlMode newValue) {
				field.setValue(Collections.singleton(newValue));
			}
		}) {
			@Override
			protected void updateObservedState(AbstractControlBase sender) {
				// Runs when the control is attached and syncs the field with the mode current at
				// that point, which may have changed meanwhile.
				field.setValue(Collections.singleton(model.getControlMode()));
			}
		};
	}

	private SelectField createControlModeSelectField() {
		// The options are all ControlMode constants. Choosing one in the field pushes it to the
		// viewer through setControlMode.
		SelectField field = FormFactory.newSelectField("controlModeSelector", Arrays.asList(ControlMode.values()));
		field.addValueListener((selectField, oldValue, newValue) -> setControlMode(
			(ControlMode) ((SelectField) selectField).getSingleSelection()));
		return field;
	}

	@Override
	public void invalidate() {
		// Invalidation rebuilds the scene from the current model.
		reloadScene();
	}

	/**
	 * Re-creates the scene graph.
	 */
	public void reloadScene() {
		// Set before the rebuild, so the next validation re-checks layout mode against the new
		// graph.
		_switchToLayoutMode = true;
		handleNewModel(getModel());
	}

	@Override
	protected void afterModelSet(Object oldModel, Object newModel) {
		super.afterModelSet(oldModel, newModel);
		// Controlled by the clearSelectionOnModelChange option, which clears the selection after
		// every model change.
		if (getConfig().getClearSelectionOnModelChange()) {
			clearSelection();
		}
	}

}
