// Stand-in for the host framework: answers data requests.
package com.cyrarix.layout;

import java.io.IOException;

public interface ContentHandler {

	void handleContent(DisplayContext context, String id, URLParser url) throws IOException;
}
