// Stand-in for the host framework: binary data source.
package com.cyrarix.basic.io.binary;

public interface BinaryDataSource {

	BinaryData toData();
}
