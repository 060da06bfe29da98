package com.cyrarix.uber3d.layout;

import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.ModelBuilder;
import com.cyrarix.model.TLObject;
import com.cyrarix.model.TLType;
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;

import java.util.Collection;
import java.util.Set;

/**
 * Builds the scene of an {@link UberComponent} from business objects; implemented by the application.
 */
public interface SceneBuilder extends ModelBuilder {

	/** The scene graph for the component's model. */
	@Override
	SceneGraph getModel(Object businessModel, LayoutComponent component);

	/** The types whose changed objects may change the scene. */
	Set<? extends TLType> getTypesToObserve();

	/** The objects whose nodes are rebuilt when the given object changed. */
	Collection<?> getNodesToUpdate(UberComponent component, TLObject object);

	/** Whether the object can be shown in the scene. */
	boolean supportsObject(UberComponent component, Object object);

	/** The node for the object, without its parts. */
	SceneNode createNode(Object object, UberComponent component);

	/** The objects shown as parts of the object's assembly node. */
	Collection<?> resolveParts(Object object, UberComponent component);

	/** The node for the object with the subtrees of its parts. */
	default SceneNode createSubtree(Object object, UberComponent component) {
		SceneNode node = createNode(object, component);
		if (node instanceof AssemblyNode assembly) {
			assembly.setComponents(
				resolveParts(object, component).stream().map(part -> createSubtree(part, component)).toList());
		}
		return node;
	}

}
