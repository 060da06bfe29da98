// Stand-in for the host framework: internal marker.
package com.cyrarix.basic.annotation;

public @interface FrameworkInternal {
}
