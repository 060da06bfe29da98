// Stand-in for the host framework: creates a component's control.
package com.cyrarix.layout.structure;

import com.cyrarix.layout.LayoutComponent;
import com.cyrarix.layout.basic.AbstractControl;

public interface LayoutControlProvider {

	AbstractControl createLayoutControl(LayoutComponent component);
}
