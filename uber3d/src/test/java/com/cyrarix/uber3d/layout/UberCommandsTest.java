/*
 * Exercises an UberComponent over an item model of assembly asm, with parts a and b, plus the root
 * c. Each test opens a component through TestHost, then drives it with client commands via run()
 * or with component setters. It checks both the viewer model and the JavaScript returned by
 * revalidation, where call() builds the exact service call strings expected. Handler records
 * transform and drop callbacks in the static CALLS list, which each open clears. Personal settings
 * live in the host's personal configuration, so a component reopened in the same test reads them
 * back.
 */
package com.cyrarix.uber3d.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.json.JSON;
import com.cyrarix.event.infoservice.InfoService;
import com.cyrarix.knowledge.wrap.person.PersonalConfiguration;
import com.cyrarix.layout.form.control.DropDownControl;
import com.cyrarix.layout.form.model.SelectField;
import com.cyrarix.layout.toolbar.ToolBar;
import com.cyrarix.model.search.expr.config.dom.Expr;
import com.cyrarix.uber3d.layout.TestHost.Item;
import com.cyrarix.uber3d.layout.ViewRenderModeConfig.RenderMode;
import com.cyrarix.uber3d.layout.settings.GizmoSize;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.DefaultUberViewerModel;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.UberViewerModel;
import com.cyrarix.util.error.TopLogicException;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The widget's commands, layout mode, drag and drop and personal settings, run as the host runs them. */
class UberCommandsTest {

	/**
	 * Callbacks in the order they arrive, each as a list of kind, objects and transformation.
	 */
	static final List<Object> CALLS = new ArrayList<>();

	/** Records what it is handed; a transformation is applied to the items. */
	public static class Handler implements TransformHandler, SceneDropHandler {
		@Override
		public void handleTransformation(Collection<?> objects, Transformation tx) {
			CALLS.add(List.of("tx", objects, tx));
			// Applying the transformation to the items lets later expressions and assertions see
			// the new tx.
			objects.forEach(item -> ((Item) item).tx = tx);
		}

		@Override
		public void handleDrop(Collection<?> objects, Transformation tx) {
			CALLS.add(List.of("drop", objects, tx));
		}
	}

	/** Names {@link Handler}. */
	public interface HandlerConfig extends PolymorphicConfiguration<Handler> {
		@Override
		default Class<? extends Handler> getImplementationClass() {
			return Handler.class;
		}
	}

	final TestHost host = new TestHost();

	/**
	 * c is a separate root item, not a part of asm.
	 */
	final Item a = new Item("a"), b = new Item("b"), asm = new Item("asm", a, b), c = new Item("c");

	UberComponent component;

	UberControl control;

	String html;

	UberComponent open(Map<String, ?> settings, Object model) throws Exception {
		// Clearing first means CALLS holds only callbacks from this component.
		CALLS.clear();
		component = host.component(settings, model);
		control = (UberControl) component.getControl();
		// Writing the control gives the initial HTML and happens before any revalidation.
		html = host.write(control);
		return component;
	}

	UberComponent open(Map<String, ?> settings) throws Exception {
		return open(settings, List.of(asm, c));
	}

	static HandlerConfig handler() {
		return TypedConfiguration.newConfigItem(HandlerConfig.class);
	}

	UberViewerModel model() {
		return component.getViewerModel();
	}

	SceneNode node(Object item) {
		// The first node of the item; an item placed in the scene more than once has several.
		return model().getGraph().getNodes(item).get(0);
	}

	void select(Object... items) throws Exception {
		// Set.of rejects duplicates and null, so each item may be passed only once.
		component.setSelected(Set.of(items));
		host.revalidate(component);
	}

	String run(String command, Object... args) throws Exception {
		Map<String, Object> arguments = new HashMap<>();
		// args alternate name and value, so run("modeChanged", "mode", 1) passes {mode=1}. An odd
		// count fails on the missing value.
		for (int i = 0; i < args.length; i += 2) {
			arguments.put((String) args[i], args[i + 1]);
		}
		control.executeCommand(host.context, command, arguments);
		return host.revalidate(component);
	}

	String call(String function, String args) {
		// For example, call("setMode", "1") gives services.uber.setMode("<id>",<authentication
		// JSON>,1); with the authentication server URL that TestHost configures.
		return "services.uber." + function + "(\"" + control.getID() + "\","
			+ JSON.toString(new UberAuthentication("http://localhost:8091/auth")) + (args.isEmpty() ? "" : "," + args) + ");";
	}

	static Transformation tx(double x) {
		// Identity except for the fourth number. The expected values below use it so that tx(5)
		// placed under asm at tx(10) gives tx(15).
		return new Transformation(1, 0, 0, x, 0, 1, 0, 0, 0, 0, 1, 0);
	}

	static ViewRenderModeConfig wireframe() {
		ViewRenderModeConfig mode = TypedConfiguration.newConfigItem(ViewRenderModeConfig.class);
		TypedConfiguration.update(mode, "renderMode", RenderMode.WIREFRAME);
		return mode;
	}

	static PersonalConfiguration personal() {
		return PersonalConfiguration.getPersonalConfiguration();
	}

	List<Transformation> systems() {
		// Layout mode is switched on first, so the coordinate systems of the current selection are
		// computed.
		component.setLayoutMode(true);
		return model().getCoordinateSystems().stream().map(p -> p.getCoordinateSystem().getTransformation()).toList();
	}

	@Test
	void setSelectionSelectsNodesAndTheirObjects() throws Exception {
		open(Map.of());
		// Ids are given both as a string and as a number, along with an unknown 99; only a and c
		// end up selected.
		run("setSelection", "ids", List.of(String.valueOf(node(a).getId()), node(c).getId(), 99));
		assertEquals(Set.of(node(a), node(c)), model().getSelectionModel().getSelection());
		assertEquals(Set.of(a, c), component.getSelected());
	}

	@Test
	void cameraChangedIsStoredWithoutEchoAndCancelsFlyTo() throws Exception {
		open(Map.of());
		model().setFlyToElements(Set.of(node(a)));
		String js = run("cameraChanged", "camera", List.of(1, 2.5));
		// The integer 1 comes back as 1.0, so camera values are stored as doubles.
		assertEquals(List.of(1.0, 2.5), model().getCameraMatrix());
		assertTrue(model().getFlyToElements().isEmpty());
		// A camera the client reported is not sent back, but a later change on the model side is,
		// as the next lines show.
		assertFalse(js.contains("setCamera"), js);
		model().setCameraMatrix(List.of(3.0));
		assertTrue(host.revalidate(component).contains(call("setCamera", "[3.0]")));
	}

	@Test
	void modeChangedEntersLayoutOrSetsModeAndSendsOnlyChanges() throws Exception {
		open(Map.of());
		select(a);
		String js = run("modeChanged", "mode", 1);
		// Mode 1 enters layout mode with the selected a as the object to transform.
		assertTrue(js.contains("\"objectsToTransform\":[" + node(a).getId() + "]") && js.contains(call("setMode", "1")), js);
		assertEquals(Mode.LAYOUT, model().getMode());
		// Repeating the same mode sends no setMode.
		assertFalse(run("modeChanged", "mode", 1).contains("setMode"));
		assertTrue(run("modeChanged", "mode", 0).contains(call("setMode", "0")));
		assertEquals(Mode.VIEW, model().getMode());
	}

	@Test
	void layoutChangeTransformsObjectsThenRecomputesOrExits() throws Exception {
		// The working frame is computed from the tx of the first item passed, so it follows the
		// handler's change to a.
		open(Map.of("transformHandler", handler(), "workingFrame", (Expr) args -> ((Item) ((List<?>) args[1]).get(0)).tx));
		select(a);
		component.setLayoutMode(true);
		host.revalidate(component);
		// The step sizes sent with the change are stored as personal settings.
		String js = run("layoutChange", "tx", tx(3).asJSONObject(), "translationStepSize", 5, "rotationStepSize", 15);
		assertEquals(List.of(List.of("tx", List.of(a), tx(3))), CALLS);
		assertEquals(Mode.LAYOUT, model().getMode());
		assertEquals(tx(3), model().getWorkingFrame());
		assertTrue(js.contains("setLayoutingParameters(") && !js.contains("setMode"), js);
		assertEquals(List.of(5, 15), List.of(component.getPersonalTranslationStepSize(), component.getPersonalRotationStepSize()));
		assertEquals(15, model().getRotationStepSize());

		// A second component, whose configuration ends layout mode after a transformation.
		open(Map.of("transformHandler", handler(), "exitLayoutModeOnTransformation", true));
		select(b);
		component.setLayoutMode(true);
		host.revalidate(component);
		assertTrue(run("layoutChange", "tx", tx(4).asJSONObject()).contains(call("setMode", "0")));
		assertEquals(tx(4), b.tx);
	}

	@Test
	void layoutModeSendsParametersOfTheSelection() throws Exception {
		// Set before opening, so asm's node carries tx(10).
		asm.tx = tx(10);
		open(Map.of("applyLayoutOnExit", true, "snapRadius", 2.5,
			"localCoordinateSystems", (Expr) args -> List.of(tx(1)),
			"workingFrame", (Expr) args -> tx(2),
			"objectsToTransform", (Expr) args -> List.of(asm),
			"connectors", (Expr) args -> List.of(tx(3), Map.of("obj", c, "tx", tx(4)), Map.of("base", b, "tx", tx(5)))));
		component.setUserCoordinateSystems(Map.of(c, List.of(() -> new CoordinateSystem(tx(6)))));
		component.setGizmoSize(GizmoSize.LARGE);
		component.setTranslationStepSize(3);
		select(a);
		component.setLayoutMode(true);
		String js = host.revalidate(component);
		// User coordinate systems come before the configured local ones.
		assertEquals(List.of(tx(6), tx(1)), systems());
		assertEquals(tx(2), model().getWorkingFrame());
		assertEquals(List.of(asm), model().getObjectsToTransform());
		// LARGE gives a gizmo size of 150, and SMALL gives 50 further below.
		assertEquals(List.of(150, 3, 2.5), List.of(model().getGizmoSize(), model().getTranslationStepSize(), model().getSnapRadius()));
		assertNull(model().getSnapHighlightRadius());
		// A bare transformation has no business object, a map with obj keeps that object, and a
		// map with base b is taken relative to b's node under asm at tx(10), so tx(5) becomes
		// tx(15).
		assertEquals(List.of(Arrays.asList(null, tx(3)), List.of(c, tx(4)), List.of(b, tx(15))), model().getTargetConnectors()
			.stream().map(x -> Arrays.asList(x.getBusinessObject(), x.getTransformation())).toList());
		int accept = js.indexOf(call("acceptLayouting", "")), parameters = js.indexOf("setLayoutingParameters(");
		// Accepting the previous layout is sent before the new parameters, and both before
		// switching the client to mode 1.
		assertTrue(accept >= 0 && accept < parameters && parameters < js.indexOf(call("setMode", "1")), js);
		// No rotation step size was set, so it is sent as null.
		assertTrue(js.contains("\"gizmoSize\":150,\"translationStepSize\":3,\"rotationStepSize\":null"), js);
	}

	@Test
	void connectorBaseNeedsExactlyOneNode() throws Exception {
		// An array, so the expression sees the base being replaced later in this test.
		Object[] base = { c };
		// c is listed twice as a root, so it has two nodes and the base cannot be resolved to one.
		open(Map.of("connectors", (Expr) args -> Map.of("base", base[0])), List.of(asm, c, c));
		select(a);
		assertTrue(assertThrows(IllegalArgumentException.class, () -> component.setLayoutMode(true)).getMessage().contains("Ambiguous"));
		base[0] = new Item("x");
		// An item that is not in the scene has no node to resolve.
		assertTrue(assertThrows(IllegalArgumentException.class, () -> component.setLayoutMode(true)).getMessage().contains("No scene"));
	}

	@Test
	void layoutModeFallsBackToViewAndEndsWhenInvisible() throws Exception {
		// Transformation is allowed only when the selection does not contain c.
		open(Map.of("canTransform", (Expr) args -> !((Collection<?>) args[1]).contains(c)));
		component.setLayoutMode(true);
		select(a);
		assertEquals(Mode.LAYOUT, model().getMode());
		select(c);
		// Selecting c falls back to view mode, and so does an empty selection.
		assertEquals(Mode.VIEW, model().getMode());
		select(a);
		select();
		assertEquals(Mode.VIEW, model().getMode());
		select(a);
		// Hiding the component ends layout mode entirely, not just the client mode.
		component.setVisible(false);
		assertFalse(component.inLayoutMode());
		assertEquals(Mode.VIEW, model().getMode());
	}

	@Test
	void userCoordinateSystemsAreSetAddedRemovedAndReset() throws Exception {
		open(Map.of("localCoordinateSystems", (Expr) args -> tx(1)));
		select(a);
		component.setUserCoordinateSystems(Map.of(a, List.of(() -> new CoordinateSystem(tx(2)))));
		component.addUserCoordinateSystems(Map.of(b, List.of(() -> new CoordinateSystem(tx(3)))));
		// Set systems come first, then added ones, then the local system from the configuration.
		assertEquals(List.of(tx(2), tx(3), tx(1)), systems());
		// Returns true because a had user systems to remove.
		assertTrue(component.removeUserCoordinateSystemsFor(List.of(a)));
		assertEquals(List.of(tx(3), tx(1)), systems());
		component.resetUserCoordinateSystems();
		assertEquals(List.of(tx(1)), systems());
	}

	@Test
	void dragEnterInsertsOneSubtreeAndDropGoesToTheHandler() throws Exception {
		open(Map.of("dropHandler", handler()));
		Item d = new Item("d", new Item("p"));
		String js = run("dragEnter", "objects", List.of(d));
		// Captures the new node's id and the serialized subtree of d, which must contain the
		// escaped name of its part p.
		Matcher m = Pattern.compile("createSceneNode\\(\"c\\d+\",\\{[^}]*\\},\"\\{\\\\\"token\\\\\":\\\\\"[\\w.-]+\\\\\"\\}\",(\\d+),\"(.*)\"\\);").matcher(js);
		assertTrue(m.find(), js);
		int id = Integer.parseInt(m.group(1));
		// The positive id is not in the graph, so the inserted node exists only on the client.
		assertTrue(id > 0 && model().getGraph().getNode(id) == null, js);
		assertTrue(m.group(2).contains("\\\"p\\\""), js);
		js = run("sceneDrop", "tx", tx(7).asJSONObject());
		// Dropping removes the client-side placeholders and hands d to the drop handler with
		// tx(7).
		assertTrue(js.contains(call("removePlaceholders", "")), js);
		int messages = InfoService.getMessages().size();
		run("dragEnter", "objects", List.of(d));
		assertFalse(run("dragEnter", "objects", List.of(a, c)).contains("createSceneNode"));
		// Together the two drag-enters add exactly one info message, and the one with items
		// already in the scene creates no node.
		assertEquals(messages + 1, InfoService.getMessages().size());
		run("sceneDrop", "tx", tx(8).asJSONObject());
		// The second drop reaches the handler with an empty set.
		assertEquals(List.of(List.of("drop", Set.of(d), tx(7)), List.of("drop", Set.of(), tx(8))), CALLS);
	}

	@Test
	void controlModeIsStoredSentAndFollowedByTheToolbarDropDown() throws Exception {
		open(Map.of());
		component.setToolBar(new ToolBar());
		// The first view of the toolbar's "uber" group is the control mode drop-down.
		DropDownControl dropDown = (DropDownControl) component.getToolBar().defineGroup("uber").getViews().get(0);
		host.write(dropDown);
		SelectField field = dropDown.getModel();
		assertEquals(Set.of(ControlMode.DEFAULT), field.getValue());
		component.setControlMode(ControlMode.ROTATE);
		// ROTATE is stored as 2, and TRANSLATE is sent as 1 below.
		assertEquals(2, personal().getJSONValue(DefaultUberViewerModel.CONTROL_MODE_CONFIG_KEY));
		assertEquals(Set.of(ControlMode.ROTATE), field.getValue());
		assertTrue(host.revalidate(component).contains(call("setControlMode", "2")));
		// Changing the drop-down sets the model's control mode, so the two follow each other both
		// ways.
		field.setValue(Set.of(ControlMode.TRANSLATE));
		assertEquals(ControlMode.TRANSLATE, model().getControlMode());
		assertTrue(host.revalidate(component).contains(call("setControlMode", "1")));
	}

	@Test
	void renderModeIsStoredAsTextAndReadBack() throws Exception {
		open(Map.of());
		component.setViewRenderMode(wireframe());
		String key = component.getViewRenderModeConfigKey();
		// The render mode is stored as text, which a newly opened component reads back as
		// WIREFRAME.
		assertInstanceOf(String.class, personal().getJSONValue(key));
		assertTrue(host.revalidate(component).contains(call("setRenderViewMode", "1")));
		assertEquals(RenderMode.WIREFRAME, open(Map.of()).getViewerModel().getViewRenderMode().getRenderMode());
		// Text that is not a valid render mode makes opening fail with the parse error key.
		personal().setJSONValue(key, "bad");
		assertEquals(I18NConstants.PARSE_PERSONAL_RENDER_MODE_ERROR__VALUE.fill("bad"),
			assertThrows(TopLogicException.class, () -> open(Map.of())).getErrorKey());
	}

	@Test
	void originFrameGizmoSizeAndDeletionOfSettings() throws Exception {
		open(Map.of());
		component.setShowOrigin(true);
		component.setGizmoSize(GizmoSize.SMALL);
		component.setViewRenderMode(wireframe());
		// The origin is sent as one scene frame with the identity transformation.
		String origin = "[{\"tx\":" + JSON.toString(Transformation.identity().asJSONObject()) + "}]";
		assertTrue(host.revalidate(component).contains(call("setSceneFrames", origin)));
		assertEquals(50, model().getGizmoSize());
		open(Map.of("originAxisLength", 7));
		// The configured origin axis length is already in the initial HTML.
		assertTrue(html.contains("\"axisLength\":7"), html);
		component.deletePersonalViewerSettings();
		String js = host.revalidate(component);
		// Deleting the personal settings removes the origin frame, returns the render mode to 0
		// and sets the gizmo size back to DYNAMIC.
		assertTrue(js.contains(call("setSceneFrames", "[]")) && js.contains(call("setRenderViewMode", "0")), js);
		assertFalse(component.showOrigin());
		assertEquals(GizmoSize.DYNAMIC, component.getPersonalGizmoSize());
	}
}
