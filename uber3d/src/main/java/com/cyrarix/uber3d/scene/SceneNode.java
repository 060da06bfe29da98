package com.cyrarix.uber3d.scene;

import com.cyrarix.uber3d.math.Transformation;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A node of a {@link SceneGraph}: its properties by name, written as scene text (a JSON object).
 */
public abstract class SceneNode implements Writable {

	/** Property name of the transformation relative to the parent. */
	public static final String TX = "tx";

	/** Property name of the highlight color. */
	public static final String COLOR = "color";

	/** Property name of the node id. */
	public static final String ID = "EXTERNALID";

	private static final Gson GSON = new Gson();

	private final String _type;

	private final Map<String, Object> _values = new LinkedHashMap<>();

	private Object _businessObject;

	private AssemblyNode _parent;

	private SceneGraph _graph;

	SceneNode(String type) {
		_type = type;
	}

	/** The value of the given property, or null. */
	public Object get(String property) {
		return _values.get(property);
	}

	/** Sets a property (null removes it); an attached node fires the matching event. */
	public SceneNode set(String property, Object value) {
		put(property, value);
		if (isAttached()) {
			getGraph().fire(TX.equals(property) ? new SceneNodeTransformEvent(this)
				: COLOR.equals(property) ? new SceneNodeColorEvent(this) : new SceneNodeUpdateEvent(this));
		}
		return this;
	}

	void put(String property, Object value) {
		if (value == null) {
			_values.remove(property);
		} else {
			_values.put(property, value);
		}
	}

	/** The names of the properties with a value. */
	public Set<String> properties() {
		return Collections.unmodifiableSet(_values.keySet());
	}

	/** Sets the name. */
	public SceneNode setName(String name) {
		return set("name", name);
	}

	/** Sets the path of the geometry file. */
	public SceneNode setFilePath(String file) {
		return set("file", file);
	}

	/** Sets the transformation relative to the parent. */
	public SceneNode setTx(Transformation tx) {
		return set(TX, tx);
	}

	/** The transformation relative to the parent, the identity when it has none. */
	public Transformation getTx() {
		Transformation tx = (Transformation) get(TX);
		return tx == null ? Transformation.identity() : tx;
	}

	/** Sets whether the node is fixed in the background. */
	public SceneNode setImmutable(boolean immutable) {
		return set("immutable", immutable);
	}

	/** Whether the node is fixed in the background. */
	public boolean isImmutable() {
		return Boolean.TRUE.equals(get("immutable"));
	}

	/** Sets whether the node takes part in layer filtering. */
	public SceneNode setLayer(boolean layer) {
		return set("layer", layer);
	}

	/** Whether the node takes part in layer filtering. */
	public boolean isLayer() {
		return Boolean.TRUE.equals(get("layer"));
	}

	/** Sets whether the node is a tile. */
	public SceneNode setTile(boolean tile) {
		return set("tile", tile);
	}

	/** Sets the signature. */
	public SceneNode setSignature(String signature) {
		return set("signature", signature);
	}

	/** Sets the highlight color. */
	public SceneNode setColor(Color color) {
		return set(COLOR, color);
	}

	/** The highlight color, or null. */
	public Color getColor() {
		return (Color) get(COLOR);
	}

	/** The node id, 0 for none. */
	public int getId() {
		Integer id = (Integer) get(ID);
		return id == null ? 0 : id;
	}

	/** Sets the node id, firing no event. */
	public void initId(int id) {
		put(ID, id);
	}

	/** The business object the node shows, or null. */
	public Object getBusinessObject() {
		return _businessObject;
	}

	/** Sets the business object the node shows. */
	public SceneNode setBusinessObject(Object businessObject) {
		_businessObject = businessObject;
		return this;
	}

	/** The assembly containing this node, or null. */
	public AssemblyNode getParent() {
		return _parent;
	}

	void link(AssemblyNode parent, SceneGraph graph) {
		_parent = parent;
		_graph = graph;
	}

	/** The graph this node belongs to, or null. */
	public SceneGraph getGraph() {
		return _parent != null ? _parent.getGraph() : _graph;
	}

	/** Whether this node belongs to a graph. */
	public boolean isAttached() {
		return getGraph() != null;
	}

	/** Removes this node from its parent or graph. */
	public void remove() {
		if (_parent != null) {
			_parent.removeComponent(this);
		} else if (_graph != null) {
			_graph.removeRoot(this);
		}
	}

	/** Visits this node and its whole subtree. */
	public void accept(Consumer<? super SceneNode> visitor) {
		visitor.accept(this);
	}

	@Override
	public void writeTo(Appendable out) throws IOException {
		out.append(json().toString());
	}

	JsonObject json() {
		JsonObject json = new JsonObject();
		json.addProperty("type", _type);
		_values.forEach((property, value) -> json.add(property, json(value)));
		return json;
	}

	private static JsonElement json(Object value) {
		if (value instanceof Transformation tx) {
			value = tx.asJSONObject();
		} else if (value instanceof Color color) {
			value = color.getRGB() & 0xFFFFFF;
		} else if (value instanceof List<?> nodes) {
			JsonArray array = new JsonArray();
			nodes.forEach(node -> array.add(((SceneNode) node).json()));
			return array;
		}
		return GSON.toJsonTree(value);
	}

	@Override
	public String toString() {
		return Writable.toString(this);
	}

}
