/*
 * Wraps the result intent and reads its extras by key; a missing path or thumbnail reads as null
 * and a missing duration as 0.
 */
package com.rallerel.qupai;

import android.content.Intent;

/** The recording that QuPaiActivity hands back. */
public class RecordResult {

	private final Intent mData;

	public RecordResult(Intent data) {
		mData = data;
	}

	public String getPath() {
		return mData.getStringExtra("path");
	}

	public String[] getThumbnail() {
		return mData.getStringArrayExtra("thumbnail");
	}

	/** In milliseconds. */
	public long getDuration() {
		return mData.getLongExtra("duration", 0);
	}
}
