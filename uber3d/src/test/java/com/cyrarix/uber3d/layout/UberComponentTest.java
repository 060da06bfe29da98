/*
 * Drives the viewer component through the test host as a page would: it builds the component over
 * items a (holding b) and c, renders its control to HTML, then revalidates to collect the
 * JavaScript calls each change produces. The helpers share comp and ctl, which each show or write
 * replaces, so js, call and node need a prior write. Tokens found in the output are verified as
 * HMAC-signed JWTs, and file claims are recomputed with the same key to compare.
 */
package com.cyrarix.uber3d.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.cyrarix.basic.config.ApplicationConfig;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.thread.ThreadContextManager;
import com.cyrarix.knowledge.service.KnowledgeBase.Change;
import com.cyrarix.layout.ScriptFunction1;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.model.search.expr.config.dom.Expr;
import com.cyrarix.uber3d.layout.TestHost.Item;
import com.cyrarix.uber3d.layout.UberControl.GlobalConfig;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.PartNode;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.UberViewerModel;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The viewer component's jobs, run as the host runs them. */
class UberComponentTest {

	/**
	 * Auth settings passed as the second argument of init and of every services.uber call, so
	 * expected call strings embed it verbatim.
	 */
	static final String AUTH = "{\"authenticationServerURL\":\"http://localhost:8091/auth\"}";

	final TestHost host = new TestHost();

	/**
	 * b is declared first so it can be a's part; the assertions rely on the scene ids a 1, b 2, c
	 * 3, with roots [1,3].
	 */
	final Item b = new Item("b"), a = new Item("a", b), c = new Item("c");

	UberComponent comp;

	AbstractControl ctl;

	@Test
	void showsModel() throws Exception {
		// The default locator is shared configuration, so the finally block resets it to keep
		// other tests unaffected.
		GlobalConfig global = ApplicationConfig.getInstance().getConfig(GlobalConfig.class);
		TypedConfiguration.update(global, GlobalConfig.DEFAULT_RESOURCE_LOCATOR, "models");
		b.color = Color.RED;
		c.immutable = true;
		String html;
		try {
			comp = host.component(Map.of(), List.of(a, c));
			comp.setSelected(Set.of(b));
			comp.validateModel(host.context);
			comp.setHiddenElements(Set.of(c));
			comp.validateModel(host.context);
			node(c).setLayer(true);
			html = write();
		} finally {
			TypedConfiguration.update(global, GlobalConfig.DEFAULT_RESOURCE_LOCATOR, null);
		}
		String id = ctl.getID();
		// init receives the control id twice, then the root ids [1,3], the auth settings, and
		// connection settings ending in the session token.
		assertTrue(html.startsWith("<div id=\"" + id + "\" class=\"tl-uber-widget__container\"><script"), html);
		assertTrue(html.contains("services.uber.init(\"" + id + "\", \"" + id + "\", [1,3], " + AUTH
			+ ", {\"resourceLocators\":[],\"serverUrl\":\"http://localhost:8090/request_server?application_name=my+app\","
			+ "\"qualityReduction\":1.0,\"token\":\""), html);
		// The first token in the page is the session token, and the per-file load tokens share its
		// id.
		DecodedJWT session = jwt(tokens(html).get(0));
		assertEquals("CreateUserSession", session.getSubject());
		assertTrue(session.getId().startsWith("UberSession_"));
		long expiry = session.getExpiresAtAsInstant().getEpochSecond() - Instant.now().getEpochSecond();
		// The token expires one hour after signing; the ten-second window covers time spent
		// between rendering and this check.
		assertTrue(expiry > 3590 && expiry <= 3600, "" + expiry);
		// Root 1 (a) has its own load token, whose file claim is the HMAC of a's serialized
		// subtree.
		DecodedJWT load = jwt(find(html, "\"1\":\\{\"token\":\"([^\"]+)\"\\}"));
		assertEquals("LoadFile", load.getSubject());
		assertEquals(session.getId(), load.getId());
		assertEquals(hmac(model().getGraph().toString(node(a))), load.getClaim("file").asString());
		assertEquals("models", load.getClaim("default_locator").asString());
		assertTrue(html.contains("}}, [\"2\"], [3], [\"3\"], \"content/" + id + "?t\\u003d"), html);
		// The colour map groups node ids by RGB int: Color.RED is 16711680, so b's id 2 is listed
		// under it.
		assertTrue(html.contains("\"defaultControlDisabled\":false}, 0, 0, 0, -1, -1, {\"16711680\":[2]}, [], false, [], {}, [3], null, []);"), html);
	}

	@Test
	void servesSceneData() throws Exception {
		show(List.of(a, c));
		// A null id serves the whole graph; id 1 serves only a's subtree, so b is included but c
		// is not.
		String scene = host.content(ctl, null);
		assertEquals(comp.getViewerModel().getGraph().toString(), scene);
		assertTrue(scene.contains("\"name\":\"c\""), scene);
		String part = host.content(ctl, 1);
		assertTrue(part.contains("\"name\":\"a\"") && part.contains("\"name\":\"b\"")
			&& !part.contains("\"name\":\"c\""), part);
		// With no model the content is an empty string.
		show(null);
		assertEquals("", host.content(ctl, null));
	}

	@Test
	void selectsBothWays() throws Exception {
		show(List.of(a, c));
		comp.setSelected(Set.of(b));
		assertTrue(js().contains(call("setSelection", "[\"2\"],[]")));
		assertEquals(Set.of(node(b)), model().getSelectionModel().getSelection());
		// A scene node with no item: selecting it in the viewer adds nothing to getSelected, so
		// only a and c come back.
		SceneNode bare = new PartNode();
		((AssemblyNode) node(a)).addComponent(bare);
		model().getSelectionModel().setSelection(Set.of(bare, node(c)));
		comp.validateModel(host.context);
		assertEquals(Set.of(a, c), Set.copyOf((Collection<?>) comp.getSelected()));
		comp.setSelected(Set.of(b));
		comp.setHiddenElements(Set.of(c));
		String js = js();
		// The second setSelection list holds c's id once c is hidden, as followsChannels shows
		// too.
		assertTrue(js.contains(call("setSelection", "[\"2\"],[\"3\"]")) && js.contains(call("setVisibility", "[\"3\"],false")), js);
		assertEquals(Set.of(b), Set.copyOf((Collection<?>) comp.getSelected()));
	}

	@Test
	void followsChannels() throws Exception {
		ScriptFunction1<?, ?> layers = TypedConfiguration.newConfigItem(ScriptFunction1.class);
		// The layer function maps the model list to {all: item names}, or to an empty map when no
		// list is passed.
		TypedConfiguration.update(layers, "expr", (Expr) args -> args[0] == null ? Map.of() : Map.of("all", ((List<?>) args[0]).stream().map(String::valueOf).toList()));
		show(Map.of("layerDefinitions", layers), List.of(a, c));
		assertEquals(Map.of("all", List.of("a", "c")), model().getLayerDefinitions());
		comp.setHiddenElements(Set.of(c));
		String js = js();
		assertTrue(js.contains(call("setVisibility", "[\"3\"],false")) && js.contains(call("setSelection", "[],[\"3\"]")), js);
		comp.setHiddenElements(Set.of());
		assertTrue(js().contains(call("setVisibility", "[\"3\"],true")));
		comp.setFlyToElements(Set.of(b));
		js = js();
		// Splitting with limit -1 keeps trailing empties, so pieces minus one counts occurrences;
		// fly-to is sent once, then the channel is cleared and the next revalidate sends none.
		assertEquals(1, js.split("viewFlyTo", -1).length - 1, js);
		assertTrue(js.contains(call("viewFlyTo", "[\"2\"]")), js);
		assertTrue(comp.getFlyToElements().isEmpty());
		assertFalse(js().contains("viewFlyTo"));
		comp.setActiveLayers(List.of("all"));
		assertTrue(js().contains(call("setActiveLayers", "[\"all\"]")));
		assertFalse(model().applyLayoutOnExit());
		comp.applyLayoutOnExitChannel().set(true);
		assertTrue(model().applyLayoutOnExit());
		// Replacing the model keeps only the hidden elements still present, so c drops out and b
		// stays.
		comp.setHiddenElements(Set.of(b, c));
		comp.setModel(List.of(a));
		comp.validateModel(host.context);
		assertEquals(Set.of(b), Set.copyOf(comp.getHiddenElements()));
		assertEquals(Set.of(node(b)), model().getHiddenElements());
		// Clearing the model reloads the scene and empties the hidden elements.
		comp.setModel(null);
		assertTrue(js().contains("reloadScene("));
		assertEquals(List.of(), List.copyOf(comp.getHiddenElements()));
	}

	@Test
	void reportsModelChanges() throws Exception {
		show(List.of(a, c));
		comp.setSelected(Set.of(c));
		// Flushes the selection call so later output holds only the effects of the fired changes.
		js();
		// Translation of 5 along x in the fourth column; resetting tx to null later sends identity
		// and drops the tx property.
		b.tx = new Transformation(1, 0, 0, 5, 0, 1, 0, 0, 0, 0, 1, 0);
		host.fire(Change.UPDATED, b);
		assertTrue(js().contains(call("transform", "[2],[1.0,0.0,0.0,5.0,0.0,1.0,0.0,0.0,0.0,0.0,1.0,0.0]")));
		b.tx = null;
		host.fire(Change.UPDATED, b);
		assertTrue(js().contains(call("transform", "[2],[1.0,0.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,0.0,1.0,0.0]")));
		assertFalse(node(b).toString().contains("tx"));
		Item d = new Item("d");
		// Replacing b with d creates node 4 under parent 1 and deletes node 2; no default locator
		// is configured here, so that claim is absent.
		a.parts.set(0, d);
		host.fire(Change.UPDATED, a);
		String js = js();
		assertTrue(jwt(find(js, "create\\(.*\\{\"4\":\\{\"token\":\"([^\"]+)\",\"parentId\":1\\}\\}\\);"))
			.getClaim("default_locator").isMissing(), js);
		assertTrue(js.contains(call("delete", "[\"2\"]")), js);
		// Changing c recreates it as node 5, and the selection, background and colour calls follow
		// the new id; 255 is Color.BLUE's RGB value.
		c.color = Color.BLUE;
		c.immutable = true;
		host.fire(Change.UPDATED, c);
		js = js();
		assertTrue(Pattern.compile("create\\(.*\\{\"5\":\\{\"token\":\"[^\"]+\"\\}\\}\\);").matcher(js).find(), js);
		for (String call : List.of(call("delete", "[\"3\"]"), call("setBackground", "[5]"), call("setSelection", "[\"5\"],[]"),
			call("setColors", "{\"255\":[5]}"))) {
			assertTrue(js.contains(call), call + " in " + js);
		}
		// Adding a part turns c into an assembly, so node 5 is replaced by node 6.
		c.parts.add(new Item("e"));
		host.fire(Change.UPDATED, c);
		js = js();
		assertTrue(js.contains(call("delete", "[\"5\"]")) && js.contains("{\"6\":{\"token\""), js);
		assertInstanceOf(AssemblyNode.class, node(c));
		// Deleting c removes node 6 and clears both selection lists; validating then drops c from
		// getSelected.
		host.fire(Change.DELETED, c);
		js = js();
		assertTrue(js.contains(call("delete", "[\"6\"]")) && js.contains(call("setSelection", "[],[]")), js);
		comp.validateModel(host.context);
		assertEquals(Set.of(), Set.copyOf((Collection<?>) comp.getSelected()));
	}

	@Test
	void reloadsScene() throws Exception {
		show(List.of(a, c));
		b.tx = Transformation.identity();
		host.fire(Change.UPDATED, b);
		// The transform update fired before invalidate produces no transform call next to the
		// reloadScene.
		comp.invalidate();
		String js = js();
		assertFalse(js.contains("transform("), js);
		assertTrue(js.contains("services.uber.reloadScene(\"" + ctl.getID() + "\"," + AUTH
			+ ",{\"rootIds\":[1,3],\"connectionConfig\":{"), js);
		assertTrue(js.contains(",\"selectionColor\":") && js.contains(",\"camera\":"), js);
	}

	@Test
	void recyclesWidget() throws Exception {
		String html = show(List.of(a, c));
		// The session key is the id of the first token.
		String id = ctl.getID(), key = jwt(tokens(html).get(0)).getId();
		// Detaching parks the session under the widget id with a five-minute timer and tells the
		// client that the widget is inactive.
		ctl.detach();
		assertTrue(host.js(host.context.getWindowScope().getTopLevelFrameScope().getClientActions())
			.contains("services.uber.setWidgetInactive(\"" + id + "\"," + AUTH + ");"));
		Map<String, WidgetSessionInfo> parked = ThreadContextManager.getSubSession().get(UberControl.INACTIVE_SESSIONS_BY_WIDGET_ID);
		WidgetSessionInfo info = parked.get(id);
		assertEquals(key, info.getSessionKey());
		long delay = info.getTimer().getDelay(TimeUnit.SECONDS);
		assertTrue(delay > 290 && delay <= 300, "" + delay);
		// The new component reuses the parked widget id and session key, which cancels the timer
		// and empties the parked map.
		html = show(List.of(c));
		assertTrue(html.contains("services.uber.init(\"" + ctl.getID() + "\", \"" + id + "\""), html);
		assertEquals(key, jwt(tokens(html).get(0)).getId());
		assertTrue(info.getTimer().isCancelled() && parked.isEmpty());
		ctl.detach();
		((Runnable) parked.get(id).getTimer()).run();
		assertTrue(parked.isEmpty());
		assertTrue(host.js(host.context.getWindowScope().getTopLevelFrameScope().getClientActions())
			.contains("services.uber.close(\"" + id + "\"," + AUTH + ");"));
	}

	private String show(Object model) throws Exception {
		return show(Map.of(), model);
	}

	private String show(Map<String, ?> settings, Object model) throws Exception {
		comp = host.component(settings, model);
		return write();
	}

	/**
	 * Validates comp, then fetches its control, keeps it in ctl and renders it to HTML.
	 */
	private String write() throws Exception {
		comp.validateModel(host.context);
		ctl = comp.getControl();
		return host.write(ctl);
	}

	/**
	 * Client calls produced by revalidating comp.
	 */
	private String js() throws Exception {
		return host.revalidate(comp);
	}

	private UberViewerModel model() {
		return comp.getViewerModel();
	}

	private SceneNode node(Item item) {
		// First scene node for the item, from the graph of the current viewer model.
		return model().getGraph().getNodes(item).get(0);
	}

	/**
	 * Expected call text: function name, control id, AUTH, then the raw argument list.
	 */
	private String call(String function, String args) {
		return "services.uber." + function + "(\"" + ctl.getID() + "\"," + AUTH + "," + args + ");";
	}

	private static DecodedJWT jwt(String token) {
		// Fails unless both the signature and the issuer match, so a decoded token proves it was
		// signed with the test key.
		return JWT.require(Algorithm.HMAC256("secret")).withIssuer("my app").build().verify(token);
	}

	/**
	 * All token values in document order; in init output the first one is the session token.
	 */
	private static List<String> tokens(String text) {
		List<String> result = new ArrayList<>();
		Matcher matcher = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(text);
		while (matcher.find()) {
			result.add(matcher.group(1));
		}
		return result;
	}

	/**
	 * Fails the test if the regex does not match, else returns group 1.
	 */
	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(matcher.find(), regex + " in " + text);
		return matcher.group(1);
	}

	/**
	 * Expected file claim: HMAC-SHA256 over the UTF-8 text with the key jwt checks, as URL-safe
	 * Base64 without padding.
	 */
	private static String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
