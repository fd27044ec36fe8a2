// Stand-in for the host engine's context of one script call: its parameters and the script's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject mParams;

	public UZModuleContext(JSONObject params) {
		mParams = params;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name) {
		return mParams.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return mParams.optInt(name, fallback);
	}

	public boolean optBoolean(String name) {
		return mParams.optBoolean(name);
	}

	public void success(JSONObject ret, boolean delete) {
		callback(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		callback(ret, err, delete);
	}

	/** The script's callback, which the host supplies; delete false keeps it for more answers. */
	protected void callback(JSONObject ret, JSONObject err, boolean delete) {
	}
}
