package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen canvas. It paints the current scene and hands it every key press (257)
 * and release (258), then repaints. show may be called from any thread.
 */
public final class Screens extends Canvas implements Runnable {
	private static Screens instance;
	private MIDlet midlet;
	private volatile Scene current;
	/** While set, the scene is repainted every 200 ms (recording and playback clocks, loading). */
	public boolean busy;
	/** Set by the voice recorder when a recording may be uploaded. */
	public boolean ready;

	private Screens() {
	}

	public static synchronized Screens getInstance() {
		if (instance == null) {
			instance = new Screens();
		}
		return instance;
	}

	/**
	 * Full-screen mode is set here, before any screen reads the canvas size.
	 */
	public final Screens init(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		return this;
	}

	public final void start() {
		new Thread(this).start();
	}

	/**
	 * Never ends. Every 200 ms it repaints, but only while busy is set.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			if (busy) {
				repaint();
			}
		}
	}

	/**
	 * Makes the scene current and puts the canvas back on the display. The flag is not used.
	 */
	public final void show(Scene scene, boolean flag) {
		// current is volatile, so the paint and key threads see the new scene at once.
		current = scene;
		scene.onVisibilityChanged(true);
		Display display = Display.getDisplay(midlet);
		// Only switches the display when another Displayable is showing, such as a system screen.
		if (display.getCurrent() != this) {
			display.setCurrent(this);
		}
		repaint();
	}

	/**
	 * Shows a system screen (Form, TextBox, Alert) over the canvas; the current scene stays.
	 */
	public final void show(Displayable displayable, boolean flag) {
		Display.getDisplay(midlet).setCurrent(displayable);
	}

	public final Scene getCurrentScene() {
		return current;
	}

	public final void refresh() {
		repaint();
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

	public final HitRect getScreenBounds() {
		return new HitRect(0, 0, getWidth(), getHeight());
	}

	protected final void paint(Graphics g) {
		// A local copy keeps the scene fixed between the null test and the call, even if show runs
		// on another thread.
		Scene scene = current;
		if (scene != null) {
			scene.paint(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		deliver(257, keyCode);
	}

	protected final void keyReleased(int keyCode) {
		deliver(258, keyCode);
	}

	private void deliver(int type, int keyCode) {
		// The same local copy is used as in paint.
		Scene scene = current;
		if (scene == null) {
			return;
		}
		EventMessage e = new EventMessage(type);
		e.wParam = keyCode;
		scene.handleKey(e);
		// Repaints after every key, whatever handleKey returns.
		repaint();
	}

	/**
	 * Digit and soft keys have no game action here: the screens test digits ('5' search, '4'/'6'
	 * paging) only after the game actions.
	 */
	public final int getGameAction(int keyCode) {
		// These keys are answered before super, so a device that maps a digit to a game action
		// still gets 0 here.
		if (isNumberKey(keyCode) || isLeftSoftKey(keyCode) || isRightSoftKey(keyCode)) {
			return 0;
		}
		try {
			// MIDP throws IllegalArgumentException for a code that is not a valid key, and this is
			// reported as 0.
			return super.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static boolean isNumberKey(int keyCode) {
		// KEY_NUM0 to KEY_NUM9 are the contiguous codes 48 to 57, so '*' and '#' are not digits
		// here.
		return keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9;
	}

	public final boolean isLeftSoftKey(int keyCode) {
		return KeyMap.contains(KeyMap.leftSoftKeys, keyCode);
	}

	public final boolean isRightSoftKey(int keyCode) {
		return KeyMap.contains(KeyMap.rightSoftKeys, keyCode);
	}

	/** The left soft key ("Menu", "OK", "Select"). */
	public final boolean isSelectKey(int keyCode) {
		return isLeftSoftKey(keyCode);
	}

	public final boolean isBackKey(int keyCode) {
		// The back key is the right soft key or any clear key.
		return isRightSoftKey(keyCode) || KeyMap.contains(KeyMap.clearKeys, keyCode);
	}

	public final boolean isFireKey(int keyCode) {
		return KeyMap.contains(KeyMap.selectKeys, keyCode);
	}
}
