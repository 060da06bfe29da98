// Stand-in for the host framework: model type.
package com.cyrarix.model;

public interface TLStructuredType extends TLType {
}
