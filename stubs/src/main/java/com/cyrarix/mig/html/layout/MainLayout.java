// Stand-in for the host framework: window's top layout.
package com.cyrarix.mig.html.layout;

import com.cyrarix.layout.ApplicationWindowScope;
import com.cyrarix.layout.DisplayContext;

public class MainLayout {

	private final ApplicationWindowScope _windowScope;

	public MainLayout(ApplicationWindowScope windowScope) {
		_windowScope = windowScope;
	}

	public static MainLayout getMainLayout(DisplayContext context) {
		return context.getWindowScope().getMainLayout();
	}

	public ApplicationWindowScope getWindowScope() {
		return _windowScope;
	}
}
