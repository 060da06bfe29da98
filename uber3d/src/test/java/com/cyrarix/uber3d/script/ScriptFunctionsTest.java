/*
 * Builds each script function through a configured MethodBuilder, evaluates it, and checks the
 * scene nodes, transformations and graphs it returns. run turns every argument into a literal
 * expression and, for builders with a descriptor, pairs them as name/value, so each test calls a
 * function the way a script would. The parsing tests round-trip a node tree through its text form
 * and compare the result with same. The last test checks how SceneGraph assigns ids and the order
 * of the events it fires.
 */
package com.cyrarix.uber3d.script;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.io.binary.BinaryData;
import com.cyrarix.model.search.expr.EvalContext;
import com.cyrarix.model.search.expr.SearchExpression;
import com.cyrarix.model.search.expr.config.operations.AbstractSimpleMethodBuilder;
import com.cyrarix.model.search.expr.config.operations.MethodBuilder;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.*;
import com.cyrarix.util.error.TopLogicException;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.IOError;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** The script functions run as the host's script engine runs them, and the scene model they build. */
class ScriptFunctionsTest {

	/**
	 * T keeps the axes and translates by (1,2,3) in the fourth column; S scales x by 2 without
	 * translating.
	 */
	static final Transformation T = new Transformation(1, 0, 0, 1, 0, 1, 0, 2, 0, 0, 1, 3),
		S = new Transformation(2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);

	/** Positional values without a descriptor, else name/value pairs; a SearchExpression is taken as is. */
	static Object run(Class<?> builder, Object... a) throws Exception {
		MethodBuilder.Config<?> c = TypedConfiguration.newConfigItem(MethodBuilder.Config.class);
		TypedConfiguration.update(c, "name", "fn");
		TypedConfiguration.update(c, "class", builder);
		AbstractSimpleMethodBuilder<?> b = (AbstractSimpleMethodBuilder<?>) new InstantiationContext().getInstance(c);
		SearchExpression[] args = Arrays.stream(a).map(ScriptFunctionsTest::lit).toArray(SearchExpression[]::new);
		// With a descriptor, even positions are names and odd ones are values; args[i + 1] is the
		// literal already built from a[i + 1].
		if (b.descriptor() != null) {
			Map<String, SearchExpression> named = new HashMap<>();
			for (int i = 0; i < a.length; i += 2) {
				named.put((String) a[i], args[i + 1]);
			}
			args = b.descriptor().unwrap(named);
		}
		return b.build(null, args).evaluate(new EvalContext());
	}

	static SearchExpression lit(Object v) {
		// An expression is passed through, so tests can feed a prebuilt literal such as a wrongly
		// typed tx.
		return v instanceof SearchExpression s ? s : SearchExpression.literal(v);
	}

	static SceneGraph parse(Object data) throws Exception {
		return (SceneGraph) run(Uber3dParse.Builder.class, "data", data);
	}

	/**
	 * Compares class and every property on either side except ID and components, since parsing
	 * renumbers ids; components are compared recursively, in order.
	 */
	static void same(SceneNode expected, SceneNode actual) {
		assertEquals(expected.getClass(), actual.getClass());
		Set<String> names = new HashSet<>(expected.properties());
		names.addAll(actual.properties());
		names.removeAll(Set.of(SceneNode.ID, AssemblyNode.COMPONENTS));
		names.forEach(n -> assertEquals(expected.get(n), actual.get(n), n));
		if (expected instanceof AssemblyNode e) {
			List<SceneNode> ec = e.getComponents(), ac = ((AssemblyNode) actual).getComponents();
			assertEquals(ec.size(), ac.size());
			for (int i = 0; i < ec.size(); i++) {
				same(ec.get(i), ac.get(i));
			}
		}
	}

	@Test
	void part() throws Exception {
		// highlightColor is stored as property color, taken from "#00FF00" here and from an int on
		// the next line.
		PartNode p = (PartNode) run(Uber3dPart.Builder.class, "name", "Bolt", "tx", T, "file", "bolt.glb", "immutable", true,
			"layer", true, "tile", true, "signature", "s1", "highlightColor", "#00FF00");
		List<String> names = List.of("name", "tx", "file", "immutable", "layer", "tile", "signature", "color");
		assertEquals(Set.copyOf(names), p.properties());
		assertEquals(List.of("Bolt", T, "bolt.glb", true, true, true, "s1", new Color(0x00FF00)),
			names.stream().map(p::get).toList());
		assertEquals(Color.GREEN, ((SceneNode) run(Uber3dPart.Builder.class, "highlightColor", 0x00FF00)).getColor());
		// With no arguments the name is an empty string, tx and colour are null and the flags are
		// not set.
		PartNode empty = (PartNode) run(Uber3dPart.Builder.class);
		assertEquals("", empty.get("name"));
		assertNull(empty.get("tx"));
		assertNull(empty.getColor());
		assertFalse(empty.isImmutable() || empty.isLayer() || Boolean.TRUE.equals(empty.get("tile")));
	}

	@Test
	void assembly() throws Exception {
		SceneNode a = (SceneNode) run(Uber3dPart.Builder.class, "name", "a"), b = (SceneNode) run(Uber3dText.Builder.class);
		AssemblyNode asm = (AssemblyNode) run(Uber3dAssembly.Builder.class, "name", "asm", "components", List.of(a, b));
		assertEquals(List.of(a, b), asm.getComponents());
		assertSame(asm, a.getParent());
		assertSame(asm, b.getParent());
		assertEquals("asm", asm.get("name"));
		assertEquals(List.of(), ((AssemblyNode) run(Uber3dAssembly.Builder.class)).getComponents());
		// A component that is not a scene node makes evaluation throw.
		assertThrows(RuntimeException.class, () -> run(Uber3dAssembly.Builder.class, "components", List.of(a, "x")));
	}

	@Test
	void text() throws Exception {
		// color and background become the text node's foreground and background colours, and size
		// becomes fontSize.
		TextNode t = (TextNode) run(Uber3dText.Builder.class, "name", "label", "color", "#FF0000", "background", 0x0000FF,
			"size", 14);
		assertEquals(Color.RED, t.get(TextNode.FG_COLOR));
		assertEquals(Color.BLUE, t.get(TextNode.BG_COLOR));
		assertEquals(14, t.get("fontSize"));
		assertEquals("label", t.get("name"));
	}

	@Test
	void transformation() throws Exception {
		// Twelve values give T, none gives identity, and three raise an error that carries the
		// actual count.
		assertEquals(T, run(TransformationConstructor.Builder.class, 1, 0, 0, 1, 0, 1, 0, 2, 0, 0, 1, 3.0));
		assertEquals(Transformation.identity(), run(TransformationConstructor.Builder.class));
		TopLogicException count = assertThrows(TopLogicException.class, () -> run(TransformationConstructor.Builder.class, 1, 2, 3));
		assertEquals(I18NConstants.ERROR_INVALID_NUMBER_OF_TRANSFORMATION_ARGUMENTS__ACTUAL.fill(3), count.getErrorKey());
		SearchExpression tx = SearchExpression.literal("up");
		// A tx value that is not a transformation is reported with both the value and the
		// expression.
		TopLogicException noTx = assertThrows(TopLogicException.class, () -> run(Uber3dPart.Builder.class, "tx", tx));
		assertEquals(I18NConstants.ERROR_TRANSFORMATION_EXPECTED__ACTUAL_EXPR.fill("up", tx), noTx.getErrorKey());
	}

	@Test
	void after() {
		// T.after(S) applies S first, so x is scaled and the x translation stays 1; S.after(T)
		// scales T's translation too, giving 2.
		assertEquals(new Transformation(2, 0, 0, 1, 0, 1, 0, 2, 0, 0, 1, 3), T.after(S));
		assertEquals(new Transformation(2, 0, 0, 2, 0, 1, 0, 2, 0, 0, 1, 3), S.after(T));
		assertEquals(T, Transformation.identity().after(T));
	}

	@Test
	void parseRoundTrip() throws Exception {
		// The non-ASCII name checks that the text survives parsing both as a String and as UTF-8
		// BinaryData.
		SceneNode part = (SceneNode) run(Uber3dPart.Builder.class, "name", "Zahnrad ä", "tx", T, "layer", true,
			"highlightColor", "#123456");
		SceneNode text = (SceneNode) run(Uber3dText.Builder.class, "color", "#FF0000", "background", "#00FF00", "size", 9);
		SceneNode inner = (SceneNode) run(Uber3dAssembly.Builder.class, "components", List.of(part), "tx", S);
		SceneNode outer = (SceneNode) run(Uber3dAssembly.Builder.class, "name", "root", "components", List.of(inner, text));
		String scene = Writable.toString(outer);
		assertEquals(scene, outer.toString());
		SceneGraph fromText = parse(scene);
		same(outer, fromText.getRoots().get(0));
		same(outer, parse(new BinaryData(scene.getBytes(StandardCharsets.UTF_8))).getRoots().get(0));
	}

	@Test
	void parseIdsNullAndErrors() throws Exception {
		// An EXTERNALID becomes the node id; in both inputs the node without one gets an id above
		// it, even when it comes first.
		SceneGraph g = parse("[{\"type\":\"part\",\"EXTERNALID\":7},{\"type\":\"part\"}]");
		assertSame(g.getRoots().get(0), g.getNode(7));
		assertTrue(g.getRoots().get(1).getId() > 7);
		g = parse("[{\"type\":\"part\",\"name\":\"a\"},{\"type\":\"part\",\"name\":\"b\",\"EXTERNALID\":1}]");
		assertEquals(List.of(2, 1), g.getRoots().stream().map(SceneNode::getId).toList());
		// Null data yields null, while truncated JSON and an unknown type both raise IOError.
		assertNull(parse(null));
		assertThrows(IOError.class, () -> parse("{\"type\":\"part\""));
		assertThrows(IOError.class, () -> parse("{\"type\":\"cube\"}"));
	}

	@Test
	void graphIdsAndEvents() {
		PartNode a = new PartNode(), c = new PartNode(), b = new PartNode();
		a.setBusinessObject("A");
		AssemblyNode asm = new AssemblyNode().setComponents(List.of(a, c));
		SceneGraph g = new SceneGraph();
		List<String> ev = new ArrayList<>();
		// Logs each event as its class name minus SceneNode and Event, followed by the node id.
		g.addListener(e -> ev.add(e.getClass().getSimpleName().replaceAll("SceneNode|Event", "") + " "
			+ ((SceneNode) e.getElement()).getId()));
		// addRoot numbers the nodes asm 1, a 2, c 3 and fires one Create for the root.
		g.addRoot(asm);
		assertEquals(List.of(1, 2, 3), g.getAllNodes().stream().map(SceneNode::getId).toList());
		assertSame(c, g.getNode(3));
		assertEquals(List.of(a), g.getNodes("A"));
		assertEquals(List.of(), g.getNodes("B"));
		// Each setter fires its own event, logged as Transform, Color and Update.
		a.setTx(T);
		a.setColor(Color.RED);
		a.setName("a");
		TextNode t = new TextNode();
		// t gets id 4 on adding and fires Delete 4 on removal; renaming it afterwards logs
		// nothing.
		asm.addComponent(t);
		asm.removeComponent(t);
		t.setName("detached");
		// b takes a's place and parent, Delete 2 and Create 5 are logged, and a's business object
		// is no longer indexed.
		g.replaceNode(a, b);
		assertEquals(List.of(b, c), asm.getComponents());
		assertSame(asm, b.getParent());
		assertEquals(List.of(), g.getNodes("A"));
		c.remove();
		// The logged Delete 1 follows Delete 3 with no separate delete for b, and the graph is
		// left with no roots.
		asm.remove();
		assertEquals(List.of("Create 1", "Transform 2", "Color 2", "Update 2", "Create 4", "Delete 4", "Delete 2",
			"Create 5", "Delete 3", "Delete 1"), ev);
		assertEquals(List.of(), g.getRoots());
	}

}
