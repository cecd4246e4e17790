/*
 * Runnable that calls AppController.loadStoredData for the controller it was given, off the
 * startup caller's thread.
 */
package com.tencent;

final class StartupRunnable implements Runnable {
	private AppController controller;

	StartupRunnable(AppController controller) {
		this.controller = controller;
	}

	public final void run() {
		AppController.loadStoredData(this.controller);
	}
}
