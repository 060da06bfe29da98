// Stand-in for the host framework: builds display models.
package com.cyrarix.layout;

public interface ModelBuilder {

	Object getModel(Object businessModel, LayoutComponent component);
}
