// Stand-in for the host framework: encrypted value marker.
package com.cyrarix.basic.config.annotation;

public @interface Encrypted {
}
