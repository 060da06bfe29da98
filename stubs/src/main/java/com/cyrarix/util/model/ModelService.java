// Stand-in for the host framework: the application model.
package com.cyrarix.util.model;

import com.cyrarix.model.TLModel;

public final class ModelService {

	private static final TLModel MODEL = new TLModel();

	public static TLModel getApplicationModel() {
		return MODEL;
	}
}
