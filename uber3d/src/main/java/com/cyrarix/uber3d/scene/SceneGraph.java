package com.cyrarix.uber3d.scene;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The nodes of a 3D scene as trees below their roots; tells its {@link SceneListener}s of changes.
 */
public class SceneGraph {

	private final List<SceneNode> _roots = new ArrayList<>();

	private final List<SceneListener> _listeners = new ArrayList<>();

	private int _lastId;

	/** Adds a root; its subtree gets ids and a create event is fired. */
	public void addRoot(SceneNode node) {
		_roots.add(node);
		node.link(null, this);
		added(node);
	}

	/** Adds roots in order; the nodes without an id get ids that none of the given nodes has. */
	public void addRoots(List<SceneNode> nodes) {
		nodes.forEach(node -> node.accept(n -> _lastId = Math.max(_lastId, n.getId())));
		nodes.forEach(this::addRoot);
	}

	void removeRoot(SceneNode node) {
		_roots.remove(node);
		node.link(null, null);
		fire(new SceneNodeDeleteEvent(node));
	}

	/** The root nodes. */
	public List<SceneNode> getRoots() {
		return Collections.unmodifiableList(_roots);
	}

	/** All nodes of the graph. */
	public List<SceneNode> getAllNodes() {
		List<SceneNode> nodes = new ArrayList<>();
		_roots.forEach(root -> root.accept(nodes::add));
		return nodes;
	}

	/** The node with the given id, or null. */
	public SceneNode getNode(int id) {
		return getAllNodes().stream().filter(node -> node.getId() == id).findFirst().orElse(null);
	}

	/** The nodes showing the given business object, empty when none. */
	public List<SceneNode> getNodes(Object businessObject) {
		return getAllNodes().stream()
			.filter(node -> businessObject != null && businessObject.equals(node.getBusinessObject())).toList();
	}

	/** A fresh node id, never used before in this graph. */
	public int createId() {
		return ++_lastId;
	}

	/** Replaces the given node (and its subtree) with the new one at the same place. */
	public void replaceNode(SceneNode oldNode, SceneNode newNode) {
		AssemblyNode parent = oldNode.getParent();
		List<SceneNode> siblings = parent == null ? _roots : parent.list();
		int index = siblings.indexOf(oldNode);
		oldNode.remove();
		siblings.add(index, newNode);
		newNode.link(parent, parent == null ? this : null);
		added(newNode);
	}

	/** Adds a listener for the changes of this graph. */
	public void addListener(SceneListener listener) {
		_listeners.add(listener);
	}

	/** Removes a listener added before. */
	public void removeListener(SceneListener listener) {
		_listeners.remove(listener);
	}

	void added(SceneNode node) {
		node.accept(n -> _lastId = Math.max(_lastId, n.getId()));
		node.accept(n -> {
			if (n.getId() == 0) {
				n.initId(createId());
			}
		});
		fire(new SceneNodeCreateEvent(node));
	}

	void fire(SceneEvent<?> event) {
		_listeners.forEach(listener -> listener.handleEvent(event));
	}

	/** The scene text of all roots, a JSON list. */
	@Override
	public String toString() {
		JsonArray roots = new JsonArray();
		_roots.forEach(root -> roots.add(root.json()));
		return roots.toString();
	}

	/** The scene text of the given node. */
	public String toString(SceneNode node) {
		return node.toString();
	}

}
