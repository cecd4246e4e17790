package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key codes of the keys that have no game action (those of MicroEmulator's default device).
 */
public final class KeyMap {
	public static final int[] leftSoftKeys = {-6};
	public static final int[] rightSoftKeys = {-7};
	/** The centre select key. */
	public static final int[] selectKeys = {-5};
	/** Clear / back keys. */
	public static final int[] clearKeys = {-8};
	/** Cycles the search box's input mode. */
	public static final int modeKey = Canvas.KEY_POUND;

	/**
	 * Each role is an array so that several key codes can serve it; any match counts.
	 */
	static boolean contains(int[] keys, int keyCode) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == keyCode) {
				return true;
			}
		}
		return false;
	}
}
