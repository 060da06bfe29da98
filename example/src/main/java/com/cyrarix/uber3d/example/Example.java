/*
 * Runs one 3D viewer component without a server and prints what the browser would receive.
 * FileSceneBuilder is plugged into an UberComponent's configuration and turns the text of a scene
 * file into a graph whose nodes carry their names as business objects. main then goes through the
 * steps in order: fill the global settings, install a display context, build and validate the
 * component, and write its HTML. It then fetches the scene data through the control's content
 * handler, sends a selection command, and prints the JavaScript that revalidation queues.
 */
package com.cyrarix.uber3d.example;

import com.cyrarix.base.services.simpleajax.ClientAction;
import com.cyrarix.basic.Log;
import com.cyrarix.basic.config.ApplicationConfig;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.PolymorphicConfiguration;
import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.layout.ApplicationWindowScope;
import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.URLParser;
import com.cyrarix.layout.UpdateQueue;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.basic.DefaultDisplayContext;
import com.cyrarix.model.TLObject;
import com.cyrarix.model.TLType;
import com.cyrarix.uber3d.layout.SceneBuilder;
import com.cyrarix.uber3d.layout.UberComponent;
import com.cyrarix.uber3d.layout.UberControl.GlobalConfig;
import com.cyrarix.uber3d.scene.PartNode;
import com.cyrarix.uber3d.scene.SceneGraph;
import com.cyrarix.uber3d.scene.SceneNode;
import com.cyrarix.uber3d.scene.io.SceneReader;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

/**
 * Does the host's part: shows the scene of a file in an {@link UberComponent} and prints what the
 * browser gets.
 */
public class Example {

	/**
	 * Builds the scene from the scene text that is the component's model; each node's business
	 * object is its name.
	 */
	public static class FileSceneBuilder implements SceneBuilder {

		/** Configuration of {@link FileSceneBuilder}. */
		public interface Config extends PolymorphicConfiguration<FileSceneBuilder> {
			/**
			 * This is a default method, so a freshly made config item names FileSceneBuilder even
			 * though no class value is set on it.
			 */
			@Override
			default Class<? extends FileSceneBuilder> getImplementationClass() {
				return FileSceneBuilder.class;
			}
		}

		/**
		 * Accepts only a String model; any other model fails the cast with ClassCastException. The
		 * getModel signature declares no checked exceptions, so a read failure is rethrown
		 * unchecked.
		 */
		@Override
		public SceneGraph getModel(Object sceneText, LayoutComponent component) {
			try {
				SceneGraph graph = new SceneReader((String) sceneText).readScene();
				// Makes each node's name its business object, so business objects are strings
				// throughout, which is what supportsObject and createNode below expect.
				graph.getAllNodes().forEach(node -> node.setBusinessObject(node.get("name")));
				return graph;
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		@Override
		public Set<? extends TLType> getTypesToObserve() {
			// Names no model types to observe.
			return Set.of();
		}

		@Override
		public Collection<?> getNodesToUpdate(UberComponent component, TLObject object) {
			// The changed object itself is the one entry to update.
			return List.of(object);
		}

		@Override
		public boolean supportsObject(UberComponent component, Object object) {
			// Only strings qualify, matching the names set as business objects in getModel.
			return object instanceof String;
		}

		@Override
		public SceneNode createNode(Object object, UberComponent component) {
			// The node's name and business object are the same string; for example, "wheel" gives
			// a PartNode named "wheel" whose business object is "wheel".
			return new PartNode().setName((String) object).setBusinessObject(object);
		}

		@Override
		public Collection<?> resolveParts(Object object, UberComponent component) {
			// No object resolves to any parts.
			return List.of();
		}
	}

	/** Runs the example with an optional scene file. */
	public static void main(String[] args) throws Exception {
		// With no argument the file is scene.json, resolved against the working directory.
		Path sceneFile = Path.of(args.length > 0 ? args[0] : "scene.json");

		// Fills the one shared GlobalConfig item before any component is built. The values here
		// are fixed for the example, and the resource locators list has a single entry, "models".
		GlobalConfig global = ApplicationConfig.getInstance().getConfig(GlobalConfig.class);
		TypedConfiguration.update(global, GlobalConfig.SERVER_URL, "http://localhost:8090/");
		TypedConfiguration.update(global, GlobalConfig.AUTHENTICATION_SERVER_URL, "http://localhost:8091/auth");
		TypedConfiguration.update(global, GlobalConfig.APPLICATION_NAME, "uber3d example");
		TypedConfiguration.update(global, GlobalConfig.APPLICATION_SECRET, "example-secret");
		TypedConfiguration.update(global, GlobalConfig.RESOURCE_LOCATORS, List.of("models"));

		ScheduledExecutorService uiExecutor = Executors.newSingleThreadScheduledExecutor();
		DefaultDisplayContext context = new DefaultDisplayContext(new ApplicationWindowScope(uiExecutor));
		DefaultDisplayContext.setDisplayContext(context);

		UberComponent.Config config = TypedConfiguration.newConfigItem(UberComponent.Config.class);
		TypedConfiguration.update(config, "name", "viewer");
		// Setting modelBuilder to a FileSceneBuilder config item is how the builder above reaches
		// the component.
		TypedConfiguration.update(config, "modelBuilder", TypedConfiguration.newConfigItem(FileSceneBuilder.Config.class));
		UberComponent component = new UberComponent(new InstantiationContext(), config);
		component.linkChannels(new Log() {});
		// The model is the whole file read as UTF-8; a missing file throws here, before any
		// component work.
		component.setModel(Files.readString(sceneFile));
		component.validateModel(context);

		AbstractControl control = component.getControl();
		TagWriter html = new TagWriter();
		control.write(context, html);
		System.out.println("== HTML\n" + html);

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The request and response must be on the context before handleContent runs, because the
		// scene bytes are read back from this same response afterwards.
		context.setRequest(new MockHttpServletRequest());
		context.setResponse(response);
		// The URL is "content/" followed by the control's ID; an ID of v7, for example, gives
		// "content/v7".
		String dataURL = "content/" + control.getID();
		context.getWindowScope().getTopLevelFrameScope().getContentHandler(control.getID())
			.handleContent(context, control.getID(), new URLParser(dataURL));
		// The body is gzip-compressed, so it is unpacked before printing; a body that is not gzip
		// data throws here.
		byte[] scene = new GZIPInputStream(new ByteArrayInputStream(response.getContentAsByteArray())).readAllBytes();
		System.out.println("== GET " + dataURL + "\n" + new String(scene, StandardCharsets.UTF_8));

		// Takes the ID of the first root, and the next lines show the same ID in both the printed
		// command and the command's ids list; an ID of 3, for example, gives {ids: [3]}.
		int firstRoot = component.getViewerModel().getGraph().getRoots().get(0).getId();
		System.out.println("== command setSelection {ids: [" + firstRoot + "]}");
		control.executeCommand(context, "setSelection", Map.of("ids", List.of(firstRoot)));
		// The selection channel printed next is read only after this second validation.
		component.validateModel(context);
		System.out.println("selection channel: " + component.getSelected());
		UpdateQueue updates = new UpdateQueue();
		// Revalidation collects its output as client actions in the queue, and the loop writes
		// each one as JavaScript on its own line.
		control.revalidate(context, updates);
		StringBuilder js = new StringBuilder();
		for (ClientAction action : updates.getActions()) {
			action.writeAsJS(context, js);
			js.append('\n');
		}
		System.out.print("== revalidation\n" + js);
		// The executor's thread is not a daemon thread, so without this shutdown the JVM would
		// keep running after main returns.
		uiExecutor.shutdownNow();
	}
}
