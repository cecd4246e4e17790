package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.tencent.AppController;

/**
 * The phone-book contacts with check boxes: FIRE checks one, Send invites the checked ones by
 * SMS (ContactCache.sendInvites), Back returns to the contact list.
 */
public final class RecommendScreen extends BaseScreen {
	private static RecommendScreen instance;
	private final Vector accounts = new Vector(), rows = new Vector();
	private boolean[] checked = new boolean[0];
	private int checkedCount, selected, first;
	/** The highlighted row is two rows high. */
	private final int visibleRows = bodyHeight / ListItem.itemHeight - 1;

	public static RecommendScreen getInstance() {
		if (instance == null) {
			instance = new RecommendScreen();
		}
		return instance;
	}

	private RecommendScreen() {
		setHeaderStyle(3);
		setTitle("Invite friends");
	}

	/**
	 * Rebuilds the list from ContactCache.contactItems with nothing checked.
	 */
	public final void load() {
		accounts.removeAllElements();
		rows.removeAllElements();
		for (int i = 0; i < ContactCache.contactItems.size(); i++) {
			Account account = (Account) ContactCache.contactItems.elementAt(i);
			ListItem row = new ListItem(account);
			row.setX(0);
			accounts.addElement(account);
			rows.addElement(row);
		}
		// checked, accounts and rows share one index, so all three must be rebuilt together.
		checked = new boolean[rows.size()];
		checkedCount = 0;
		selected = 0;
		first = 0;
	}

	protected final void paint(Graphics g) {
		g.setColor(16119800);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		int y = titleBarHeight + 2;
		// Drawing starts at the scroll position and stops at the soft key bar or the last row.
		for (int i = first; i < rows.size() && y < screenHeight - barHeight; i++) {
			ListItem row = (ListItem) rows.elementAt(i);
			int box = checked[i] ? 1 : 0;
			row.highlighted = i == selected;
			row.setY(y);
			row.paint(g, box, box);
			// The highlighted row takes a double height, which is why visibleRows reserves one
			// row.
			y += row.highlighted ? ListItem.itemHeight << 1 : ListItem.itemHeight;
		}
		Layout.drawScrollBar(selected, rows.size(), visibleRows, screenWidth - 6, titleBarHeight + 2, bodyHeight - 4, g);
		paintHeader(g);
		drawSoftKeysLeft("Send", "Back", g, checkedCount);
	}

	public final boolean handleKey(EventMessage e) {
		if (e.getEType() != 257) {
			return false;
		}
		int action = canvas.getGameAction(e.wParam);
		// first follows the selection so that the selected row stays within visibleRows of it.
		if (action == Canvas.UP && selected > 0) {
			if (--selected < first) {
				first = selected;
			}
		} else if (action == Canvas.DOWN && selected < rows.size() - 1) {
			// For example, with visibleRows 7 and first 0, moving to row 7 makes first 1.
			if (++selected >= first + visibleRows) {
				first = selected - visibleRows + 1;
			}
		} else if (action == Canvas.FIRE && rows.size() > 0) {
			checked[selected] = !checked[selected];
			// checkedCount must always equal the number of true entries in checked, since the Send
			// array is sized by it.
			checkedCount += checked[selected] ? 1 : -1;
		} else if (canvas.isLeftSoftKey(e.wParam) && checkedCount > 0) {
			String[] numbers = new String[checkedCount];
			// The numbers are filled in list order. n ends exactly at checkedCount because the
			// count matches the true entries.
			for (int i = 0, n = 0; i < checked.length; i++) {
				if (checked[i]) {
					numbers[n++] = ((Account) accounts.elementAt(i)).phone;
				}
			}
			ContactCache.getInstance().sendInvites(numbers);
			canvas.show(AppController.getInstance().getContactListScreen(), false);
		} else if (canvas.isBackKey(e.wParam)) {
			canvas.show(AppController.getInstance().getContactListScreen(), false);
		}
		return false;
	}
}
