package com.obvetor.cof;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
