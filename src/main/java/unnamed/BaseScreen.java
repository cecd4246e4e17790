/*
 * Base class for the app's screens. Its constructor caches font and screen metrics, registers the
 * screen as log and chat listener, and loads header images. Subclasses call its helpers from their
 * own paint code: paintHeader for the top bar, the drawSoftKeys variants for the bottom bar, and
 * drawScrollBar for the track. The busy flag and the unread count are static, and changing either
 * one repaints the canvas, so the header icons of every screen follow startLoading, stopLoading,
 * onUnreadMessage and onAllRead.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends Scene implements LogListener, ChatListener, KeyHandler {
	/**
	 * When active, the ticker takes over paint and replaces the soft key labels.
	 */
	private PopupPanel ticker;
	/**
	 * Selects the paintHeader case. Any value outside 0 to 4 draws nothing.
	 */
	private int headerStyle;
	private String title;
	private Image iconBusy, bgNormal, bgAlt;
	protected Font font;
	protected int cjkCharWidth, fontHeight, screenWidth, screenHeight;
	/**
	 * Static, so one value is shared by every screen. Each constructor may enlarge barHeight and
	 * resets titleBarHeight to 30.
	 */
	public static int barHeight, titleBarHeight, menuBarHeight;
	private int trackHeight;
	/**
	 * The track is scrollBarWidth pixels wide and the thumb is drawn only scrollBarThumb wide
	 * inside it.
	 */
	private int scrollBarWidth, scrollBarThumb;
	/**
	 * Screen height left between the title bar and the soft key bar.
	 */
	protected int bodyHeight;

	static {
		barHeight = 22;
		titleBarHeight = 30;
		menuBarHeight = 30;
	}

	public BaseScreen() {
		this.ticker = new PopupPanel();
		this.headerStyle = 0;
		this.title = "";
		this.font = TextRenderer.defaultFont;
		this.trackHeight = 0;
		this.scrollBarWidth = 4;
		this.scrollBarThumb = 2;
		this.bodyHeight = 0;
		cjkCharWidth = this.font.charWidth('\u56fd');
		fontHeight = this.font.getHeight();
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// Registers this screen with both singletons, so log and chat events reach it.
		NetworkManager.getInstance().setLogListener(this);
		MessageCache.getInstance().setListener(this);
		ScrollMenu.initColors(
			1933228, 1933228, 9948126,
			9948126, 16777215, 9948126
		);
		CommonUtil.loadImage("/Qxin2.png");
		CommonUtil.loadImage("/Qxin.png");
		iconBusy = CommonUtil.loadImage("/07.png");
		bgNormal = CommonUtil.loadImage("/01.png");
		bgAlt = CommonUtil.loadImage("/02.png");
		titleBarHeight = 30;
		// Grows the bar to fit the font. With fontHeight 14, 14+2 is less than 22, so the bar
		// stays 22; with 24, it becomes 26. Because the field is static, it never shrinks again.
		barHeight = Math.max(fontHeight + 2, barHeight);
		// With screenHeight 320 and barHeight 22, bodyHeight is 320-30-22 = 268 and trackHeight is
		// 264.
		bodyHeight = screenHeight - titleBarHeight - barHeight;
		trackHeight = bodyHeight - 4;
	}

	/**
	 * Labels are bottom-anchored at screenHeight-(barHeight-fontHeight)/2, which centres them
	 * vertically in the bar. For 320, 22 and 14, that is y = 316. A null label is skipped, but the
	 * bar is still filled.
	 */
	protected void drawSoftKeys(String leftText, String rightText, String centerText, Graphics g) {
		g.setColor(2960685);
		g.fillRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), barHeight);
		g.setFont(font);
		g.setColor(15987699);
		if (leftText != null) g.drawString(leftText, 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		if (centerText != null) g.drawString(centerText, screenWidth / 2, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
		if (rightText != null) g.drawString(rightText, screenWidth - 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	/**
	 * Same bar as the three-label version, with no centre label.
	 */
	protected final void drawSoftKeys(String leftText, String rightText, Graphics g) {
		g.setColor(2960685);
		g.fillRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), barHeight);
		g.setFont(font);
		g.setColor(15987699);
		if (leftText != null) g.drawString(leftText, 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		if (rightText != null) g.drawString(rightText, screenWidth - 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Style 0 draws no header, 1 and 3 draw a titled bar, 2 and 4 draw a background image with
	 * unread and busy icons.
	 */
	protected void paintHeader(Graphics g) {
		int x;
		int y;
		switch (headerStyle) {
			case 0 :
				break;
			case 1 :
				x = canvas.getWidth() / 2;
				y = (titleBarHeight - fontHeight) / 2;
				g.setColor(0);
				g.drawRect(0, 0, canvas.getWidth(), titleBarHeight);
				g.setColor(13954553);
				g.setFont(font);
				g.drawString(title, x, y, Graphics.TOP | Graphics.HCENTER);
				break;
			// Draws the unread icon right of centre only while Account.unreadCount is positive,
			// and the busy icon at the left only while the static busy flag is set.
			case 2 :
				g.drawImage(bgNormal, 0, 0, 0);
				if (Account.unreadCount > 0) {
					g.setColor(255);
					g.drawImage(iconBusy, canvas.getWidth() / 2 + (Metrics.iconSpacing << 1), 1, 0);
				}
				if (busy) {
					g.setColor(255);
					g.drawImage(iconBusy, 20, 5, 0);
				}
				break;
			case 3 :
				x = canvas.getWidth() / 2;
				y = (titleBarHeight - fontHeight) / 2;
				Painter.drawGradientBox(0, 0, canvas.getWidth(), titleBarHeight, 6533872, 3441860, 1, false, g);
				g.setColor(0);
				g.drawRect(0, 0, canvas.getWidth() - 1, titleBarHeight);
				g.setColor(3574969);
				g.setFont(font);
				g.setColor(16777215);
				g.drawString(title, x, y, Graphics.TOP | Graphics.HCENTER);
				break;
			// Same as case 2 but over the alternate background image.
			case 4 :
				g.drawImage(bgAlt, 0, 0, 0);
				if (Account.unreadCount > 0) {
					g.setColor(255);
					g.drawImage(iconBusy, canvas.getWidth() / 2 + (Metrics.iconSpacing << 1), 1, 0);
				}
				if (busy) {
					g.setColor(255);
					g.drawImage(iconBusy, 20, 5, 0);
				}
		}
	}

	/**
	 * The track is fixed below the title bar and spans trackHeight. The caller supplies the
	 * thumb's y and height in screen coordinates.
	 */
	protected final void drawScrollBar(final int thumbY, final int thumbH, Graphics g) {
		g.setColor(16119800);
		g.fillRect(screenWidth - 1 - scrollBarWidth, titleBarHeight + 2, scrollBarWidth, trackHeight);
		g.setColor(3441860);
		g.fillRect(screenWidth - scrollBarWidth, thumbY, scrollBarThumb, thumbH);
	}

	public final void setHeaderStyle(int headerStyle) {
		this.headerStyle = headerStyle;
	}

	public final synchronized void setTitle(String title) {
		this.title = title;
	}

	/**
	 * While the ticker is active, it is painted just above the soft key bar, the bar shows only
	 * its left text, and nothing else is drawn here.
	 */
	protected void paint(Graphics g) {
		if (this.ticker.isActive()) {
			this.ticker.paint(screenHeight - barHeight, g);
			drawSoftKeys(this.ticker.getLeftText(), "", g);
			return;
		}
	}

	public void onFireKey() {
	}
	public void onLeftSoftKey() {
	}
	public void onRightSoftKey() {
	}
	public void onNumberKey(int keyCode) {
	}

	/**
	 * A message arrived unread: the header shows its unread icon.
	 */
	public void onUnreadMessage() {
		// Each call adds one to the count that cases 2 and 4 of paintHeader test.
		Account.unreadCount++;
		canvas.refresh();
	}

	public void onAllRead() {
		Account.unreadCount = 0;
		canvas.refresh();
	}
	
	/**
	 * Shared by all screens, so one screen's startLoading shows the busy icon on whichever screen
	 * paints next.
	 */
	private static boolean busy = false;
	
	public final void startLoading() {
		busy = true;
		canvas.refresh();
	}
	
	public final void stopLoading() {
		busy = false;
		canvas.refresh();
	}

	/**
	 * The left label appears only when hasLeft is positive. Zero or a negative value hides it
	 * while keeping the bar.
	 */
	protected final void drawSoftKeysIf(String leftText, String rightText, String centerText, Graphics g, int hasLeft) {
		g.setColor(2960685);
		g.fillRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), barHeight);
		g.setFont(font);
		g.setColor(15987699);
		if (leftText != null && hasLeft > 0) g.drawString(leftText, 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		if (centerText != null) g.drawString(centerText, screenWidth / 2, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
		if (rightText != null) g.drawString(rightText, screenWidth - 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected final void drawSoftKeysLeft(String leftText, String rightText, Graphics g, int hasLeft) {
		g.setColor(2960685);
		g.fillRect(0, canvas.getHeight() - barHeight, canvas.getWidth(), barHeight);
		g.setFont(font);
		g.setColor(15987699);
		if (leftText != null && hasLeft > 0) g.drawString(leftText, 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.LEFT);
		if (rightText != null) g.drawString(rightText, screenWidth - 3, screenHeight - (barHeight - fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
