// Stand-in for the host framework: JavaScript action.
package com.cyrarix.base.services.simpleajax;

import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.DynamicText;

import java.io.IOException;

public class JSSnipplet implements ClientAction {

	private final DynamicText _code;

	public JSSnipplet(DynamicText code) {
		_code = code;
	}

	@Override
	public void writeAsJS(DisplayContext context, Appendable out) throws IOException {
		_code.append(context, out);
	}
}
