// Stand-in for the host engine's helpers that the module calls.
package com.uzmap.pkg.uzcore;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONTokener;

public class UZCoreUtil {

	public static String readString(InputStream in) throws IOException {
		return new String(ByteStreams.toByteArray(in), Charsets.UTF_8);
	}

	/** The JSONObject or JSONArray that the text holds. */
	public static Object parseToJson(String text) throws JSONException {
		return new JSONTokener(text).nextValue();
	}
}
