package com.cyrarix.uber3d.layout.widget;

import com.cyrarix.basic.json.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The widget's connection to the render server.
 */
public class ConnectionConfig {

	private final List<String> _resourceLocators;

	private final String _serverURL;

	private double _qualityReduction;

	private String _token;

	/** Creates a {@link ConnectionConfig}. */
	public ConnectionConfig(List<String> resourceLocators, String serverURL) {
		_resourceLocators = resourceLocators;
		_serverURL = serverURL;
	}

	/** Sets the factor by which the server reduces the render quality. */
	public void setQualityReduction(double qualityReduction) {
		_qualityReduction = qualityReduction;
	}

	/** Sets the session token. */
	public void setToken(String token) {
		_token = token;
	}

	/** This configuration as JSON object. */
	public Map<String, Object> toJSONObject() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("resourceLocators", _resourceLocators);
		json.put("serverUrl", _serverURL);
		json.put("qualityReduction", _qualityReduction);
		json.put("token", _token);
		return json;
	}

	/** This configuration as JSON text. */
	public String toJSONString() {
		return JSON.toString(toJSONObject());
	}

}
