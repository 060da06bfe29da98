// Stand-in for the host framework: selection model owner.
package com.cyrarix.layout.component;

import com.cyrarix.mig.html.SelectionModel;

public interface SelectableWithSelectionModel extends Selectable {

	SelectionModel getSelectionModel();
}
