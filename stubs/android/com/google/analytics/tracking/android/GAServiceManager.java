/*
 * Stand-in for Google Analytics v3's GAServiceManager (an analytics service, not rebuilt here).
 * Nothing is queued, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Ignored; the library dispatches queued hits this often.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}
}
