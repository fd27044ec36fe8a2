/*
 * Helpers for the recording workspace: one makes and names the folder under the app's files
 * folder, one sums a tree's bytes recursively and converts to MB, one deletes a tree bottom-up.
 */
package com.rallerel.qupai;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/** The folder where recordings are kept, created when missing; its path ends with a separator. */
	public static String getVideoWorksSpace(Context context) {
		File dir = new File(context.getFilesDir(), "qupai");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** The size of all the files under dir, in MB. */
	public static double getDirSize(File dir) {
		return bytes(dir) / (1024.0 * 1024.0);
	}

	private static long bytes(File file) {
		File[] children = file.listFiles();
		// `listFiles` gives null for a plain file, which ends the recursion with that file's own
		// length.
		if (children == null) {
			return file.length();
		}
		long total = 0;
		for (File child : children) {
			total += bytes(child);
		}
		return total;
	}

	public static void deleteDir(File dir) {
		// Children are deleted first because `File.delete` fails on a folder that still has
		// entries.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
