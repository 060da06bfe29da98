// Stand-in for the host framework: listener marker.
package com.cyrarix.basic.listener;

public interface PropertyListener {
}
