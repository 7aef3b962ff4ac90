/*
 * Application subclass whose startup only runs the default Application initialization.
 */
package com.ei.ei;

import android.app.Application;

public class CApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
