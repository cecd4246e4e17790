package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.tencent.AppController;

/**
 * Stands in for the chats tab while the user is not activated and offers activation.
 */
public final class ProfileScreen extends BaseScreen {
	/**
	 * Wrapped once at construction to the screen width less 40. That leaves 20 px each side,
	 * matching the x of 20 used when drawing.
	 */
	private final Vector lines = TextWrapper.wrap("Activate Qute so you can talk and text your friends for free", font, screenWidth - 40);

	protected final void paint(Graphics g) {
		g.setColor(16119800);
		g.fillRect(0, 0, screenWidth, screenHeight);
		setHeaderStyle(2);
		paintHeader(g);
		// Vertical layout: header, a 10 px gap, the icon, a 10 px gap, then the text.
		int y = titleBarHeight + 10;
		g.drawImage(SessionState.activateIcon, screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		y += SessionState.activateIcon.getHeight() + 10;
		g.setFont(font);
		g.setColor(5800598);
		for (int i = 0; i < lines.size(); i++) {
			char[] line = (char[]) lines.elementAt(i);
			// Lines are spaced fontHeight plus 2 px apart.
			TextRenderer.drawChars(line, 0, line.length, 20, y + i * (fontHeight + 2), Graphics.TOP | Graphics.LEFT, g);
		}
		drawSoftKeys("Activate", "Back", "OK", g);
	}

	/**
	 * Acts on the press; the release then reaches the next screen, which ignores a release
	 * without its press.
	 */
	public final boolean handleKey(EventMessage e) {
		if (e.getEType() == 257) {
			int action = canvas.getGameAction(e.wParam);
			// The left soft key and FIRE both open activation. The back key and RIGHT return to
			// the contact list.
			if (canvas.isLeftSoftKey(e.wParam) || action == Canvas.FIRE) {
				canvas.show(new ActivateScreen(), false);
			} else if (canvas.isBackKey(e.wParam) || action == Canvas.RIGHT) {
				canvas.show(AppController.getInstance().getContactListScreen(), false);
			}
		}
		// Always false, whether the key was used or not.
		return false;
	}
}
