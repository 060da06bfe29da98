// Stand-in for the host framework: configuration marker.
package com.cyrarix.basic.config;

public interface ConfigurationItem {
}
