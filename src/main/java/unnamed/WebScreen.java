package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.tencent.AppController;

/**
 * Help and about text, scrolled a line at a time with up and down.
 */
public final class WebScreen extends BaseScreen {
	private static final String TEXT = "Qute sends free text, faces and voice messages to your friends who use Qute.\n\n"
		+ "Quters page: your friends who use Qute. Up and down choose a friend, OK opens the chat, 5 searches by name or number, "
		+ "1 and 4 page up and down, 3 and 6 jump to the top and the bottom.\n"
		+ "Menu > Check Quters finds the contacts of your phone book who use Qute. "
		+ "Menu > Invite friends invites the others by SMS.\n\n"
		+ "Q page: your chats and their unread messages. Left and right switch between the two pages.\n\n"
		+ "Chat: up and down choose a message, left and right choose Voice, Faces or Text. "
		+ "A voice message lasts up to 20 seconds. Menu plays, resends, copies or deletes a message.\n\n"
		+ "Set Ringtone in the Q page menu turns the new message sound on or off.";
	/**
	 * Text starts at x = 10 and the scroll bar sits at screenWidth - 7, so lines get screenWidth -
	 * 24: 240 pixels leave 216.
	 */
	private final Vector lines = TextWrapper.wrap(TEXT, font, screenWidth - 24);
	private final int lineHeight = fontHeight + 2;
	/**
	 * Whole lines that fit in the body after 8 pixels of gaps. bodyHeight 200 with fontHeight 16
	 * gives 192 / 18 = 10 rows.
	 */
	private final int rows = (bodyHeight - 8) / lineHeight;
	private int first;

	public WebScreen() {
		setHeaderStyle(3);
		setTitle("Help&about");
	}

	protected final void paint(Graphics g) {
		g.setColor(16119800);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(5800598);
		// Stops at the last line even when fewer than rows remain.
		for (int i = first; i < lines.size() && i < first + rows; i++) {
			char[] line = (char[]) lines.elementAt(i);
			TextRenderer.drawChars(line, 0, line.length, 10, titleBarHeight + 4 + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT, g);
		}
		// one bar position per first line that can be scrolled to
		Layout.drawScrollBar(first, lines.size() - rows + 1, 1, screenWidth - 7, titleBarHeight + 4, rows * lineHeight, g);
		paintHeader(g);
		drawSoftKeys(null, "Back", g);
	}

	public final boolean handleKey(EventMessage e) {
		if (e.getEType() == 257) {
			int action = canvas.getGameAction(e.wParam);
			if (action == Canvas.UP && first > 0) {
				first--;
			} else if (action == Canvas.DOWN && first + rows < lines.size()) {
				first++;
			} else if (canvas.isBackKey(e.wParam)) {
				// Back always opens the contact list.
				canvas.show(AppController.getInstance().getContactListScreen(), false);
			}
		}
		return false;
	}
}
