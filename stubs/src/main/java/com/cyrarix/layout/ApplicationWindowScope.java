// Stand-in for the host framework: window with frame and executor.
package com.cyrarix.layout;

import com.cyrarix.mig.html.layout.MainLayout;

import java.util.concurrent.ScheduledExecutorService;

public class ApplicationWindowScope {

	private final ScheduledExecutorService _uiExecutor;

	private final FrameScope _topLevelFrameScope = new FrameScope();

	private final MainLayout _mainLayout = new MainLayout(this);

	public ApplicationWindowScope(ScheduledExecutorService uiExecutor) {
		_uiExecutor = uiExecutor;
	}

	public ScheduledExecutorService getUIExecutor() {
		return _uiExecutor;
	}

	public FrameScope getTopLevelFrameScope() {
		return _topLevelFrameScope;
	}

	public MainLayout getMainLayout() {
		return _mainLayout;
	}
}
