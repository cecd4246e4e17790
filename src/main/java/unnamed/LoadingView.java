package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A wait popup in PopupPanel's look: a message above a row of five dots, one of them lit in
 * turn. The right soft key calls the handler's onRightSoftKey, the left one (when labelled) onLeftSoftKey.
 */
public final class LoadingView {
	/**
	 * Callers pass the soft-key bar top plus this and draw the soft keys first, so the panel ends
	 * this far above bottomY and the labels stay visible.
	 */
	private static final int BOTTOM_GAP = 25;
	private final Screens canvas;
	private final Font font = TextRenderer.defaultFont;
	private final Image frameImage = CommonUtil.loadImage("/tanchu02.png");
	private KeyHandler handler;
	private int action = -1;
	private boolean showing;
	private String message = "", leftText, rightText;

	public LoadingView(Screens canvas) {
		this.canvas = canvas;
	}

	/**
	 * Shows the view with no message and no soft-key labels.
	 */
	public final void start(int action, KeyHandler handler) {
		// Labels and message from an earlier run are cleared; callers set them after start.
		this.action = action;
		this.handler = handler;
		this.message = "";
		this.leftText = null;
		this.rightText = null;
		this.showing = true;
		canvas.refresh();
	}

	public final void dismiss() {
		showing = false;
		// Without a handler, later key presses are ignored.
		handler = null;
		action = -1;
		canvas.refresh();
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	/** The left soft-key label; null for none. */
	public final void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	/** The right soft-key label. */
	public final void setCancelText(String rightText) {
		this.rightText = rightText;
	}

	public final String getLeftText() {
		return leftText;
	}

	public final String getRightText() {
		return rightText;
	}

	public final boolean isShowing() {
		return showing;
	}

	/** The id given to start, -1 once dismissed. */
	public final int getAction() {
		return action;
	}

	public final void handleKey(int keyCode) {
		if (handler == null) {
			return;
		}
		if (canvas.isRightSoftKey(keyCode)) {
			handler.onRightSoftKey();
		} else if (leftText != null && canvas.isLeftSoftKey(keyCode)) {
			handler.onLeftSoftKey();
		}
	}

	public final void paint(int bottomY, Graphics g) {
		int screenWidth = canvas.getWidth();
		// Covers the screen above the soft-key bar with the band and leaves the bar itself
		// untouched.
		Painter.fillTransparentBand(g, 0, 0, screenWidth, canvas.getHeight() - Metrics.softKeyBarHeight);
		int rowHeight = font.getHeight() + 2;
		// Leaves 12-pixel margins on each side of the frame.
		Vector lines = TextWrapper.wrap(message, font, frameImage.getWidth() - 24);
		// 3 pixels of padding above and below, one row per line and one row for the dots; with a
		// 14-pixel font and two lines, 6 + 16 * 3 = 54.
		int height = 6 + rowHeight * (lines.size() + 1);
		int left = (screenWidth - frameImage.getWidth()) / 2;
		int top = bottomY - BOTTOM_GAP - height;
		HitRect clip = new HitRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		// The frame image is cut to the panel's height, so only its top part shows.
		g.clipRect(left, top, frameImage.getWidth(), height);
		g.drawImage(frameImage, left, top, Graphics.TOP | Graphics.LEFT);
		TextWrapper.restoreClip(clip, g);
		g.setFont(font);
		g.setColor(6118749);
		for (int i = 0; i < lines.size(); i++) {
			char[] line = (char[]) lines.elementAt(i);
			TextRenderer.drawChars(line, 0, line.length, screenWidth / 2, top + 3 + i * rowHeight, Graphics.TOP | Graphics.HCENTER, g);
		}
		// the lit dot moves on every 300 ms; the canvas repaints while busy
		int lit = (int) (System.currentTimeMillis() / 300 % 5);
		// Centres the 6-pixel dots in the row below the text.
		int dotY = top + 3 + lines.size() * rowHeight + (rowHeight - 6) / 2;
		for (int i = 0; i < 5; i++) {
			g.setColor(i == lit ? 3441860 : 12895428);
			// Five 6-pixel dots at a 10-pixel pitch span 46 pixels, starting 24 left of the
			// centre.
			g.fillRect(screenWidth / 2 - 24 + i * 10, dotY, 6, 6);
		}
	}
}
