/*
 * MIDlet entry point: startApp hands itself to the AppController singleton, and pause and destroy
 * do nothing.
 */
package com.tencent;

import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	public static String appChannel = "";

	protected void startApp() {
		AppController.getInstance().initApp(this);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
	
}
