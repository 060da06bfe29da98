// Stand-in for the host framework: binary data in memory.
package com.cyrarix.basic.io.binary;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BinaryData implements BinaryDataSource {

	private final byte[] _data;

	public BinaryData(byte[] data) {
		_data = data;
	}

	public InputStream getStream() {
		return new ByteArrayInputStream(_data);
	}

	@Override
	public BinaryData toData() {
		return this;
	}
}
