/*
 * Turns JSON scene text into a SceneGraph. A strict Gson parse yields a JsonElement tree. A
 * top-level array is read as a list of root nodes, and anything else as one root. Each node object
 * picks its node class from its "type" property and copies every other property onto the node
 * through value(), which recurses into child nodes for components. Roots are gathered first and
 * added to a new graph only at the end, and every runtime failure along the way comes out as an
 * IOException.
 */
package com.cyrarix.uber3d.scene.io;

import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.PartNode;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.TextNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads scene text, as {@link SceneNode#writeTo(Appendable)} and {@link SceneGraph#toString()}
 * write it, into a {@link SceneGraph}.
 */
public class SceneReader {

	/**
	 * Strict mode makes Gson reject text that is not standard JSON instead of reading it
	 * leniently.
	 */
	private static final Gson GSON = new GsonBuilder().setStrictness(Strictness.STRICT).create();

	/**
	 * Properties whose number is read as an RGB int and turned into a Color rather than an
	 * Integer.
	 */
	private static final Set<String> COLORS = Set.of(SceneNode.COLOR, TextNode.FG_COLOR, TextNode.BG_COLOR);

	private final Reader _in;

	/** Creates a reader of the given UTF-8 stream. */
	public SceneReader(InputStream in) {
		_in = new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/** Creates a reader of the given text. */
	public SceneReader(String text) {
		_in = new StringReader(text);
	}

	/** Reads one node or a list of root nodes; malformed text is an {@link IOException}. */
	public SceneGraph readScene() throws IOException {
		try {
			JsonElement json = GSON.fromJson(_in, JsonElement.class);
			List<SceneNode> roots = new ArrayList<>();
			if (json.isJsonArray()) {
				// Every array element must itself be a node object, or getAsJsonObject in node()
				// fails.
				json.getAsJsonArray().forEach(root -> roots.add(node(root)));
			} else {
				roots.add(node(json));
			}
			SceneGraph graph = new SceneGraph();
			// The graph is built only after all roots converted, so a failure in any root means no
			// graph is returned at all.
			graph.addRoots(roots);
			return graph;
		} catch (RuntimeException ex) {
			// This catches Gson syntax errors, wrong-kind getAs calls, an unknown type, a missing
			// "type" (a null remove result) and oversized integers alike.
			throw new IOException("Malformed scene text: " + ex.getMessage(), ex);
		}
	}

	private static SceneNode node(JsonElement element) {
		JsonObject json = element.getAsJsonObject();
		// Removing "type" keeps it out of the entries copied below, so it is never set as a node
		// property.
		String type = json.remove("type").getAsString();
		SceneNode node = switch (type) {
			case "part" -> new PartNode();
			case "assembly" -> new AssemblyNode();
			case "text" -> new TextNode();
			default -> throw new IllegalArgumentException("Unknown node type '" + type + "'.");
		};
		// Each remaining key is set with its converted value, using the key itself as the property
		// name.
		json.entrySet().forEach(entry -> node.set(entry.getKey(), value(entry.getKey(), entry.getValue())));
		return node;
	}

	private static Object value(String property, JsonElement json) {
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			// Elements of a components array become child nodes. Other arrays convert each element
			// under the same property name, so a transformation array becomes a list of numbers
			// before the line below turns it into a Transformation.
			json.getAsJsonArray().forEach(x -> list.add(AssemblyNode.COMPONENTS.equals(property) ? node(x) : value(property, x)));
			return SceneNode.TX.equals(property) ? Transformation.asTransformation(list) : list;
		}
		JsonPrimitive value = json.getAsJsonPrimitive();
		if (COLORS.contains(property)) {
			// Color(int) takes the low 24 bits as RGB with full alpha, so 255 gives pure blue.
			return new Color(value.getAsInt());
		}
		if (!value.isNumber()) {
			// JSON null is not a primitive, so it fails at getAsJsonPrimitive above and ends as an
			// IOException.
			return value.isBoolean() ? value.getAsBoolean() : value.getAsString();
		}
		String number = value.getAsString();
		// Plain integer text such as "-7" becomes an Integer, while "2.5" or "1e3" becomes a
		// Double. Digits beyond int range throw NumberFormatException.
		return number.matches("-?\\d+") ? (Object) Integer.valueOf(number) : Double.valueOf(number);
	}

}
