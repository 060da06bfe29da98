// Stand-in for the host framework: empty application model.
package com.cyrarix.model;

public final class TLModel {
}
