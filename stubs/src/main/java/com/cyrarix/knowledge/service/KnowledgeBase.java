// Stand-in for the host framework: reports object changes.
package com.cyrarix.knowledge.service;

import com.cyrarix.model.TLObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class KnowledgeBase {

	public enum Change {
		CREATED, UPDATED, DELETED
	}

	public interface ChangeListener {

		void handleChange(Change change, Collection<? extends TLObject> objects);
	}

	private final Set<ChangeListener> _listeners = Collections.newSetFromMap(new WeakHashMap<>());

	public void addListener(ChangeListener listener) {
		_listeners.add(listener);
	}

	public void fireChange(Change change, TLObject... objects) {
		List<TLObject> changed = Arrays.asList(objects);
		for (ChangeListener listener : new ArrayList<>(_listeners)) {
			listener.handleChange(change, changed);
		}
	}
}
