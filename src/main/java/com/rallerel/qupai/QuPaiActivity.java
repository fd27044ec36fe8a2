/*
 * Does the whole recording synchronously in `onCreate`, sets the result and finishes at once, so
 * it shows no screen of its own.
 */
package com.rallerel.qupai;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.recorder.Recorder;

/**
 * Opens the recorder with the options that QuPaiModule put into its intent, and finishes with the recording, or
 * RESULT_CANCELED when it fails.
 */
public class QuPaiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setResult(RESULT_OK, Recorder.record(getIntent().getExtras(), FileUtils.getVideoWorksSpace(this)));
		} catch (Exception e) {
			Log.e("QuPaiActivity", "recording failed", e);
			setResult(RESULT_CANCELED);
		}
		// This is reached from both branches, so the caller always receives either `RESULT_OK`
		// with data or `RESULT_CANCELED`.
		finish();
	}
}
