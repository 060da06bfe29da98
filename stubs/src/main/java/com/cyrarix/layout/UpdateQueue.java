// Stand-in for the host framework: actions of a revalidation.
package com.cyrarix.layout;

import com.cyrarix.base.services.simpleajax.ClientAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateQueue {

	private final List<ClientAction> _actions = new ArrayList<>();

	public void add(ClientAction action) {
		_actions.add(action);
	}

	public List<ClientAction> getActions() {
		return Collections.unmodifiableList(_actions);
	}
}
