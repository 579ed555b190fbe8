package com.fenreren.cldc.s3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for descriptors; streams are created lazily by subclasses and stay null until first use.
 */
public abstract class NativeFileDescriptor {
	protected InputStream inputStream ;
	protected OutputStream outputStream ;

	public InputStream getInputStream() {return inputStream;}
	public OutputStream getOutputStream() {return outputStream;}

	// these inits will be call once or never
	protected abstract void initInputStream() throws IOException;
	protected abstract void initOutputStream() throws IOException;

	// These methods are called when user tries to use streams
	// to init the stream
	public InputStream inputStream()throws IOException{
		// The stream is null until init runs; once set, init is not called again.
		if (inputStream==null)initInputStream();
		return inputStream;
	}
	public OutputStream outputStream()throws IOException{
		if (outputStream==null)initOutputStream();
		return outputStream;
	}

	/**
	 * Every read or write goes through the lazy accessors, so the first call may open the stream.
	 */
	public int available()throws IOException{return inputStream().available();}

	public int read() throws IOException {return inputStream().read();}
	public int read(byte buf[], int offset, int length) throws IOException {return inputStream().read(buf,offset,length);}

	public void write(int b) throws IOException {outputStream().write(b);}
	public void write(byte buf[], int offset, int length) throws IOException {outputStream().write(buf,offset,length);}

	public void flush() throws IOException{outputStream().flush();}

	/**
	 * Both streams are closed even if the first close fails; if both fail, the output stream's
	 * exception is the one thrown.
	 */
	public void close() throws IOException {
		IOException ex=null;
		try{
			if (inputStream!=null) inputStream.close();
		}catch(IOException e) {ex=e;}
		try{
			if (outputStream!=null)outputStream.close();
		}catch(IOException e) {ex=e;}
		if (ex!=null) throw ex;
	}

	/**
	 * Set this socket as blocking or non-blocking mode
	 * 
	 * @param block true in case of block mode requested
	 * @throws IOException 
	 */
	public abstract void setBlocking(boolean block) throws IOException;
	
	/**
	 * Default for descriptors with no options: every option reads as 0.
	 */
	public int getOption(int option) throws IOException {
		return 0;
	}
	
}
