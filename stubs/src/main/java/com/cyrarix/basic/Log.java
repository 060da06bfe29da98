// Stand-in for the host framework: setup problems.
package com.cyrarix.basic;

public interface Log {
}
