/*
 * Wraps one standard stream, either an input stream for reading or a print stream for writing. The
 * constructor sets the stream directly, so the lazy init methods have nothing to create.
 */
package com.fenreren.cldc.s3;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class NativeFileDescriptorStandardIO extends NativeFileDescriptor {
	public NativeFileDescriptorStandardIO(InputStream is) {
		if (is==null) throw new IllegalArgumentException();
		inputStream=is;
	}
	public NativeFileDescriptorStandardIO(PrintStream ps) {
		if (ps==null) throw new IllegalArgumentException();
		outputStream=ps;
	}

	@Override
	public void initInputStream() throws IOException {}

	@Override
	public void initOutputStream() throws IOException {}

	@Override
	public void setBlocking(boolean block) throws IOException {
		// standard i/o is always blocking so do nothing
	}
}
