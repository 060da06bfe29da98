package com.cyrarix.uber3d.scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * A {@link SceneNode} grouping other nodes, its components.
 */
public class AssemblyNode extends SceneNode {

	/** Property name of the components. */
	public static final String COMPONENTS = "components";

	/** Creates an assembly without components. */
	public AssemblyNode() {
		super("assembly");
		put(COMPONENTS, new ArrayList<SceneNode>());
	}

	@SuppressWarnings("unchecked")
	List<SceneNode> list() {
		return (List<SceneNode>) get(COMPONENTS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public SceneNode set(String property, Object value) {
		return COMPONENTS.equals(property) ? setComponents((List<SceneNode>) value) : super.set(property, value);
	}

	/** The components. */
	public List<SceneNode> getComponents() {
		return Collections.unmodifiableList(list());
	}

	/** Replaces the components. */
	public AssemblyNode setComponents(List<SceneNode> components) {
		List<SceneNode> nodes = new ArrayList<>(components);
		List.copyOf(list()).forEach(this::removeComponent);
		nodes.forEach(this::addComponent);
		return this;
	}

	/** Adds a component; an attached node fires a create event. */
	public void addComponent(SceneNode node) {
		list().add(node);
		node.link(this, null);
		if (isAttached()) {
			getGraph().added(node);
		}
	}

	/** Removes a component; an attached node fires a delete event. */
	public void removeComponent(SceneNode node) {
		if (list().remove(node)) {
			node.link(null, null);
			if (isAttached()) {
				getGraph().fire(new SceneNodeDeleteEvent(node));
			}
		}
	}

	@Override
	public void accept(Consumer<? super SceneNode> visitor) {
		super.accept(visitor);
		list().forEach(node -> node.accept(visitor));
	}

}
