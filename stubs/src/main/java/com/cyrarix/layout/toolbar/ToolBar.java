// Stand-in for the host framework: toolbar groups.
package com.cyrarix.layout.toolbar;

import com.cyrarix.layout.basic.AbstractControl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToolBar {

	public static class Group {

		private final List<AbstractControl> _views = new ArrayList<>();

		public void addView(AbstractControl view) {
			_views.add(view);
		}

		public List<AbstractControl> getViews() {
			return _views;
		}
	}

	private final Map<String, Group> _groups = new LinkedHashMap<>();

	public Group defineGroup(String name) {
		return _groups.computeIfAbsent(name, n -> new Group());
	}
}
