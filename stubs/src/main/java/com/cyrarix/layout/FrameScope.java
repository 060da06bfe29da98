// Stand-in for the host framework: content handlers and client actions.
package com.cyrarix.layout;

import com.cyrarix.base.services.simpleajax.ClientAction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameScope {

	private final Map<String, ContentHandler> _handlers = new ConcurrentHashMap<>();

	private final List<ClientAction> _clientActions = new CopyOnWriteArrayList<>();

	public void registerContentHandler(String id, ContentHandler handler) {
		_handlers.put(id, handler);
	}

	public void deregisterContentHandler(ContentHandler handler) {
		_handlers.values().remove(handler);
	}

	public ContentHandler getContentHandler(String id) {
		return _handlers.get(id);
	}

	/** The data URL of the given registered handler: content/ID. */
	public URLBuilder getURL(DisplayContext context, ContentHandler handler) {
		String id = _handlers.entrySet().stream().filter(e -> e.getValue() == handler).map(Map.Entry::getKey).findFirst().orElseThrow();
		return new URLBuilder("content/" + id);
	}

	public void addClientAction(ClientAction action) {
		_clientActions.add(action);
	}

	public List<ClientAction> getClientActions() {
		return List.copyOf(_clientActions);
	}
}
