// Stand-in for the host framework: listens while attached.
package com.cyrarix.layout.basic;

import com.cyrarix.basic.listener.EventType;
import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.basic.listener.PropertyObservable;

public abstract class AttachListener implements AbstractControlBase.AttachedListener {

	private final PropertyObservable _model;

	private final EventType<PropertyListener, ?, ?> _type;

	private final PropertyListener _listener;

	public <L extends PropertyListener> AttachListener(PropertyObservable model, EventType<L, ?, ?> type, L listener) {
		_model = model;
		_type = (EventType<PropertyListener, ?, ?>) type;
		_listener = listener;
	}

	@Override
	public void handleAttachedChange(AbstractControlBase sender, Boolean oldValue, Boolean newValue) {
		if (newValue.booleanValue()) {
			_model.addListener(_type, _listener);
			updateObservedState(sender);
		} else {
			_model.removeListener(_type, _listener);
		}
	}

	protected abstract void updateObservedState(AbstractControlBase sender);
}
