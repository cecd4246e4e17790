package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen shown on the one full-screen canvas.
 */
public abstract class Scene {
	/**
	 * Every scene shares the one canvas, which getInstance creates on first use.
	 */
	protected Screens canvas = Screens.getInstance();

	protected abstract void paint(Graphics g);

	/**
	 * Gets every key press (257) and release (258); wParam is the key code.
	 */
	public boolean handleKey(EventMessage e) {
		// By default every key is ignored.
		return false;
	}

	/**
	 * Called each time the canvas shows this scene, also when it is shown again.
	 */
	protected void onVisibilityChanged(boolean visible) {
	}
}
