// Stand-in for the host framework: model object.
package com.cyrarix.model;

public interface TLObject {

	TLStructuredType tType();
}
