package com.obvetor.cof;

import android.app.Application;

import com.lanlavia.lib.BaseApp;

/**
 * Sets up the helper library (image loader, main-thread handler, directories) before any screen
 * starts.
 */
public class CofApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so BaseApp is set before helpers read it.
		BaseApp.init(this, "cof");
	}
}
