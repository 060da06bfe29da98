// Stand-in for the host framework: text fragments.
package com.cyrarix.layout.basic.fragments;

public final class Fragments {

	public static String text(String text) {
		return text;
	}
}
