// Stand-in for the host framework: text written on demand.
package com.cyrarix.layout;

import java.io.IOException;

public interface DynamicText {

	void append(DisplayContext context, Appendable out) throws IOException;
}
