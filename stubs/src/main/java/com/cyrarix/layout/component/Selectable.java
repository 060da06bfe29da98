// Stand-in for the host framework: selectable component.
package com.cyrarix.layout.component;

import com.cyrarix.basic.config.ConfigurationItem;

public interface Selectable {

	interface SelectableConfig extends ConfigurationItem {
	}
}
