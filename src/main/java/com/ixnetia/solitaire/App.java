/*
 * Stores the Application instance statically and, on creation, sets C.PATH_CACHE to the cache
 * directory followed by a slash.
 */
package com.ixnetia.solitaire;

import android.app.Application;

public class App extends Application {
	protected static App app;

	@Override
	public void onCreate() {
		super.onCreate();

		app = this;
		C.PATH_CACHE = getCacheDir() + "/";
	}

}
