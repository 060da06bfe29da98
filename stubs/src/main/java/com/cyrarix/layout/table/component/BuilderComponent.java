// Stand-in for the host framework: component with a model builder.
package com.cyrarix.layout.table.component;

import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.ModelBuilder;
import com.cyrarix.model.TLObject;
import com.cyrarix.model.TLStructuredType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class BuilderComponent extends LayoutComponent implements KnowledgeBase.ChangeListener {

	public interface Config extends LayoutComponent.Config {

		PolymorphicConfiguration<? extends ModelBuilder> getModelBuilder();
	}

	private final ModelBuilder _builder;

	private boolean _modelValid = true;

	public BuilderComponent(InstantiationContext context, Config config) throws ConfigurationException {
		super(context, config);
		_builder = context.getInstance(config.getModelBuilder());
		PersistencyLayer.getKnowledgeBase().addListener(this);
	}

	public ModelBuilder getBuilder() {
		return _builder;
	}

	@Override
	protected void afterModelSet(Object oldModel, Object newModel) {
		invalidate();
	}

	public void invalidate() {
		_modelValid = false;
	}

	@Override
	protected boolean doValidateModel(DisplayContext context) {
		if (!_modelValid) {
			_modelValid = true;
			handleNewModel(getModel());
		}
		return true;
	}

	protected void handleNewModel(Object newModel) {
	}

	protected Set<? extends TLStructuredType> getTypesToObserve() {
		return Collections.emptySet();
	}

	protected void handleTLObjectCreations(Stream<? extends TLObject> createdObjects) {
	}

	protected void handleTLObjectUpdates(Stream<? extends TLObject> updatedObjects) {
	}

	protected void handleTLObjectDeletions(Stream<? extends TLObject> deletedObjects) {
	}

	@Override
	public void handleChange(KnowledgeBase.Change change, Collection<? extends TLObject> objects) {
		Set<? extends TLStructuredType> types = getTypesToObserve();
		List<? extends TLObject> observed = objects.stream().filter(object -> types.contains(object.tType())).toList();
		if (observed.isEmpty()) {
			return;
		}
		switch (change) {
			case CREATED -> handleTLObjectCreations(observed.stream());
			case UPDATED -> handleTLObjectUpdates(observed.stream());
			case DELETED -> handleTLObjectDeletions(observed.stream());
		}
	}
}
