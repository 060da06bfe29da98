// Stand-in for the host framework: list format, no parsing.
package com.cyrarix.basic.config;

public final class CommaSeparatedStrings {
}
