/*
 * UberControl renders a container div whose script starts a browser-side 3D widget, then keeps
 * that widget in step with the viewer model and its scene graph. Scene events and some model
 * notifications only fill pending node sets and flags. internalRevalidate turns these into
 * services.uber calls in a fixed order and clears them, while other notifications queue their call
 * at once through addUpdate. Every call carries the widget id and a freshly validated
 * authentication JSON, and connection and insert configs carry JWTs signed with the configured
 * application secret. Listeners are added in internalAttach and removed in reverse in
 * internalDetach. An invalidated detach parks the widget in a sub-session map of inactive
 * sessions, which the next write reuses, or which a scheduled task closes after five minutes;
 * handleContent serves the gzip-compressed scene text at the data URL.
 */
package com.cyrarix.uber3d.layout;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.cyrarix.base.services.simpleajax.ClientAction;
import com.cyrarix.base.services.simpleajax.JSSnipplet;
import com.cyrarix.basic.CollectionUtil;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.config.ApplicationConfig;
import com.cyrarix.basic.config.CommaSeparatedStrings;
import com.cyrarix.basic.config.ConfigurationItem;
import com.cyrarix.basic.config.annotation.Encrypted;
import com.cyrarix.basic.config.annotation.Format;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.basic.config.annotation.defaults.DoubleDefault;
import com.cyrarix.basic.json.JSON;
import com.cyrarix.basic.shared.collection.CollectionUtilShared;
import com.cyrarix.basic.thread.ThreadContextManager;
import com.cyrarix.basic.xml.TagUtil;
import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.event.infoservice.InfoService;
import com.cyrarix.layout.ApplicationWindowScope;
import com.cyrarix.layout.ContentHandler;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.DynamicText;
import com.cyrarix.layout.FrameScope;
import com.cyrarix.layout.URLParser;
import com.cyrarix.layout.UpdateQueue;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.ControlCommand;
import com.cyrarix.layout.basic.DefaultDisplayContext;
import com.cyrarix.layout.basic.fragments.Fragments;
import com.cyrarix.layout.component.model.SelectionEvent;
import com.cyrarix.layout.component.model.SelectionListener;
import com.cyrarix.mig.html.HTMLUtil;
import com.cyrarix.mig.html.SelectionModel;
import com.cyrarix.mig.html.layout.MainLayout;
import com.cyrarix.uber3d.layout.widget.ConnectionConfig;
import com.cyrarix.uber3d.layout.widget.SceneInsertConfig;
import com.cyrarix.uber3d.scene.SceneEvent;
import com.cyrarix.uber3d.scene.SceneFrame;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneListener;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.SceneNodeColorEvent;
import com.cyrarix.uber3d.scene.SceneNodeCreateEvent;
import com.cyrarix.uber3d.scene.SceneNodeDeleteEvent;
import com.cyrarix.uber3d.scene.SceneNodeTransformEvent;
import com.cyrarix.uber3d.scene.SceneNodeUpdateEvent;
import com.cyrarix.uber3d.scene.UberViewerModel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link UberControl} is responsible for mediating between the uber widget and TopLogic.
 */
public class UberControl extends AbstractControl implements SceneListener, ModeChangeListener, ControlModeChangeListener, ViewRenderModeChangeListener, LayoutingParameterChangeListener, HiddenElementsChangeListener, FlyToElementsChangeListener, SceneFramesChangeListener, ContentHandler, LayersFilterChangeListener, CameraChangeListener, GraphChangeListener {

	/**
	 * Application-wide settings, read once in the constructor from ApplicationConfig. The server
	 * URL and application name build the request URL, the secret signs every token and keys the
	 * scene hash, and the quality reduction defaults to 1.0 when not configured.
	 */
	public interface GlobalConfig extends ConfigurationItem {

		public static final String SERVER_URL = "server-url";
		public static final String AUTHENTICATION_SERVER_URL = "authentication-server-url";
		public static final String APPLICATION_NAME = "application-name";
		public static final String APPLICATION_SECRET = "application-secret";
		public static final String RESOURCE_LOCATORS = "resource-locators";
		public static final String DEFAULT_RESOURCE_LOCATOR = "default-resource-locator";
		public static final String QUALITY_REDUCTION = "quality-reduction";

		/**
		 * May end with a slash; createServerURL strips one trailing slash before appending the
		 * request path.
		 */
		@Name(SERVER_URL)
		String getServerURL();

		@Name(AUTHENTICATION_SERVER_URL)
		String getAuthenticationServerURL();

		/**
		 * Used as the JWT issuer of every token and, URL-encoded, as the application_name query
		 * parameter of the server URL.
		 */
		@Name(APPLICATION_NAME)
		String getApplicationName();

		/**
		 * The HMAC key for both JWT signatures and for the scene hash computed in getSceneHash.
		 */
		@Name(APPLICATION_SECRET)
		@Encrypted
		String getApplicationSecret();

		/**
		 * Parsed from a comma-separated string and passed as given into every ConnectionConfig.
		 */
		@Name(RESOURCE_LOCATORS)
		@Format(CommaSeparatedStrings.class)
		List<String> getResourceLocators();

		/**
		 * Optional: when empty, createLoadFileTokenBuilder adds no default_locator claim.
		 */
		@Name(DEFAULT_RESOURCE_LOCATOR)
		String getDefaultResourceLocator();

		@Name(QUALITY_REDUCTION)
		@DoubleDefault(1.0)
		double getQualityReduction();
	}

	/**
	 * Commands the client may invoke on this control, keyed as createCommandMap builds them and
	 * handed to the superclass in the constructor.
	 */
	private final static Map<String, ControlCommand> COMMANDS = createCommandMap(
		SetSelectionAction.INSTANCE,
		LayoutChangeAction.INSTANCE,
		ModeChangedAction.INSTANCE,
		CameraChangedAction.INSTANCE,
		UberDragEnterCommand.INSTANCE,
		SceneDropAction.INSTANCE
    );

	/**
	 * Map key: 'widgetId' -> Value: {@link WidgetSessionInfo} with inactive session data.
	 */
	public final static TypedAnnotatable.Property<Map<String, WidgetSessionInfo>> INACTIVE_SESSIONS_BY_WIDGET_ID = TypedAnnotatable.propertyMap("inactiveSessions");

	/**
	 * Request parameter read by handleContent. When it is absent the whole scene is served; when
	 * present it must parse as an int, or Integer.parseInt throws NumberFormatException.
	 */
	private static final String NODE_ID_PARAM = "nodeId";

	/**
	 * Prefix of each call built by createUberCommandCall; the hand-written snippets for init,
	 * inactivity, close, reload and node creation spell the same prefix inline.
	 */
	private static final String UBER_SERVICES_FUNCTION_REFERENCE = "services.uber";

	private final UberViewerModel _viewerModel;

	/**
	 * Id of the browser widget instance, assigned by allocateConnection on each write: either the
	 * id of a reused inactive widget or this control's own id.
	 */
	private String _widgetID;

	/**
	 * Sent as the JWT id of every token; taken over together with the widget id when an inactive
	 * connection is reused.
	 */
	private String _sessionKey;

	/**
	 * These three flags are set by listeners, read by hasGraphUpdates, and cleared by
	 * internalRevalidate once sent or by reset.
	 */
	private boolean _hasSelectionChanged = false;

	private boolean _hasModeChanged = false;

	private boolean _hasLayoutingParameterChanged = false;

	private final UberComponent _component;

	/**
	 * Replaced as a whole, never changed in place: setDraggedObjects copies the given objects into
	 * a new HashSet.
	 */
	private Set<Object> _draggedObjects = Collections.emptySet();

	/**
	 * Validated by getAuthentication before each serialization into a client call.
	 */
	private UberAuthentication _authentication;

	private GlobalConfig _config;

	/**
	 * Pending node changes since the last revalidation. handleEvent fills these sets, and
	 * internalRevalidate drains each into one client call and clears it.
	 */
	private Set<SceneNode> _createdNodes = new HashSet<>();

	private Set<SceneNode> _updatedNodes = new HashSet<>();

	private Set<SceneNode> _deletedNodes = new HashSet<>();

	private Set<SceneNode> _coloredNodes = new HashSet<>();

	/**
	 * Nodes which should be added to the background (also immutable children).
	 */
	private Set<SceneNode> _backgroundNodes = new HashSet<>();

	/**
	 * true, if {@link #_backgroundNodes} has changed since the last update.
	 */
	private boolean _backgroundChanged;

	/**
	 * Unlike the other sets, each transformed node yields its own transform call rather than one
	 * batched call.
	 */
	private Set<SceneNode> _transformedNodes = new HashSet<>();

	/**
	 * When the selection changes, the colored nodes below each previously selected node are queued
	 * in _coloredNodes. Because internalRevalidate sends setColors after setSelection, their own
	 * colors reach the client after the new selection.
	 */
	private final SelectionListener _selectionListener = new SelectionListener() {
		
		@Override
		public void notifySelectionChanged(SelectionModel model, SelectionEvent event) {
			// Casts each old selection entry to SceneNode; an entry of another type would throw
			// ClassCastException.
			event.getOldSelection().forEach(node -> _coloredNodes.addAll(getColoredNodesInSubtree((SceneNode) node)));
			_hasSelectionChanged = true;
		}
	};

	/**
	 * Create a {@link UberControl}.
	 */
	public UberControl(UberViewerModel viewerModel, UberComponent uberComponent) {
		super(COMMANDS);
		this._viewerModel = viewerModel;
		this._component = uberComponent;
		// The config is fetched once and kept for the control's lifetime; the authentication
		// object gets only the authentication server URL.
		this._config = ApplicationConfig.getInstance().getConfig(GlobalConfig.class);
		this._authentication = new UberAuthentication(_config.getAuthenticationServerURL());
	}

	/**
	 * Attaching registers this control as graph, selection and viewer-model listener, and as
	 * content handler under the control id, so the data URLs built by getDataURL reach
	 * handleContent.
	 */
	@Override
	protected void internalAttach() {
		super.internalAttach();
		addGraphListener();
		addSelectionListener();
		addViewerModelListeners();

		FrameScope frameScope = getFrameScope();
		frameScope.registerContentHandler(getID(), this);
	}

	/**
	 * Seeds _backgroundNodes with every immutable node of the current graph before listening, so
	 * later events only change it incrementally. With no graph nothing is registered;
	 * handleGraphChange calls this again for a new graph.
	 */
	private void addGraphListener() {
		SceneGraph graph = getGraph();
		if (graph != null) {
			_backgroundNodes.clear();
			// Seeding does not set _backgroundChanged; the initial background reaches the client
			// through the init script or the reload state instead.
			_backgroundNodes.addAll(graph.getAllNodes().stream().filter(n -> n.isImmutable()).toList());
			graph.addListener(this);
		}
	}

	private void addSelectionListener() {
		_viewerModel.getSelectionModel().addSelectionListener(_selectionListener);
	}

	private void addViewerModelListeners() {
		_viewerModel.addListener(UberViewerModel.MODE_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.CONTROL_MODE_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.VIEW_RENDER_MODE_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.LAYOUTING_PARAMETER_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.HIDDEN_ELEMENTS_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.FLY_TO_ELEMENTS_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.SCENE_FRAMES_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.FILTER_LAYERS_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.CAMERA_CHANGE, this);
		_viewerModel.addListener(UberViewerModel.GRAPH_CHANGE, this);
	}

	/**
	 * Undoes internalAttach in reverse order; the viewer-model removals also run in reverse of
	 * their registration.
	 */
	@Override
	protected void internalDetach() {
		FrameScope frameScope = getFrameScope();
		frameScope.deregisterContentHandler(this);

		removeViewerModelListeners();
		removeSelectionListener();
		removeGraphListener();

		super.internalDetach();
	}

	/**
	 * Rather than closing the browser widget on an invalidated detach, the connection is handed to
	 * recycleConnection so a later write can take it over.
	 */
	@Override
	protected void detachInvalidated() {
		FrameScope frameScope = getFrameScope();
		recycleConnection(frameScope);

		super.detachInvalidated();
	}

	private void removeViewerModelListeners() {
		_viewerModel.removeListener(UberViewerModel.GRAPH_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.CAMERA_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.FILTER_LAYERS_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.SCENE_FRAMES_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.FLY_TO_ELEMENTS_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.HIDDEN_ELEMENTS_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.LAYOUTING_PARAMETER_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.VIEW_RENDER_MODE_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.CONTROL_MODE_CHANGE, this);
		_viewerModel.removeListener(UberViewerModel.MODE_CHANGE, this);
	}

	private boolean removeSelectionListener() {
		return _viewerModel.getSelectionModel().removeSelectionListener(_selectionListener);
	}

	private void removeGraphListener() {
		SceneGraph graph = getGraph();
		if (graph != null) {
			graph.removeListener(this);
			_backgroundNodes.clear();
		}
	}

	/**
	 * Tells the client to set the widget inactive, then records the session under the widget id
	 * with a five-minute close timer. allocateConnection may take the entry over and cancel the
	 * timer before it fires.
	 */
	private void recycleConnection(FrameScope frameScope) {
		String authentication = getAuthenticationJSON();

		frameScope.addClientAction(createSetWidgetToInactiveAction(_widgetID, authentication));

		ScheduledFuture<?> timer = closeWidgetOnInactivity(5, TimeUnit.MINUTES, _widgetID, authentication);
		getInactiveSessionsById().put(_widgetID, new WidgetSessionInfo(_sessionKey, timer));
	}

	/**
	 * Produces services.uber.setWidgetInactive("<id>",<auth>); the widget id is escaped as a JS
	 * string, while the authentication JSON is inserted raw.
	 */
	private static ClientAction createSetWidgetToInactiveAction(String widgetID, String authentication) {
		return new JSSnipplet(new DynamicText() {
			@Override
			public void append(DisplayContext context, Appendable out) throws IOException {
				out.append("services.uber.setWidgetInactive(");
				TagUtil.writeJsString(out, widgetID);
				out.append(",");
				out.append(authentication);
				out.append(");");
			}
		});
	}

	/**
	 * The task runs on the window's UI executor and looks up the display context current at the
	 * time it runs, not at scheduling time.
	 */
	private static ScheduledFuture<?> closeWidgetOnInactivity(long delay, TimeUnit unit, String widgetID, String authentication) {
		ApplicationWindowScope windowScope = MainLayout.getMainLayout(DefaultDisplayContext.getDisplayContext()).getWindowScope();
		return windowScope.getUIExecutor().schedule(() -> {
			// Removing the entry claims the session: if allocateConnection already took it, remove
			// returns null and no close is sent.
			if (getInactiveSessionsById().remove(widgetID) != null) {
				FrameScope topLevelFrameScope = DefaultDisplayContext.getDisplayContext().getWindowScope().getTopLevelFrameScope();
				topLevelFrameScope.addClientAction(createWidgetCloseAction(widgetID, authentication));
			}
		}, delay, unit);
	}

	/**
	 * The map is obtained from the sub-session through mkMap, so all controls of one sub-session
	 * share the same pool of inactive widgets.
	 */
	private static Map<String, WidgetSessionInfo> getInactiveSessionsById() {
		return ThreadContextManager.getSubSession().mkMap(INACTIVE_SESSIONS_BY_WIDGET_ID);
	}

	private static ClientAction createWidgetCloseAction(String widgetID, String authentication) {
		return new JSSnipplet(new DynamicText() {
			@Override
			public void append(DisplayContext context, Appendable out) throws IOException {
				out.append("services.uber.close(");
				TagUtil.writeJsString(out, widgetID);
				out.append(",");
				out.append(authentication);
				out.append(");");
			}
		});
	}

	/**
	 * Translates scene events into pending change sets. A creation also queues the node's
	 * coloring, and an immutable node joins the background. An update moves a node into or out of
	 * the background by its current immutability. _backgroundChanged only becomes true when add or
	 * remove reports a real change, so repeated updates of an already-background node send
	 * nothing.
	 */
	@Override
	public void handleEvent(SceneEvent<?> event) {
		SceneNode node = (SceneNode) event.getElement();
		if (event instanceof SceneNodeCreateEvent) {
			_createdNodes.add(node);
			_coloredNodes.add(node);
			if (node.isImmutable()) {
				_backgroundChanged |= _backgroundNodes.add(node);
			}
		} else if (event instanceof SceneNodeUpdateEvent) {
			_updatedNodes.add(node);
			if (node.isImmutable()) {
				_backgroundChanged |= _backgroundNodes.add(node);
			} else {
				_backgroundChanged |= _backgroundNodes.remove(node);
			}
		} else if (event instanceof SceneNodeDeleteEvent) {
			// A node created and deleted within one revalidation cycle is dropped from both sets,
			// so the client never hears of it; only nodes the client already knows get a delete.
			if (_createdNodes.contains(node)) {
				_createdNodes.remove(node);
			} else {
				_deletedNodes.add(node);
			}
			// Pending updates, colorings and transforms of a deleted node are discarded, so no
			// call refers to it after its delete.
			_updatedNodes.remove(node);
			_coloredNodes.remove(node);
			_transformedNodes.remove(node);
			_backgroundChanged |= _backgroundNodes.remove(node);
		} else if (event instanceof SceneNodeColorEvent) {
			_coloredNodes.add(node);
		} else if (event instanceof SceneNodeTransformEvent) {
			_transformedNodes.add(node);
		} else {
			// Any other event subtype is rejected, so a new SceneEvent kind needs its own branch
			// here.
			throw new UnsupportedOperationException(
				"Scene event '" + event.getClass().getSimpleName() + "' is not supported.");
		}
	}

	/**
	 * Ignored while detached, since internalAttach registers on whatever graph is current then.
	 * Otherwise pending changes of the old graph are dropped, the new graph is listened to, and a
	 * full reload is queued instead of incremental calls.
	 */
	@Override
	public void handleGraphChange(Object sender, SceneGraph oldGraph, SceneGraph newGraph) {
		if (!isAttached()) {
			return;
		}
		if (oldGraph != null) {
			oldGraph.removeListener(this);
		}
		_createdNodes.clear();
		_updatedNodes.clear();
		_deletedNodes.clear();
		_coloredNodes.clear();
		_transformedNodes.clear();
		_backgroundNodes.clear();
		_backgroundChanged = false;
		addGraphListener();

		addUpdate(createReloadSceneAction());
	}

	/**
	 * The reload arguments, including sceneState, are computed when the snippet is written out,
	 * not when it is queued, so they reflect the model at writing time.
	 */
	private ClientAction createReloadSceneAction() {
		return new JSSnipplet(new DynamicText() {
			@Override
			public void append(DisplayContext context, Appendable out) throws IOException {
				out.append("services.uber.reloadScene(");
				TagUtil.writeJsString(out, _widgetID);
				out.append(",");
				out.append(getAuthenticationJSON());
				out.append(",");
				out.append(JSON.toString(sceneState(context)));
				out.append(");");

			}
		});
	}

	/**
	 * Carries the same data as the positional init arguments in writeInitScript, in the same order
	 * except the two ids and authentication, but as a named map for reloadScene.
	 */
	private Map<String, Object> sceneState(DisplayContext context) {
		GlobalConfig config = getConfig();
		Map<String, Object> state = new LinkedHashMap<>();
		state.put("rootIds", getRootIds());
		// Each reload builds a new connection config, and with it a new session token valid for
		// one hour.
		state.put("connectionConfig", createConnectionConfig(config).toJSONObject());
		state.put("insertConfigById", createSceneInsertConfigs(config));
		state.put("selectedNodeIds", getSelectedNodeIds());
		state.put("backgroundNodeIds", backgroundIds());
		state.put("hiddenNodeIds", getStringIDs(_viewerModel.getHiddenElements()));
		state.put("dataUrl", getDataURL(context));
		state.put("layoutingParameters", getLayoutingParameters());
		state.put("viewRenderMode", UberWidgetUtilities.getJSONViewRenderMode(_viewerModel.getViewRenderMode(), true));
		// Modes travel as enum ordinals, so reordering the Mode or ControlMode constants changes
		// the numbers the client receives.
		state.put("mode", _viewerModel.getMode().ordinal());
		state.put("controlMode", _viewerModel.getControlMode().ordinal());
		state.put("selectionColor", getSelectionColor());
		state.put("layoutColor", getLayoutColor());
		// Only nodes with an explicit color are listed here; setColors during revalidation sends
		// every queued node instead.
		state.put("nodeIdByColor", getNodesIdsByColor(getAllNodes(), node -> node.getColor() != null));
		state.put("frames", sceneFramesJSON());
		state.put("hasDropHandler", hasDropHandler());
		state.put("flyToElements", getStringIDs(_viewerModel.getFlyToElements()));
		state.put("layerDefinitions", _viewerModel.getLayerDefinitions());
		state.put("layeredNodes", UberWidgetUtilities.getIDs(_viewerModel.getLayeredNodes()));
		state.put("activeLayers", _viewerModel.getActiveLayers());
		state.put("camera", _viewerModel.getCameraMatrix());
		return state;
	}

	@Override
	public UberViewerModel getModel() {
		return _viewerModel;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Pending graph changes only count while the model has a graph; without one, the sets and
	 * flags alone do not report updates.
	 */
	@Override
	protected boolean hasUpdates() {
		return super.hasUpdates() || hasGraph() && hasGraphUpdates();
	}

	private boolean hasGraph() {
		return getGraph() != null;
	}

	private boolean hasGraphUpdates() {
		return hasCreatedNodes() || hasUpdatedNodes() || hasDeletedNodes() || hasColoredNodes() ||
			hasTransformedNodes() || _hasSelectionChanged || _hasModeChanged || _backgroundChanged ||
			_hasLayoutingParameterChanged;
	}

	private boolean hasTransformedNodes() {
		return !_transformedNodes.isEmpty();
	}

	private boolean hasCreatedNodes() {
		return !_createdNodes.isEmpty();
	}

	private boolean hasUpdatedNodes() {
		return !_updatedNodes.isEmpty();
	}

	private boolean hasDeletedNodes() {
		return !_deletedNodes.isEmpty();
	}

	private boolean hasColoredNodes() {
		return !_coloredNodes.isEmpty();
	}

	/**
	 * Drops all pending state without sending it. Deleted nodes are still removed from the
	 * selection first, so the selection holds no deleted nodes afterwards.
	 */
	@Override
	protected void reset() {
		super.reset();
		_createdNodes.clear();
		_updatedNodes.clear();
		if (hasDeletedNodes()) {
			_viewerModel.getSelectionModel().removeFromSelection(_deletedNodes);
			_deletedNodes.clear();
		}
		_coloredNodes.clear();
		_transformedNodes.clear();
		_backgroundChanged = false;
		_hasSelectionChanged = false;
		_hasModeChanged = false;
		_hasLayoutingParameterChanged = false;
	}

	/**
	 * Emits the pending changes in this fixed order: transforms, creations, updates, deletions,
	 * background, selection, colors, layouting parameters, mode. Each set or flag is cleared right
	 * after its action is queued.
	 */
	@Override
	protected void internalRevalidate(DisplayContext context, UpdateQueue actions) {
		if (hasTransformedNodes()) {
			_transformedNodes.forEach(node -> actions.add(createNodeTransformationActions(node)));
			_transformedNodes.clear();
		}
		if (hasCreatedNodes()) {
			actions.add(createNodeCreateAction(_createdNodes));
			_createdNodes.clear();
		}
		if (hasUpdatedNodes()) {
			actions.add(createNodeUpdateAction(_updatedNodes));
			_updatedNodes.clear();
		}
		if (hasDeletedNodes()) {
			actions.add(createNodeDeleteAction(_deletedNodes));
			// Deleted nodes leave the selection before the selection step below builds its
			// setSelection call.
			_viewerModel.getSelectionModel().removeFromSelection(_deletedNodes);
			_deletedNodes.clear();
		}
		if (_backgroundChanged) {
			actions.add(uberFunction("setBackground", backgroundIdsJSON()));
			_backgroundChanged = false;
			// The selection is sent again after the background has changed.
			_hasSelectionChanged = true;
		}
		// The current hidden elements travel along with the selected ids in the same setSelection
		// call.
		if (_hasSelectionChanged) {
			actions.add(createSetSelectedNodesAction(getSelectedNodes(), _viewerModel.getHiddenElements()));
			_hasSelectionChanged = false;
		}
		if (hasColoredNodes()) {
			actions.add(createNodeColoringAction(_coloredNodes));
			_coloredNodes.clear();
		}
		if (_hasLayoutingParameterChanged) {
			// When applyLayoutOnExit holds, acceptLayouting is queued before the new layouting
			// parameters.
			if (_viewerModel.applyLayoutOnExit()) {
				actions.add(createAcceptLayoutingAction());
			}
			actions.add(createSetLayoutingParametersAction(getLayoutingParameters()));
			_hasLayoutingParameterChanged = false;
		}
		if (_hasModeChanged) {
			actions.add(createSetModeAction(getModel().getMode()));
			_hasModeChanged = false;
		}
		super.internalRevalidate(context, actions);
	}

	private String backgroundIdsJSON() {
		return JSON.toString(backgroundIds());
	}

	/**
	 * Ids of the background nodes in the iteration order of the HashSet; the order carries no
	 * meaning.
	 */
	private List<Integer> backgroundIds() {
		return _backgroundNodes.stream().map(n -> n.getId()).toList();
	}

	/**
	 * A null frame list from the model is sent as an empty list.
	 */
	private List<Object> sceneFramesJSON() {
		List<SceneFrame> frames = _viewerModel.getAdditionalFrames();
		if (frames == null) {
			return Collections.emptyList();
		}
		return frames.stream().map(SceneFrame::asJSONObject).collect(Collectors.toList());
	}

	/**
	 * Wraps the single id in a list so transform receives an id array like the other id-taking
	 * calls.
	 */
	private ClientAction createNodeTransformationActions(SceneNode node) {
		List<Integer> ids = Collections.singletonList(node.getId());
		Object transformation = node.getTx().asJSONObject();
		return uberFunction("transform", JSON.toString(ids), JSON.toString(transformation));
	}

	/**
	 * Every queued node is included, whether or not it has a color, unlike the init state, which
	 * filters on color.
	 */
	private ClientAction createNodeColoringAction(Set<SceneNode> nodes) {
		return uberFunction("setColors", JSON.toString(getNodesIdsByColor(nodes, x -> true)));
	}

	/**
	 * Groups node ids by color, keyed by the decimal string of colorToLong. For example, nodes 3
	 * and 7 sharing a color whose long value is 255 give {"255": [3, 7]}; string keys fit the JSON
	 * object the client receives.
	 */
	private Map<String, List<Integer>> getNodesIdsByColor(Collection<SceneNode> nodes, Predicate<SceneNode> filter) {
		// Group by color and map to nodeIds.
		Function<SceneNode, String> nodeColorMapping = node -> Long.toString(UberWidgetUtilities.colorToLong(node.getColor()));
		Collector<SceneNode, ?, List<Integer>> nodeIdMapping = Collectors.mapping(SceneNode::getId, Collectors.toList());
		return nodes.stream().filter(filter).collect(Collectors.groupingBy(nodeColorMapping, nodeIdMapping));
	}

	/**
	 * Binds the current widget id and a freshly validated authentication JSON to the call.
	 */
	private ClientAction uberFunction(String function, String... arguments) {
		return createUberCommandCall(function, _widgetID, getAuthenticationJSON(), arguments);
	}

	/**
	 * Produces services.uber.<function>("<widgetID>",<auth>,<arg1>,...); and appends arguments
	 * raw, so callers pass ready JSON or JS literals. For example, function "setMode" with
	 * argument "2" yields services.uber.setMode("<widgetID>",<auth>,2);
	 */
	private static ClientAction createUberCommandCall(String function, String widgetID, String authenticationJSON, String... arguments) {
		return new JSSnipplet(new DynamicText() {
			@Override
			public void append(DisplayContext context, Appendable out) throws IOException {
				out.append(UBER_SERVICES_FUNCTION_REFERENCE + "." + function + "(");
				TagUtil.writeJsString(out, widgetID);
				out.append(",");
				out.append(authenticationJSON);
				for (String argument : arguments) {
					out.append(",");
					out.append(argument);
				}
				out.append(");");
			}
		});
	}

	private ClientAction createSetLayoutingParametersAction(Object layoutingParameters) {
		return uberFunction("setLayoutingParameters", JSON.toString(layoutingParameters));
	}

	private ClientAction createSetModeAction(Mode mode) {
		return uberFunction("setMode", String.valueOf(mode.ordinal()));
	}
	

	/**
	 * Mode changes are only flagged and sent during revalidation; the control-mode and render-mode
	 * handlers below queue their call immediately instead.
	 */
	@Override
	public void handleModeChange(Object sender, Mode oldValue, Mode newValue) {
		_hasModeChanged = true;
	}
	

	@Override
	public void handleControlModeChange(Object sender, ControlMode oldValue, ControlMode newValue) {
		addUpdate(uberFunction("setControlMode", String.valueOf(newValue.ordinal())));
	}
	

	@Override
	public void handleViewRenderModeChange(Object sender, ViewRenderModeConfig oldValue, ViewRenderModeConfig newValue) {
		addUpdate(uberFunction("setRenderViewMode", JSON.toString(UberWidgetUtilities.getJSONViewRenderMode(newValue, true))));
	}

	/**
	 * The Void values carry nothing: the handler only notes a change, and the parameters are read
	 * from the model during revalidation.
	 */
	@Override
	public void handleLayoutingParameterChange(Object sender, Void oldValue, Void newValue) {
		_hasLayoutingParameterChanged = true;
	}

	/**
	 * Creation and update send the same payload: one insert config per attached node, keyed by
	 * node id.
	 */
	private ClientAction createNodeCreateAction(Set<SceneNode> nodes) {
		Map<String, Object> sceneInsertConfigById = getSceneInsertConfigById(getConfig(), nodes);
		return uberFunction("create", JSON.toString(sceneInsertConfigById));
	}

	private ClientAction createNodeUpdateAction(Set<SceneNode> nodes) {
		Map<String, Object> sceneInsertConfigById = getSceneInsertConfigById(getConfig(), nodes);
		return uberFunction("update", JSON.toString(sceneInsertConfigById));
	}

	private ClientAction createNodeDeleteAction(Set<SceneNode> nodes) {
		return uberFunction("delete", JSON.toString(getStringIDs(nodes)));
	}

	private ClientAction createSetSelectedNodesAction(Set<SceneNode> nodes, Set<SceneNode> hiddenNodes) {
		return uberFunction("setSelection", JSON.toString(getStringIDs(nodes)), JSON.toString(getStringIDs(hiddenNodes)));
	}

	private List<String> getStringIDs(Collection<SceneNode> nodes) {
		return UberWidgetUtilities.getStringIDs(nodes);
	}

	/**
	 * Skips detached nodes. Each remaining node gets a load-file token bound to the HMAC of its
	 * serialization, plus its parent id when it has a parent. Collectors.toMap throws
	 * IllegalStateException if two nodes share an id.
	 */
	private Map<String, Object> getSceneInsertConfigById(GlobalConfig config, Collection<SceneNode> nodes) {
		return nodes.stream().filter(SceneNode::isAttached).collect(Collectors.toMap(node -> Integer.toString(node.getId()), node -> {
			SceneInsertConfig sceneInsertConfig = createSceneInsertConfig(config, serializeNode(node));
			SceneNode parent = node.getParent();
			if (parent != null) {
				sceneInsertConfig.setParentId(parent.getId());
			}
			return sceneInsertConfig.toJSONObject();
		}));
	}

	/**
	 * Writes the container div with the init script inside it. Writing also allocates the
	 * connection, so each render picks the widget id and session key anew.
	 */
	@Override
	protected void internalWrite(DisplayContext context, TagWriter out) throws IOException {
		GlobalConfig config = getConfig();

		out.beginBeginTag("div");
		writeControlAttributes(context, out);
		out.endBeginTag();
		// The authentication JSON is computed before writeInitScript runs, so it does not depend
		// on the connection allocated there.
		writeInitScript(context, out, config, getAuthenticationJSON());
		out.endTag("div");
	}

	@Override
	protected void writeControlClassesContent(Appendable out) throws IOException {
		super.writeControlClassesContent(out);
		HTMLUtil.appendCSSClass(out, "tl-uber-widget__container");
	}

	private void writeInitScript(DisplayContext context, TagWriter out, GlobalConfig config, String authentication) throws IOException {
		// Must come first: the widget id and the connection and insert tokens below all read
		// _widgetID or _sessionKey, which allocateConnection sets.
		allocateConnection();
		out.beginScript();
		// The init call runs only after rendering, and its arguments are positional, so their
		// order here defines what the client receives.
		out.append("services.ajax.executeAfterRendering(window, function() {");
		out.append("services.uber.init(");
		out.writeJsString(getID());
		out.append(", ");
		out.writeJsString(_widgetID);
		out.append(", ");
		out.append(JSON.toString(getRootIds()));
		out.append(", ");
		out.append(authentication);
		out.append(", ");
		out.append(createConnectionConfig(config).toJSONString());
		out.append(", ");
		out.append(JSON.toString(createSceneInsertConfigs(config)));
		out.append(", ");
		out.append(JSON.toString(getSelectedNodeIds()));
		out.append(", ");
		out.append(backgroundIdsJSON());
		out.append(", ");
		out.append(JSON.toString(getStringIDs(_viewerModel.getHiddenElements())));
		out.append(", ");
		out.writeJsString(getDataURL(context));
		out.append(", ");
		out.append(JSON.toString(getLayoutingParameters()));
		out.append(", ");
		out.append(JSON.toString(UberWidgetUtilities.getJSONViewRenderMode(_viewerModel.getViewRenderMode(), true)));
		out.append(", ");
		out.append(String.valueOf(_viewerModel.getMode().ordinal()));
		out.append(", ");
		out.append(String.valueOf(_viewerModel.getControlMode().ordinal()));
		out.append(", ");
		// Colors are written as decimal long values, matching the keys produced by
		// getNodesIdsByColor.
		out.append(Long.valueOf(getSelectionColor()).toString());
		out.append(", ");
		out.append(Long.valueOf(getLayoutColor()).toString());
		out.append(", ");
		out.append(JSON.toString(getNodesIdsByColor(getAllNodes(), node -> node.getColor() != null)));
		out.append(", ");
		out.append(JSON.toString(sceneFramesJSON()));
		out.append(", ");
		out.append(JSON.toString(hasDropHandler()));
		out.append(", ");
		out.append(JSON.toString(getStringIDs(_viewerModel.getFlyToElements())));
		out.append(", ");
		out.append(JSON.toString(_viewerModel.getLayerDefinitions()));
		out.append(", ");
		out.append(JSON.toString(UberWidgetUtilities.getIDs(_viewerModel.getLayeredNodes())));
		out.append(", ");
		out.append(JSON.toString(_viewerModel.getActiveLayers()));
		out.append(", ");
		out.append(JSON.toString(_viewerModel.getCameraMatrix()));
		out.append(");");
		HTMLUtil.endScriptAfterRendering(out);
	}

	private boolean hasDropHandler() {
		return getModel().getDropHandler() != null;
	}

	/**
	 * An empty set stands in for a missing graph, so callers need no null check.
	 */
	private Collection<SceneNode> getAllNodes() {
		SceneGraph graph = getGraph();
		if (graph != null) {
			return graph.getAllNodes();
		}
		return Collections.emptySet();
	}

	private List<Integer> getRootIds() {
		SceneGraph graph = getGraph();
		if (graph != null) {
			return UberWidgetUtilities.getIDs(graph.getRoots());
		}
		return Collections.emptyList();
	}

	/**
	 * Reuses the first inactive session in the map's iteration order: it cancels that session's
	 * close timer (interrupting it if running), removes the entry and takes over its widget id and
	 * session key. With none inactive, the widget id is the control id and the key is
	 * "UberSession_" plus a random UUID.
	 */
	private void allocateConnection() {
		Iterator<Map.Entry<String, WidgetSessionInfo>> iterator = getInactiveSessionsById().entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, WidgetSessionInfo> entry = iterator.next();
			WidgetSessionInfo sessionInfo = entry.getValue();
			_widgetID = entry.getKey();
			_sessionKey = sessionInfo.getSessionKey();
			sessionInfo.getTimer().cancel(true);
			iterator.remove();
		} else {
			_widgetID = getID();
			_sessionKey = "UberSession_" + StringServices.randomUUID();
		}
	}

	private String getDataURL(DisplayContext context) {
		// The nanoTime parameter makes each data URL distinct between renders.
		return getFrameScope().getURL(context, this).appendParameter("t", Long.toString(System.nanoTime())).getURL();
	}

	private ConnectionConfig createConnectionConfig(GlobalConfig config) {
		ConnectionConfig connectionConfig = new ConnectionConfig(
			config.getResourceLocators(),
			createServerURL(config)
		);
		// Settings from the global config; the token below is bound to the current _sessionKey.
		connectionConfig.setQualityReduction(config.getQualityReduction());
		connectionConfig.setToken(createSessionToken(config));
		return connectionConfig;
	}

	/**
	 * Strips one trailing slash and appends the request path with the encoded application name.
	 * For example, "base/" and application name "my app" give
	 * "base/request_server?application_name=my+app", since URLEncoder turns a space into a plus
	 * sign.
	 */
	private String createServerURL(GlobalConfig config) {
		String serverURL = config.getServerURL();
		if (serverURL.endsWith("/")) {
			serverURL = serverURL.substring(0, serverURL.length() - 1);
		}
		return serverURL + "/request_server?application_name=" + URLEncoder.encode(config.getApplicationName(), StandardCharsets.UTF_8);
	}

	/**
	 * Session token with subject CreateUserSession, signed HMAC-SHA256 with the application
	 * secret.
	 */
	private String createSessionToken(GlobalConfig config) {
		return createTokenBuilder(config, "CreateUserSession").sign(Algorithm.HMAC256(getApplicationSecret(config)));
	}

	/**
	 * Shared base for both token kinds: issuer is the application name, the token expires one hour
	 * after creation, and its JWT id is the current session key.
	 */
	private JWTCreator.Builder createTokenBuilder(GlobalConfig config, String subject) {
		return JWT.create()
			.withIssuer(config.getApplicationName())
			.withSubject(subject)
			.withExpiresAt(Instant.now().plusSeconds(3600))
			.withJWTId(_sessionKey);
	}

	/**
	 * Without a graph no insert configs are sent; otherwise one config per root node.
	 */
	private Map<String, Object> createSceneInsertConfigs(GlobalConfig config) {
		if (getGraph() == null) {
			return Collections.emptyMap();
		}
		return getSceneInsertConfigById(config, getGraph().getRoots());
	}

	/**
	 * Creates a scene insert config for the uber option.
	 * 
	 * @param scene
	 * 	The serialized scene to insert.
	 * @return {@link SceneInsertConfig}
	 */
	public SceneInsertConfig createSceneInsertConfig(GlobalConfig config, String scene) {
		SceneInsertConfig sceneInsertConfig = new SceneInsertConfig();
		sceneInsertConfig.setToken(createLoadFileToken(config, scene));
		return sceneInsertConfig;
	}

	/**
	 * The file claim is the keyed hash of the serialized scene, and the token is signed with the
	 * same secret, so the token is tied to exactly that scene text.
	 */
	private String createLoadFileToken(GlobalConfig config, String scene) {
		return createLoadFileTokenBuilder(config)
			.withClaim("file", getSceneHash(scene, getApplicationSecret(config)))
			.sign(Algorithm.HMAC256(getApplicationSecret(config)));
	}

	private JWTCreator.Builder createLoadFileTokenBuilder(GlobalConfig config) {
		JWTCreator.Builder builder = createTokenBuilder(config, "LoadFile");
		String resourceLocator = config.getDefaultResourceLocator();
		if (!StringServices.isEmpty(resourceLocator)) {
			builder.withClaim("default_locator", config.getDefaultResourceLocator());
		}
		return builder;
	}

	private String getApplicationSecret(GlobalConfig config) {
		return config.getApplicationSecret();
	}

	/**
	 * HMAC-SHA256 over the UTF-8 bytes of the scene, keyed with the UTF-8 bytes of the secret. The
	 * 32-byte digest becomes 43 characters of URL-safe Base64 without padding. Checked failures
	 * are rethrown as RuntimeException.
	 */
	private String getSceneHash(String scene, String secret) {
		try {
			Mac sha256HMAC = Mac.getInstance("HmacSHA256");
			sha256HMAC.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
			sha256HMAC.update(scene.getBytes("UTF-8"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(sha256HMAC.doFinal());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException exception) {
			throw new RuntimeException("Scene hash could not created.", exception);
		}
	}

	private List<String> getSelectedNodeIds() {
		return getStringIDs(getSelectedNodes());
	}

	private Set<SceneNode> getSelectedNodes() {
		return CollectionUtil.dynamicCastView(SceneNode.class, _viewerModel.getSelectionModel().getSelection());
	}

	private long getSelectionColor() {
		return UberWidgetUtilities.colorToLong(_viewerModel.getNodeColoring().getSelectionColor());
	}

	private long getLayoutColor() {
		return UberWidgetUtilities.colorToLong(_viewerModel.getNodeColoring().getLayoutColor());
	}

	/**
	 * With no graph the served scene is an empty string.
	 */
	private String getScene() {
		SceneGraph graph = getGraph();
		if (graph == null) {
			return "";
		}
		return graph.toString();
	}

	private SceneGraph getGraph() {
		return _viewerModel.getGraph();
	}

	/**
	 * The global uber configuration.
	 */
	public GlobalConfig getConfig() {
		return _config;
	}

	/**
	 * Answers data-URL requests with the whole scene, or with one node when nodeId is given, as
	 * gzip-compressed UTF-8 text. Closing the gzip stream in try-with-resources writes its
	 * trailer.
	 */
	@Override
	public void handleContent(DisplayContext context, String id, URLParser url) throws IOException {
		HttpServletResponse response = context.asResponse();
		HttpServletRequest request = context.asRequest();
		response.setContentType("application/octet-stream");
		response.setCharacterEncoding("utf-8");

		try (GZIPOutputStream gzip = new GZIPOutputStream(response.getOutputStream())) {
			Optional<Integer> nodeId = getNodeIdParameter(request);
			String novString = getNovString(nodeId);

			gzip.write(novString.getBytes(StringServices.CHARSET_UTF_8));
		}
	}

	private Optional<Integer> getNodeIdParameter(HttpServletRequest request) {
		String nodeId = request.getParameter(NODE_ID_PARAM);
		if (nodeId == null) {
			return Optional.empty();
		}
		return Optional.of(Integer.parseInt(nodeId));
	}

	/**
	 * With a node id present, the model must have a graph; the node is looked up by id and
	 * serialized through that graph.
	 */
	private String getNovString(Optional<Integer> nodeId) {
		if (nodeId.isPresent()) {
			SceneGraph graph = _viewerModel.getGraph();
			SceneNode node = graph.getNode(nodeId.get());
			return graph.toString(node);
		}
		return getScene();
	}

	/**
	 * Invoked onDragEnter of uber containers. Creates the dragged subtree and inserts it into the
	 * 3D widget (browser).
	 */
	public void handleDragEnter(Collection<?> objects) {
		// Each drag starts with no dragged objects, so a drop never hands on those of an earlier drag.
		setDraggedObjects(Collections.emptySet());
		if (objects.size() == 1) {
			Object object = CollectionUtilShared.getSingleValueFromCollection(objects);
			if (_component.supportsObject(object)) {
				createAndInsertNode(object);
			}
		} else {
			InfoService.showInfo(Fragments.text("Dragging multiple elements into a scene is not supported."));
		}
	}

	/**
	 * When the component builds a subtree, its root gets an id from the graph's createId before
	 * serialization. The dragged object is recorded only in that case, so a drop after a failed
	 * build finds no dragged objects.
	 */
	private void createAndInsertNode(Object object) {
		SceneNode node = createSubtree(object);
		if (node != null) {
			node.initId(getModel().getGraph().createId());
			setDraggedObjects(Collections.singleton(object));
			createDraggedObjectInScene(node);
		}
	}

	/**
	 * Inserts the given node into the scene displayed in the browser.
	 */
	public void createDraggedObjectInScene(SceneNode node) {
		// The insert config's load-file token is bound to the same serialization that
		// createCreateSceneNodeAction sends.
		SceneInsertConfig insertConfig = createSceneInsertConfig(getConfig(), serializeNode(node));
		addUpdate(createCreateSceneNodeAction(_widgetID, getAuthenticationJSON(), node, insertConfig));
	}

	/**
	 * Produces services.uber.createSceneNode(...) with the insert config's text and the node
	 * serialization escaped as JS strings, and the node id as a plain number.
	 */
	private static ClientAction createCreateSceneNodeAction(String widgetID, String authentication, SceneNode node, SceneInsertConfig insertConfig) {
		return new JSSnipplet(new DynamicText() {
			@Override
			public void append(DisplayContext context, Appendable out) throws IOException {
				out.append("services.uber.createSceneNode(");
				TagUtil.writeJsString(out, widgetID);
				out.append(",");
				out.append(authentication);
				out.append(",");
				TagUtil.writeJsString(out, insertConfig.toString());
				out.append(",");
				out.append(String.valueOf(node.getId()));
				out.append(",");
				TagUtil.writeJsString(out, serializeNode(node));
				out.append(");");
			}
		});
	}

	/**
	 * Creates subtree which will be dragged into the scene view.
	 */
	public SceneNode createSubtree(Object draggedObject) {
		return _component.createSubtree(draggedObject);
	}

	/**
	 * Removes scene placeholders of ongoing nodes created via
	 * {@link #createDraggedObjectInScene(SceneNode)}.
	 */
	public void removeScenePlaceholders() {
		// Queues removePlaceholders with no arguments beyond widget id and authentication.
		addUpdate(uberFunction("removePlaceholders"));
	}

	/**
	 * The dragged objects.
	 */
	public void setDraggedObjects(Collection<Object> objects) {
		_draggedObjects = new HashSet<>(objects);
	}

	/**
	 * All dragged objects.
	 */
	public Set<Object> getDraggedObjects() {
		return _draggedObjects;
	}

	/**
	 * Each call validates the authentication before serializing it, so every queued action carries
	 * a current value.
	 */
	private String getAuthenticationJSON() {
		return JSON.toString(getAuthentication());
	}

	private UberAuthentication getAuthentication() {
		_authentication.validate();
		return _authentication;
	}

	@Override
	public void handleHiddenElementsChange(Object sender, Set<SceneNode> oldValue, Set<SceneNode> newValue) {
		showNodes(CollectionUtilShared.difference(oldValue, newValue));
		hideNodes(CollectionUtilShared.difference(newValue, oldValue));
		_hasSelectionChanged = true;
		// Selection contains nodes which has been filtered and needs to be removed.
	}

	private void showNodes(Set<SceneNode> nodes) {
		addUpdate(createUberChangedVisibilityCommand(nodes, Boolean.TRUE));
	}

	private void hideNodes(Set<SceneNode> nodes) {
		addUpdate(createUberChangedVisibilityCommand(nodes, Boolean.FALSE));
	}

	private ClientAction createUberChangedVisibilityCommand(Set<SceneNode> nodes, Boolean isVisible) {
		String nodeIds = JSON.toString(getStringIDs(nodes));
		return uberFunction("setVisibility", nodeIds, isVisible.toString());
	}

	/**
	 * An empty set of new targets sends nothing, so clearing the fly-to elements leaves the
	 * client's view untouched.
	 */
	@Override
	public void handleFlyToElementsChange(Object sender, Set<SceneNode> oldNodes, Set<SceneNode> newNodes) {
		if (newNodes.isEmpty()) {
			return;
		}
		addUpdate(uberFunction("viewFlyTo", JSON.toString(getStringIDs(newNodes))));
	}

	/**
	 * Collects the colored nodes in the subtree of the given root.
	 */
	private Set<SceneNode> getColoredNodesInSubtree(SceneNode root) {
		ColoredNodesCollector collector = new ColoredNodesCollector();
		root.accept(collector);
		return collector.getColoredNodes();
	}

	private Object getLayoutingParameters() {
		return UberWidgetUtilities.getLayoutingParametersJSONObject(getModel());
	}

	/**
	 * A null list is sent as an empty frame list.
	 */
	@Override
	public void handleSceneFramesChange(Object sender, List<SceneFrame> oldValue, List<SceneFrame> newValue) {
		List<Object> framesJSON = newValue != null ? newValue.stream().map(SceneFrame::asJSONObject).collect(Collectors.toList())
			: Collections.emptyList();
		addUpdate(uberFunction("setSceneFrames", JSON.toString(framesJSON)));
	}

	@Deprecated
	private String getFramesJSON(List<SceneFrame> frames) {
		return JSON.toString(frames.stream().map(SceneFrame::asJSONObject).collect(Collectors.toList()));
	}

	/**
	 * Overwrites current settings for step sizes with the given ones.
	 */
	public void applyLayoutingStepSizes(Integer translationStepSize, Integer rotationStepSize) {
		_component.setTranslationStepSize(translationStepSize);
		_component.setRotationStepSize(rotationStepSize);
	}

	/**
	 * Tries to switch the component to layout mode.
	 */
	public void updateLayoutingParameters() {
		// Delegates to the component, which decides whether the switch to layout mode happens.
		_component.trySwitchToLayoutMode();
	}

	/**
	 * Sends the model's current active layers; newLayers itself is not read.
	 */
	@Override
	public void handleLayersFilterChange(Object sender, List<String> oldLayers, List<String> newLayers) {
		addUpdate(uberFunction("setActiveLayers", JSON.toString(_viewerModel.getActiveLayers())));
	}

	@Override
	public void handleCameraChange(Object sender, List<Double> oldValue, List<Double> newValue) {
		// Sends the new camera matrix as a JSON array of doubles.
		addUpdate(uberFunction("setCamera", JSON.toString(newValue)));
	}

	private ClientAction createAcceptLayoutingAction() {
		return uberFunction("acceptLayouting");
	}

	/**
	 * A node without a graph is serialized through its own toString; otherwise its graph produces
	 * the text.
	 */
	private static String serializeNode(SceneNode node) {
		SceneGraph graph = node.getGraph();
		if (graph == null) {
			return node.toString();
		} else {
			return graph.toString(node);
		}
	}
}
