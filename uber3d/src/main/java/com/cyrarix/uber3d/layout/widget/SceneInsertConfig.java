package com.cyrarix.uber3d.layout.widget;

import com.cyrarix.basic.json.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the widget inserts a scene text: its load token and the id of the parent node.
 */
public class SceneInsertConfig {

	private String _token;

	private Integer _parentId;

	/** Sets the token that allows to load the scene text. */
	public void setToken(String token) {
		_token = token;
	}

	/** Sets the id of the node to insert into. */
	public void setParentId(int parentId) {
		_parentId = parentId;
	}

	/** This configuration as JSON object; without parent, no "parentId". */
	public Map<String, Object> toJSONObject() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("token", _token);
		if (_parentId != null) {
			json.put("parentId", _parentId);
		}
		return json;
	}

	@Override
	public String toString() {
		return JSON.toString(toJSONObject());
	}

}
