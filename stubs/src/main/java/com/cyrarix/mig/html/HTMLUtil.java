// Stand-in for the host framework: HTML helpers.
package com.cyrarix.mig.html;

import com.cyrarix.basic.xml.TagWriter;

import java.io.IOException;

public final class HTMLUtil {

	public static void appendCSSClass(Appendable out, String cssClass) throws IOException {
		out.append(' ').append(cssClass);
	}

	/** Ends a script begun with "services.ajax.executeAfterRendering(window, function() {". */
	public static void endScriptAfterRendering(TagWriter out) {
		out.append("});");
		out.endScript();
	}
}
