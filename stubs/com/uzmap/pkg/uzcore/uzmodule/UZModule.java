// Stand-in for the host engine's base of script modules.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

	protected Context mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getContext();
	}

	public Context getContext() {
		return mContext;
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** widget://X is X in the widget folder; any other path stays as it is. */
	public String makeRealPath(String path) {
		if (path.startsWith("widget://")) {
			return new File(mWebView.getWidget(), path.substring("widget://".length())).getAbsolutePath();
		}
		return path;
	}
}
