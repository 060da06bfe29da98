// Stand-in for the host framework: attach event.
package com.cyrarix.layout.basic;

import com.cyrarix.basic.listener.EventType;
import com.cyrarix.basic.listener.PropertyListener;
import com.cyrarix.basic.listener.PropertyObservableBase;

public abstract class AbstractControlBase extends PropertyObservableBase {

	public interface AttachedListener extends PropertyListener {

		void handleAttachedChange(AbstractControlBase sender, Boolean oldValue, Boolean newValue);
	}

	/** Fired when a control is attached (true) or detached (false). */
	public static final EventType<AttachedListener, AbstractControlBase, Boolean> ATTACHED_PROPERTY =
		new EventType<>(AttachedListener.class, "attached") {
			@Override
			public void dispatch(AttachedListener listener, AbstractControlBase sender, Boolean oldValue, Boolean newValue) {
				listener.handleAttachedChange(sender, oldValue, newValue);
			}
		};
}
