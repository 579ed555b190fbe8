package com.fenreren.cldc.s3;

import java.util.ArrayList;

/*
 * This class keeps the array list of file descriptor reserved
 * by the application
 * 
 */
public class FileDescriptorPool {
	/**
	 * Shared and static; ArrayList is not synchronized, so callers must guard concurrent access.
	 */
	public static ArrayList<NativeFileDescriptor> FD_Pool = new ArrayList<NativeFileDescriptor>();
}
