// Stand-in for the host framework: event source.
package com.cyrarix.basic.listener;

public interface PropertyObservable {

	<L extends PropertyListener, S, V> boolean addListener(EventType<L, S, V> type, L listener);

	<L extends PropertyListener, S, V> boolean removeListener(EventType<L, S, V> type, L listener);
}
