// Stand-in for the host engine's web view: it only tells a module its host activity and the folder of the app's widget.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import java.io.File;

public class UZWebView {

	private final Context mContext;
	private final File mWidget;

	public UZWebView(Context context, File widget) {
		mContext = context;
		mWidget = widget;
	}

	public Context getContext() {
		return mContext;
	}

	public File getWidget() {
		return mWidget;
	}
}
