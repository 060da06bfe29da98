package com.cyrarix.uber3d.scene;

import com.cyrarix.basic.UnreachableAssertion;

import java.io.IOException;

public interface Writable {

	/**
	 * Writes objects content to given {@link Appendable}.
	 */
	void writeTo(Appendable out) throws IOException;

	/**
	 * Dumps given {@link Writable} to string.
	 * 
	 * @param obj
	 *            The {@link Writable} whose {@link Writable#writeTo(Appendable)} output is returned.
	 */
	public static String toString(Writable obj) {
		StringBuilder buffer = new StringBuilder();
		try {
			obj.writeTo(buffer);
		} catch (IOException ex) {
			// StringBuilder's append methods never throw IOException, so this catch exists only to
			// satisfy writeTo's checked signature.
			throw new UnreachableAssertion("Writing to buffer cannot fails with IOException.", ex);
		}
		return buffer.toString();
	}

}
