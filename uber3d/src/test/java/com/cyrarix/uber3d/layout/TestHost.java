/*
 * Plays the host framework's role for the component tests. The constructor writes fixed server
 * URLs, an application name and a secret into the shared global configuration, then installs a
 * fresh sub-session, personal configuration and display context. component() builds a configured,
 * linked and validated UberComponent whose scene comes from ItemBuilder, which maps an Item tree
 * to part and assembly nodes. write, js, revalidate and content turn the control's HTML, client
 * actions and data responses into strings for assertions, and all of them use the one display
 * context.
 */
package com.cyrarix.uber3d.layout;

import com.cyrarix.base.services.simpleajax.ClientAction;
import com.cyrarix.basic.Log;
import com.cyrarix.basic.col.TypedAnnotatable;
import com.cyrarix.basic.config.ApplicationConfig;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.thread.ThreadContextManager;
import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.wrap.person.PersonalConfiguration;
import com.cyrarix.layout.ApplicationWindowScope;
import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.URLParser;
import com.cyrarix.layout.UpdateQueue;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.DefaultDisplayContext;
import com.cyrarix.model.TLClass;
import com.cyrarix.model.TLObject;
import com.cyrarix.model.TLStructuredType;
import com.cyrarix.model.TLType;
import com.cyrarix.uber3d.layout.UberControl.GlobalConfig;
import com.cyrarix.uber3d.math.Transformation;
import com.cyrarix.uber3d.scene.AssemblyNode;
import com.cyrarix.uber3d.scene.PartNode;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

/**
 * Does the host framework's part for the component tests: configuration, session, user, request,
 * a business model of {@link Item}s and its {@link SceneBuilder}.
 */
public class TestHost {

	/** Type of the {@link Item}s. */
	public static final TLClass ITEM = new TLClass("Item", false);

	/** A business object: an assembly when it has parts. */
	public static class Item implements TLObject {
		/**
		 * Fields read by ItemBuilder.createNode; tx, color and immutable are copied onto the node
		 * as they are.
		 */
		public final String name;
		public Transformation tx;
		public Color color;
		public boolean immutable;
		public final List<Item> parts = new ArrayList<>();

		/**
		 * List.of throws on a null part, so every given part must be non-null.
		 */
		public Item(String name, Item... parts) {
			this.name = name;
			this.parts.addAll(List.of(parts));
		}

		@Override
		public TLStructuredType tType() {
			return ITEM;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Scene of a list of root {@link Item}s. */
	public static class ItemBuilder implements SceneBuilder {
		@Override
		public SceneGraph getModel(Object model, LayoutComponent component) {
			// A null model gives no graph. Any other model must be a List of root items.
			if (model == null) {
				return null;
			}
			SceneGraph graph = new SceneGraph();
			for (Object root : (List<?>) model) {
				// Each root becomes one subtree in the same graph, in list order.
				graph.addRoot(createSubtree(root, (UberComponent) component));
			}
			return graph;
		}

		@Override
		public Set<? extends TLType> getTypesToObserve() {
			// Only changes to objects of the Item type are reported to this builder.
			return Set.of(ITEM);
		}

		@Override
		public Collection<?> getNodesToUpdate(UberComponent component, TLObject object) {
			// The changed item itself is the only object whose nodes are updated.
			return List.of(object);
		}

		@Override
		public boolean supportsObject(UberComponent component, Object object) {
			return object instanceof Item;
		}

		@Override
		public SceneNode createNode(Object object, UberComponent component) {
			Item item = (Item) object;
			// For example, asm with parts a and b becomes an AssemblyNode, while a, having no
			// parts, becomes a PartNode.
			SceneNode node = item.parts.isEmpty() ? new PartNode() : new AssemblyNode();
			// The setters return the node, so the chain yields it with the item kept as its
			// business object.
			return node.setName(item.name).setTx(item.tx).setColor(item.color).setImmutable(item.immutable)
				.setBusinessObject(item);
		}

		@Override
		public Collection<?> resolveParts(Object object, UberComponent component) {
			// Children are the parts in their list order.
			return ((Item) object).parts;
		}
	}

	/** Names {@link ItemBuilder}. */
	public interface ItemBuilderConfig extends PolymorphicConfiguration<ItemBuilder> {
		@Override
		default Class<? extends ItemBuilder> getImplementationClass() {
			// The configuration instantiates ItemBuilder through this class.
			return ItemBuilder.class;
		}
	}

	/**
	 * One thread serves the window scope created from it.
	 */
	public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * The one display context shared by every helper below and registered by the constructor.
	 */
	public final DefaultDisplayContext context = new DefaultDisplayContext(new ApplicationWindowScope(executor));

	/** A new session, user and request with the application's settings. */
	public TestHost() {
		// This changes the shared application configuration object, so the values stay for
		// everything running later in the same JVM.
		GlobalConfig global = ApplicationConfig.getInstance().getConfig(GlobalConfig.class);
		TypedConfiguration.update(global, GlobalConfig.SERVER_URL, "http://localhost:8090/");
		TypedConfiguration.update(global, GlobalConfig.AUTHENTICATION_SERVER_URL, "http://localhost:8091/auth");
		TypedConfiguration.update(global, GlobalConfig.APPLICATION_NAME, "my app");
		TypedConfiguration.update(global, GlobalConfig.APPLICATION_SECRET, "secret");
		// Each host gets a new sub-session and personal configuration. Personal settings therefore
		// last for one host, across several components it opens.
		ThreadContextManager.setSubSession(new TypedAnnotatable());
		PersonalConfiguration.setPersonalConfiguration(new PersonalConfiguration());
		DefaultDisplayContext.setDisplayContext(context);
	}

	/** A linked component with the given configuration values, showing the given model. */
	public UberComponent component(Map<String, ?> settings, Object model) throws Exception {
		UberComponent.Config config = TypedConfiguration.newConfigItem(UberComponent.Config.class);
		// Defaults come first, so an entry in settings with the same name, such as "name",
		// overrides them.
		TypedConfiguration.update(config, "name", "viewer");
		TypedConfiguration.update(config, "modelBuilder", TypedConfiguration.newConfigItem(ItemBuilderConfig.class));
		settings.forEach((name, value) -> TypedConfiguration.update(config, name, value));
		UberComponent component = new UberComponent(new InstantiationContext(), config);
		component.linkChannels(new Log() {});
		component.setModel(model);
		// Validating right away gives callers a control and viewer model that already reflect the
		// model.
		component.validateModel(context);
		return component;
	}

	/** The HTML of the written control. */
	public String write(AbstractControl control) throws IOException {
		TagWriter out = new TagWriter();
		control.write(context, out);
		return out.toString();
	}

	/** The JavaScript of the given actions, one a line. */
	public String js(List<ClientAction> actions) throws IOException {
		StringBuilder out = new StringBuilder();
		for (ClientAction action : actions) {
			action.writeAsJS(context, out);
			// Each action ends with a newline, so contains() checks can match any one call.
			out.append('\n');
		}
		return out.toString();
	}

	/** Validates the component and gives the JavaScript that the revalidation of its control sends. */
	public String revalidate(UberComponent component) throws IOException {
		// Validation comes first, so model changes reach the viewer model before the control
		// collects its actions.
		component.validateModel(context);
		// A fresh queue holds only this round's actions.
		UpdateQueue queue = new UpdateQueue();
		component.getControl().revalidate(context, queue);
		return js(queue.getActions());
	}

	/** Reports a change of business objects to the components. */
	public void fire(KnowledgeBase.Change change, TLObject... objects) {
		PersistencyLayer.getKnowledgeBase().fireChange(change, objects);
	}

	/** Answers a content request at the control's data URL, with the given node id or none. */
	public String content(AbstractControl control, Integer nodeId) throws IOException {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Without a node id, the request carries no nodeId parameter.
		if (nodeId != null) {
			request.setParameter("nodeId", nodeId.toString());
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The handler receives this context, so the mock request and response must be set on it
		// before the handler is called.
		context.setRequest(request);
		context.setResponse(response);
		// The handler registered under the control's id answers a URL of the form content/<id>.
		context.getWindowScope().getTopLevelFrameScope().getContentHandler(control.getID())
			.handleContent(context, control.getID(), new URLParser("content/" + control.getID()));
		// The response body is gzip data, so it is unpacked before being decoded as UTF-8.
		byte[] data = new GZIPInputStream(new ByteArrayInputStream(response.getContentAsByteArray())).readAllBytes();
		return new String(data, StandardCharsets.UTF_8);
	}
}
