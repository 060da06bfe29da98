// Stand-in for the host framework: browser action.
package com.cyrarix.base.services.simpleajax;

import com.cyrarix.layout.DisplayContext;

import java.io.IOException;

public interface ClientAction {

	void writeAsJS(DisplayContext context, Appendable out) throws IOException;
}
