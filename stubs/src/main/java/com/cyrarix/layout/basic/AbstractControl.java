// Stand-in for the host framework: control with ID, commands, updates.
package com.cyrarix.layout.basic;

import com.cyrarix.base.services.simpleajax.ClientAction;
import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.FrameScope;
import com.cyrarix.layout.UpdateQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractControl extends AbstractControlBase {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final String _id = "c" + NEXT_ID.incrementAndGet();

	private final Map<String, ControlCommand> _commands;

	private final List<ClientAction> _updates = new ArrayList<>();

	private FrameScope _frameScope;

	private boolean _attached;

	protected AbstractControl(Map<String, ControlCommand> commands) {
		_commands = commands;
	}

	protected static Map<String, ControlCommand> createCommandMap(ControlCommand... commands) {
		Map<String, ControlCommand> result = new LinkedHashMap<>();
		for (ControlCommand command : commands) {
			result.put(command.getID(), command);
		}
		return Collections.unmodifiableMap(result);
	}

	public String getID() {
		return _id;
	}

	public abstract Object getModel();

	public boolean isVisible() {
		return true;
	}

	public boolean isAttached() {
		return _attached;
	}

	public FrameScope getFrameScope() {
		return _frameScope;
	}

	/** Attaches on the first write; a later write drops the former rendering first. */
	public void write(DisplayContext context, TagWriter out) throws IOException {
		if (_attached) {
			detachInvalidated();
		}
		_frameScope = context.getWindowScope().getTopLevelFrameScope();
		_attached = true;
		internalAttach();
		notifyListeners(ATTACHED_PROPERTY, this, Boolean.FALSE, Boolean.TRUE);
		reset();
		internalWrite(context, out);
	}

	public void revalidate(DisplayContext context, UpdateQueue actions) {
		if (_attached && hasUpdates()) {
			internalRevalidate(context, actions);
		}
	}

	public void executeCommand(DisplayContext context, String command, Map<String, Object> arguments) {
		ControlCommand handler = _commands.get(command);
		if (handler == null) {
			throw new IllegalArgumentException("No command '" + command + "' in control " + _id);
		}
		handler.execute(context, this, arguments);
	}

	public void detach() {
		if (_attached) {
			detachInvalidated();
		}
	}

	public void addUpdate(ClientAction action) {
		_updates.add(action);
	}

	protected void internalAttach() {
	}

	protected void internalDetach() {
		_attached = false;
		_updates.clear();
		notifyListeners(ATTACHED_PROPERTY, this, Boolean.TRUE, Boolean.FALSE);
	}

	/** Detaches as the browser dropped the rendering. */
	protected void detachInvalidated() {
		internalDetach();
	}

	protected boolean hasUpdates() {
		return !_updates.isEmpty();
	}

	protected void reset() {
		_updates.clear();
	}

	protected void internalRevalidate(DisplayContext context, UpdateQueue actions) {
		_updates.forEach(actions::add);
		_updates.clear();
	}

	protected abstract void internalWrite(DisplayContext context, TagWriter out) throws IOException;

	protected void writeControlAttributes(DisplayContext context, TagWriter out) throws IOException {
		out.writeAttribute("id", _id);
		StringBuilder classes = new StringBuilder();
		writeControlClassesContent(classes);
		out.writeAttribute("class", classes.toString().trim());
	}

	protected void writeControlClassesContent(Appendable out) throws IOException {
	}
}
