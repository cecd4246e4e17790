/*
 * Drives a contact-list screen on a MIDP canvas with three rows: a "My Profile" row, a "Miss Q"
 * row for one service account, and a scrolling list of contacts filled from ContactCache, with a
 * digit search box at the bottom. Key events arrive through handleKey(EventMessage), where one
 * event type arms keyPending and a second one runs the navigation. That navigation moves focus
 * between the three rows (currentTab 1, 2, 3), pages the list, feeds the search box or opens a
 * ScrollMenu. Menu picks, PopupPanel prompts and the LoadingView all report back to this object,
 * and onLeftSoftKey and onRightSoftKey decide what to do by comparing the pending result code with
 * the ACTION_ ids. NetworkManager reports check results to onResponse, and the LCDUI invite and
 * profile forms built here return through commandAction. The static searching, lastSearch and
 * syncState fields are shared by every instance and read by both paint and the key handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.tencent.AppController;

public final class SessionState extends BaseScreen implements ScreenListener, StateListener, MenuActionListener, CommandListener, ItemStateListener, ResponseCallback {
	/**
	 * Contacts shown in the list, never including the service entry. applySearch replaces this
	 * vector with a filtered one, and refreshList rebuilds it from ContactCache.storedItems.
	 */
	private Vector quters = new Vector();
	/**
	 * Height of one list row in pixels. Scrolling moves in whole multiples of it, and drawList
	 * gives the selected entry two of these heights.
	 */
	private int rowHeight = Account.ROW_HEIGHT;
	/**
	 * scrollOffset is added to every row's y; it is 0 at the top and goes negative as the list
	 * scrolls. currentTab picks the focused row: 1 is My Profile, 2 is Miss Q and 3 is the contact
	 * list. On tab 3, selectedIndex is the chosen contact; it is -1 when the list has no focus.
	 */
	private int scrollOffset = 0, selectedIndex = -1, currentTab = 0;
	private int headerHeight = font.getHeight() + 2;
	/**
	 * Rows that fit between the list header and the search bar, minus one. Example with
	 * screenHeight 320, titleBarHeight 20, font height 16 (so header 18), barHeight 20,
	 * menuBarHeight 24 and rowHeight 30: (320-30-18-4-36-44)/30 - 1 = 188/30 - 1 = 6 - 1 = 5.
	 */
	private int visibleRows = (screenHeight - 30 - headerHeight - 4 - (BaseScreen.titleBarHeight + font.getHeight()) - (barHeight + BaseScreen.menuBarHeight)) / rowHeight - 1;
	private int spareCounter = 0;
	/**
	 * Y of the first contact row: title bar, one font line, 3 px, 30 px, the header and 4 px. With
	 * the numbers above this is 20+16+3+30+18+4 = 91. scrollThumbPos is reset to the same sum
	 * throughout the class.
	 */
	private int listTop = BaseScreen.titleBarHeight + font.getHeight() + 3 + 30 + headerHeight + 4;
	/**
	 * Bottom of the list area, above the search bar and soft-key bar. drawList paints a row only
	 * when its y is at most listBottom - rowHeight.
	 */
	private int listBottom = screenHeight - (barHeight + BaseScreen.menuBarHeight);
	/**
	 * Scroll bar thumb size, set by updateScrollThumb. It stays 0 until that method runs.
	 */
	private int scrollThumbLength = 0;
	/**
	 * Thumb top. It starts at listTop, and the key handlers recompute it from scrollOffset.
	 */
	private int scrollThumbPos = BaseScreen.titleBarHeight + font.getHeight() + 3 + 30 + headerHeight + 4;
	/**
	 * The left soft key opens profileMenu on tab 1 and friendsMenu on any other tab. activeMenu is
	 * whichever was opened last, and paint and handleKey route to it while it is open.
	 */
	private ScrollMenu friendsMenu, activeMenu, profileMenu;
	public static Image activateIcon = null;
	private Image searchIcon = null;
	/**
	 * One prompt at a time. The ACTION_ id given to showText comes back as its result code, which
	 * tells the soft-key handlers which prompt is being answered.
	 */
	private PopupPanel tipDialog = new PopupPanel();
	private LoadingView loadingView = new LoadingView(canvas);
	/**
	 * Result codes for tipDialog and loadingView. Each is taken from PopupPanel.nextId when the
	 * class loads and compared in onLeftSoftKey, onRightSoftKey and onFireKey.
	 */
	private static final int ACTION_ACTIVATE = PopupPanel.nextId();
	private static final int ACTION_CONNECT = PopupPanel.nextId();
	private static final int ACTION_EXIT = PopupPanel.nextId();
	private static final int ACTION_FIND = PopupPanel.nextId();
	private static final int ACTION_FEEDBACK = PopupPanel.nextId();
	private static final int ACTION_NEW_FRIENDS = PopupPanel.nextId();
	private static final int ACTION_CHECKING = PopupPanel.nextId();
	private static int ACTION_NETWORK_ERROR = PopupPanel.nextId();
	private static final int ACTION_NOT_ACTIVATED = PopupPanel.nextId();
	private static final int ACTION_UPDATE = PopupPanel.nextId();
	private static final int ACTION_FORCE_UPDATE = PopupPanel.nextId();
	private static final int ACTION_LOADING = PopupPanel.nextId();
	private static final int ACTION_DISMISS = PopupPanel.nextId();
	private static final int ACTION_NO_QUTERS = PopupPanel.nextId();
	private static final int ACTION_STORAGE_SCARCE = PopupPanel.nextId();
	private static final int ACTION_STORAGE_FULL = PopupPanel.nextId();
	private Form recommendForm = null;
	private Command sendCommand = new Command("Send", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private TextField inviteTextField = null;
	private TextField inviteNumberField = null;
	private Form saveForm = null;
	private Command saveCommand = new Command("Save", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.BACK, 1);
	private TextField phoneField;
	private TextField nameField;
	private TextField emailField;
	private TextField birthdayField;
	private Command okCommand = new Command("OK", Command.OK, 1);
	/**
	 * Search field at the bottom of the screen. It starts with the placeholder text; key 5 empties
	 * it and makes it active, after which other keys are typed into it.
	 */
	private SearchBox searchBox = new SearchBox(canvas, "click 5 to search", 17, SearchBox.MODE_DIGITS);
	/**
	 * Set to 0 by onResponse when the check status is 0 or 3, which lets the left game action
	 * open the main menu even when not logged in. Starts at -1, meaning no result yet.
	 */
	public static int syncState = -1;

	/** The default invite SMS, also sent to the contacts chosen on RecommendScreen. */
	static final String INVITE_TEXT = "Hey, you should get Qute. It's a free app that allows you to send free texts and voice messages.\nhttp://app.example/";
	/**
	 * Static, so the value carries across instances. Key 5 and applySearch set it; the right soft
	 * key and resetSearch clear it. paint uses it to show a Back soft key.
	 */
	private static boolean searching = false;
	private int newFriendCount = 0;
	/**
	 * Set when the connect prompt is accepted. The next onResponse with status 0 then only
	 * re-shows this screen and returns before syncState is set.
	 */
	private boolean connectPending = false;
	/**
	 * refreshList keeps the entry with this id out of quters and stores it in serviceEntry, which
	 * the Miss Q row opens. serviceEntry keeps its last value when a rebuild finds no match.
	 */
	private String serviceId = CommonUtil.serviceId;
	private Account serviceEntry;
	/**
	 * skipRefresh makes the next onVisibilityChanged keep the current tab and scroll. keyPending
	 * is set by onKeyPressed and checked first by handleKey(int, int), so a second-stage event
	 * without a first stage before it does nothing.
	 */
	private boolean skipRefresh = false, keyPending = false;
	/**
	 * Text of the last filter. The list is refiltered only when the box text differs from it.
	 */
	private static String lastSearch = "";
	private static boolean searchDirty;
	/**
	 * Name and phone shown in the profile form; phone edits are put back to savedPhone. Both stay
	 * empty until a stored card supplies both values.
	 */
	private String savedName = "", savedPhone = "";

	/**
	 * Registers itself with NetworkManager and ContactCache before building the menus. Menu item ids
	 * 1 to 7 are the codes that onMenuItemSelected acts on.
	 */
	public SessionState() {
		NetworkManager.getInstance().setCallback(this);
		ContactCache.getInstance().setListener(this);
		searchIcon = CommonUtil.loadImage("/sousuo.png");
		activateIcon = CommonUtil.loadImage("/kaitongQxin.png");
		SearchBox.setColors(16624640, 16777215, 5661549, 16632320, 12895428, 15790320, 12895428);
		profileMenu = new ScrollMenu(canvas, 2);
		profileMenu.addItem(new MenuItem("Edit Profile", 3, this, 0));
		profileMenu.addItem(new MenuItem("Check Quters", 1, this, 0));
		profileMenu.addItem(new MenuItem("Invite friends", 2, this, 0));
		profileMenu.addItem(new MenuItem("Feedback", 4, this, 0));
		profileMenu.addItem(new MenuItem("Help&about", 6, this, 0));
		// Each menu is placed so its bottom sits just above the soft-key bar, two pixels lower: y
		// = canvas height - barHeight - menu height + 2.
		profileMenu.setPosition(0, canvas.getHeight() - barHeight - profileMenu.getHeight() + 2);
		friendsMenu = new ScrollMenu(canvas, 2);
		friendsMenu.addItem(new MenuItem("Send Messages", 7, this, 0));
		friendsMenu.addItem(new MenuItem("Check Quters", 1, this, 0));
		friendsMenu.addItem(new MenuItem("Invite friends", 2, this, 0));
		friendsMenu.addItem(new MenuItem("Feedback", 4, this, 0));
		friendsMenu.addItem(new MenuItem("Help&about", 5, this, 0));
		friendsMenu.setPosition(0, canvas.getHeight() - barHeight - friendsMenu.getHeight() + 2);
		// friendsMenu is the default until the left soft key picks a menu for the focused tab.
		activeMenu = friendsMenu;
		refreshList();
		canvas.busy = false;
		// At most one startup prompt is shown. A logged-in user is asked to connect; otherwise,
		// with MainScreen.keyDown 0, activation is offered. Failing both, the empty-list invite
		// appears unless MainScreen.nameSubmitted is set.
		if (AppController.loggedIn)
			tipDialog.showText("Tips", "Suggest connecting to network to receive the messages of your friends  in time,connect now?", "OK", "Cancel", ACTION_CONNECT, this);
		else if (!AppController.loggedIn && MainScreen.keyDown == 0)
			tipDialog.showText("Tips", "Activate Qute you can chat and text your friends for free", "OK", "Cancel", ACTION_ACTIVATE, this);
		else if (!MainScreen.nameSubmitted)
			showNoQuters();
	}

	/**
	 * Resets focus each time the screen is shown, unless skipRefresh asks once to keep it. A
	 * non-empty list gets tab 3 on its first entry, and an empty one gets tab 1 with no selection.
	 * The scroll goes back to the top and the thumb is resized.
	 */
	protected final void onVisibilityChanged(boolean visible) {
		if (this.skipRefresh) {
			this.skipRefresh = false;
		} else {
			if ((this.quters != null) && (this.quters.size() > 0)) {
				this.currentTab = 3;
				this.selectedIndex = 0;
			} else {
				this.currentTab = 1;
				this.selectedIndex = -1;
			}
			this.scrollOffset = 0;
			this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
			updateScrollThumb();
		}
		this.canvas.refresh();
	}

	/**
	 * Paints back to front: background, header, count line, the Miss Q and My Profile rows, the
	 * scroll bar and contacts, then the search bar over the bottom strip, and last whichever
	 * overlay is up. The overlay and search branches at the end call drawSoftKeys again after the
	 * row section's call.
	 */
	protected final void paint(Graphics g) {
		g.setColor(16119800);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// The header is drawn first, and everything after it paints on top of it.
		setHeaderStyle(4);
		paintHeader(g);
		int mode;
		g.setColor(15791306);
		g.fillRect(0, BaseScreen.titleBarHeight - 1 - 3, this.screenWidth, this.font.getHeight() + 4);
		g.setColor(11112014);
		int size = this.quters.size();
		// The singular is used for 0 and 1, so an empty list reads "Total 0 quter".
		if (size > 1)
			g.drawString("Total " + size + " quters", 10, BaseScreen.titleBarHeight - 1, 0);
		else
			g.drawString("Total " + size + " quter", 10, BaseScreen.titleBarHeight - 1, 0);
		// Tab 2 highlights the "Miss Q" row, and its centre key opens a chat with the service
		// entry.
		if (this.currentTab == 2) {
			drawSoftKeys("Menu", "Exit", "Send Messages", g);
			drawBubble(0, this.listTop - this.headerHeight - 2 - 8, this.canvas.getWidth() - 2, this.headerHeight + 4, 11916516, 14742265, g);
			g.setColor(5800598);
			g.drawString("Miss Q", 10, this.listTop - this.headerHeight - 8, 0);
		} else {
			g.setColor(11112014);
			g.drawString("Miss Q", 10, this.listTop - this.headerHeight - 8, 0);
		}
		// The My Profile row and the divider above the list appear only after activation
		// (MainScreen.keyDown 1) or login. Otherwise the centre soft key is blank.
		if ((MainScreen.keyDown == 1) || (AppController.loggedIn)) {
			if (this.currentTab == 1) {
				drawSoftKeys("Menu", "Exit", "Edit Profile", g);
				drawBubble(0, BaseScreen.titleBarHeight + this.font.getHeight() + 4, this.canvas.getWidth() - 2, this.font.getHeight() + 3, 11916516, 14742265, g);
				g.setColor(5800598);
				g.drawString("My Profile", 10, BaseScreen.titleBarHeight + this.font.getHeight() + 4, 0);
			} else {
				drawSoftKeys("Menu", "Exit", "Send Messages", g);
				g.setColor(11112014);
				g.drawString("My Profile", 10, BaseScreen.titleBarHeight + this.font.getHeight() + 4, 0);
			}
			g.drawLine(2, this.listTop - 2, this.canvas.getWidth() - 2, this.listTop - 2);
			g.setColor(11112014);
		} else {
			drawSoftKeys("Menu", "Exit", "", g);
		}
		// The scroll bar appears only when there are more contacts than visibleRows.
		if (this.quters.size() > this.visibleRows) {
			drawScrollBar(this.scrollThumbPos, this.scrollThumbLength, g);
		}
		drawList(this.selectedIndex, g);
		g.setColor(16119800);
		// Blanks a 24-pixel strip just above the soft-key bar; the search box, its icon and its
		// frames are drawn over it.
		g.fillRect(0, this.canvas.getHeight() - barHeight - BaseScreen.menuBarHeight + 3, this.canvas.getWidth(), 24);
		int y = this.canvas.getHeight() - barHeight - BaseScreen.menuBarHeight + 3;
		g.setColor(5800598);
		this.searchBox.setFocused(false);
		// The box runs from just right of the search icon to just left of the input-mode label.
		// That label's width is measured with "ABC".
		this.searchBox.setBounds(this.searchIcon.getWidth() + 6, y, this.canvas.getWidth() - this.searchIcon.getWidth() - 6 - this.font.stringWidth("ABC") - 6);
		this.searchBox.paint(g);
		g.drawImage(this.searchIcon, 4, y + 3, 0);
		g.setColor(12767190);
		g.drawRect(2, y - 1, this.canvas.getWidth() - 5, 24);
		g.drawRect(3, y, this.canvas.getWidth() - 6, 24);
		g.setColor(10794172);
		g.drawRect(1, y - 2, this.canvas.getWidth() - 3, 27);
		g.drawRect(0, y - 3, this.canvas.getWidth() - 1, 29);
		// Shows the box's input mode as a label. A mode other than the three checked leaves the
		// label empty.
		mode = this.searchBox.getMode();
		String modeLabel = "";
		if (mode == SearchBox.MODE_DIGITS)
			modeLabel = "123";
		else if (mode == SearchBox.MODE_UPPER)
			modeLabel = "ABC";
		else if (mode == SearchBox.MODE_LOWER)
			modeLabel = "abc";
		g.drawString(modeLabel, this.canvas.getWidth() - this.font.stringWidth("ABC") - 3, y + 3, Graphics.TOP | Graphics.LEFT);
		// Only one overlay is painted, in the order prompt, menu, loading view; handleKey(int,
		// int) routes keys in the same order. With no overlay up, the search states relabel the
		// soft keys.
		if (this.tipDialog.isActive()) {
			this.tipDialog.paint(this.screenHeight - barHeight, g);
			drawSoftKeys(this.tipDialog.getLeftText(), this.tipDialog.getRightText(), g);
		} else if (this.activeMenu.isOpen()) {
			this.activeMenu.paint(g);
			drawSoftKeys("Select", "Cancel", "OK", g);
		} else if (this.loadingView.isShowing()) {
			drawSoftKeys(this.loadingView.getLeftText(), this.loadingView.getRightText(), g);
			this.loadingView.paint(this.screenHeight - barHeight + 25, g);
		} else if ((this.currentTab != 1) && (this.searchBox.isActive()) && (!"".equals(this.searchBox.getText()) || this.searchBox.getText().length() != 0)) {
			if (this.quters.size() > 0) {
				drawSoftKeys("Menu", "Clear", "Send Messages", g);
			} else {
				drawSoftKeys("Menu", "Clear", null, g);
			}
		} else if ((this.currentTab == 1) && (this.searchBox.isActive()) && (!"".equals(this.searchBox.getText()) || this.searchBox.getText().length() != 0)) {
			drawSoftKeys("Menu", "Clear", "Edit Profile", g);
		} else if (searching) {
			if ((this.currentTab == 1) && (AppController.loggedIn)) {
				drawSoftKeys("Menu", "Back", "Edit Profile", g);
			} else if (this.quters.size() > 0) {
				drawSoftKeys("Menu", "Back", "Send Messages", g);
			} else
				drawSoftKeys("Menu", "Back", g);
		}
	}

	/**
	 * First stage of a key. It arms keyPending for handleKey(int, int) and, when no prompt is up,
	 * clears searchDirty.
	 */
	private void onKeyPressed() {
		this.keyPending = true;
		if (!this.tipDialog.isActive()) {
			if (!this.activeMenu.isOpen()) {
				this.loadingView.isShowing();
			}
			searchDirty = false;
		}
	}

	/**
	 * Second stage of a key, which runs only after onKeyPressed. An open prompt, menu or loading
	 * view takes the key first. Otherwise this method handles the soft keys, the four directions,
	 * fire, and digits 1, 3, 4, 5 and 6; any other key goes to an active search box.
	 */
	private void handleKey(int keyCode, int keyAction) {
		if (!this.keyPending)
			return;
		if (this.tipDialog.isActive()) {
			this.tipDialog.handleKey(keyCode);
		} else if (this.activeMenu.isOpen()) {
			this.activeMenu.handleKey(keyCode);
		} else if (this.loadingView.isShowing()) {
			this.loadingView.handleKey(keyCode);
		} else if (this.canvas.isLeftSoftKey(keyCode)) {
			if (this.currentTab == 1) {
				this.activeMenu = this.profileMenu;
				this.activeMenu.setOpen(true);
			} else {
				this.activeMenu = this.friendsMenu;
				this.activeMenu.setOpen(true);
			}
		} else if (this.canvas.isRightSoftKey(keyCode)) {
			// With text in the box, the right soft key goes to the box (paint labels it Clear),
			// and the list is refiltered if the text changed. Without text it ends an open search;
			// with no search open it asks whether to exit.
			if ((this.searchBox.isActive()) && (this.searchBox.getText().length() != 0)) {
				this.searchBox.handleKey(keyCode);
				String text = this.searchBox.getText();
				if (!text.equals(lastSearch)) {
					lastSearch = text;
					applySearch();
					this.selectedIndex = 0;
					this.canvas.show(this, false);
				}
			} else if (searching) {
				// Ending a search moves selection, scroll and thumb back to the top and returns
				// the box to its placeholder, inactive and without a caret.
				searching = false;
				this.selectedIndex = 0;
				updateScrollThumb();
				this.scrollOffset = 0;
				this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
				this.searchBox.setText("click 5 to search");
				this.searchBox.setActive(false);
				this.searchBox.setCaretVisible(false);
				this.canvas.show(this, false);
			} else {
				this.tipDialog.showText("Tips", "Sure to exit?", "OK", "Cancel", ACTION_EXIT, this);
			}
		} else if (keyAction == Canvas.UP) {
			// Inside the list, UP moves one entry up and scrolls one row when that entry's top
			// would fall above listTop. Example with rowHeight 30 and scrollOffset -60, moving
			// from 2 to 1: 91+30-60 = 61 < 91, so the offset becomes -30.
			if (((MainScreen.keyDown == 1) || (AppController.loggedIn)) && (this.selectedIndex > 0) && (this.currentTab == 3)) {
				this.selectedIndex -= 1;
				if (this.listTop + this.rowHeight * this.selectedIndex + this.scrollOffset < this.listTop) {
					this.scrollOffset += this.rowHeight;
				}
				// The thumb moves by the scrolled distance in proportion to the scrollable height
				// (content plus one row, minus the view). With listTop 91, listBottom 276 (view
				// 185), rowHeight 30, 20 contacts, thumb 54 and offset -90: 91 +
				// 90*(185-54)/(630-185) = 91 + 11790/445 = 91 + 26 = 117.
				this.scrollThumbPos = (this.listTop + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
			} else if ((MainScreen.keyDown == 1) || (AppController.loggedIn)) {
				this.selectedIndex = -1;
				if (this.currentTab == 1) {
					this.currentTab = 3;
					this.selectedIndex = (this.quters.size() - 1);
					if (this.quters.size() >= this.visibleRows) {
						// Example with 20 contacts, visibleRows 5 and rowHeight 30: offset =
						// -(19-5+1)*30 = -450, so the last five rows fill the view.
						this.scrollOffset = (-(this.quters.size() - 1 - this.visibleRows + 1) * this.rowHeight);
					} else
						this.scrollOffset = 0;
					this.scrollThumbPos = (this.listTop + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
				} else
					this.currentTab -= 1;
			}
		} else if (keyAction == Canvas.DOWN) {
			if ((MainScreen.keyDown == 1) || (AppController.loggedIn)) {
				// DOWN scrolls one row when the selected entry, two rows tall, would pass
				// listBottom. Past the last contact, or from tab 1 or 2, focus moves to the next
				// row and wraps from 3 to 1. Tab 3 always restarts at its first contact.
				if ((this.selectedIndex < this.quters.size() - 1) && (this.currentTab == 3)) {
					this.selectedIndex += 1;
					if (this.listTop + this.rowHeight * this.selectedIndex + 2 * this.rowHeight + this.scrollOffset > this.listBottom) {
						this.scrollOffset -= this.rowHeight;
					}
				} else {
					this.currentTab += 1;
					if (this.currentTab > 3)
						this.currentTab = 1;
					this.selectedIndex = -1;
					if (this.currentTab == 3)
						this.selectedIndex = 0;
					this.scrollOffset = 0;
					this.scrollThumbPos = this.listTop;
				}
				this.scrollThumbPos = (this.listTop + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
			}
		} else if (keyAction == Canvas.LEFT) {
			// Left switches screens. With a login or a check result (syncState 0) it goes to the
			// chat list and counts the switch in RmsStore; otherwise it opens the profile screen.
			if ((AppController.loggedIn) || (syncState == 0)) {
				this.selectedIndex = -1;
				RmsStore.addCount("switchQTab", 1, System.currentTimeMillis());
				this.canvas.show(AppController.getInstance().getChatListScreen(), true);
			} else {
				this.canvas.show(AppController.getInstance().getProfileScreen(), true);
			}
		} else if (keyAction != Canvas.RIGHT) {
			if (keyAction == Canvas.FIRE) {
				// Fire acts only after activation or login. Tab 1 opens the profile form, tab 2
				// chats with serviceEntry and tab 3 with the selected contact. When MessageSender
				// is not connected a connection is tried first, and a failure shows the
				// network-error prompt instead.
				if ((MainScreen.keyDown == 1) || (AppController.loggedIn)) {
					if (this.currentTab == 1) {
						showProfileForm("My profile");
					} else if (this.currentTab == 2) {
						if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
							this.tipDialog.showText("Tips", "Network error,please retry!", "OK", null, ACTION_NETWORK_ERROR, this);
							return;
						}
						ChatScreen chatScreen = AppController.getInstance().getChatScreen();
						chatScreen.setAccount(this.serviceEntry);
						long loadedAt = chatScreen.loadMessages();
						MessageCache.getInstance().clearUnread(loadedAt);
						// loadMessages returns a time that is passed to MessageCache.clearUnread.
						// A chat with no loaded items opens with its text input active and nothing
						// selected.
						if (chatScreen.itemCount == 0) {
							chatScreen.mode = 1;
							chatScreen.selectedIndex = -1;
							chatScreen.textActive = true;
						}
						ChatScreen.pendingAction = 1;
						this.canvas.show(chatScreen, false);
					} else if (this.quters.size() > 0) {
						if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
							this.tipDialog.showText("Tips", "Network error,please retry!", "OK", null, ACTION_NETWORK_ERROR, this);
							return;
						}
						// Marks this contact's detail as viewed before its chat opens. An empty list
						// has no row to open.
						Account account = (Account) this.quters.elementAt(this.selectedIndex);
						RmsStore.resetQfrendDetail(account.getId());
						ChatScreen chatScreen = AppController.getInstance().getChatScreen();
						chatScreen.setAccount(account);
						long loadedAt = chatScreen.loadMessages();
						MessageCache.getInstance().clearUnread(loadedAt);
						if (chatScreen.itemCount == 0) {
							chatScreen.mode = 1;
							chatScreen.selectedIndex = -1;
							chatScreen.textActive = true;
						}
						ChatScreen.pendingAction = 1;
						this.canvas.show(chatScreen, false);
					}
				}
			} else if ((!this.searchBox.isActive()) && (keyCode == Canvas.KEY_NUM5)) {
				// key 5: start searching
				RmsStore.addCount("contact_search", 1, System.currentTimeMillis());
				searching = true;
				this.searchBox.setText("");
				this.searchBox.setCaretVisible(true);
				this.searchBox.setActive(true);
				this.searchBox.setFocused(false);
			} else if ((!this.searchBox.isActive()) && (keyCode == Canvas.KEY_NUM1)) {
				// key 1: page up
				this.currentTab = 3;
				// Example with visibleRows 5: from index 7, 7-5 = 2 < 5, so the list jumps to the
				// top. From 12 it moves to 7 and scrolls a full page if row 7 would sit above
				// listTop. From indexes 1 to 4 it also goes to 0.
				if (this.selectedIndex - this.visibleRows >= 0) {
					if (this.selectedIndex - this.visibleRows < this.visibleRows) {
						this.selectedIndex = 0;
						this.scrollOffset = 0;
						this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
					} else {
						this.selectedIndex -= this.visibleRows;
						if (this.listTop + this.rowHeight * this.selectedIndex + this.scrollOffset < this.listTop) {
							this.scrollOffset += this.rowHeight * this.visibleRows;
						}
						this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4 + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
					}
				} else if (this.selectedIndex != 0) {
					this.selectedIndex = 0;
					this.scrollOffset = 0;
					this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
				}
			} else if ((!this.searchBox.isActive()) && (keyCode == Canvas.KEY_NUM4)) {
				// key 4: page down
				this.currentTab = 3;
				// Example with 20 contacts and visibleRows 5: from 8, 13 <= 19 and 19-13 = 6, so
				// selection moves to 13. From 10, 19-15 = 4 < 5, so it jumps to 19 with offset
				// -(19-5+1)*rowHeight. From 15 to 18 the else branch selects the last entry.
				if (this.selectedIndex + this.visibleRows <= this.quters.size() - 1) {
					if (this.quters.size() - 1 - (this.selectedIndex + this.visibleRows) < this.visibleRows) {
						this.selectedIndex = (this.quters.size() - 1);
						this.scrollOffset = (-(this.quters.size() - 1 - this.visibleRows + 1) * this.rowHeight);
						this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4 + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
					} else {
						this.selectedIndex += this.visibleRows;
						if (this.listTop + this.rowHeight * this.selectedIndex + 2 * this.rowHeight + this.scrollOffset > this.listBottom) {
							this.scrollOffset -= this.rowHeight * this.visibleRows;
						}
						this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4 + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
					}
				} else if (this.selectedIndex != this.quters.size() - 1) {
					this.selectedIndex = (this.quters.size() - 1);
					// Math.min keeps the offset at zero when the list is shorter than a page. With
					// 3 contacts and visibleRows 5: -(2-3+1)*rowHeight = 0.
					this.scrollOffset = (-(this.quters.size() - 1 - Math.min(this.visibleRows, this.quters.size()) + 1) * this.rowHeight);
					this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4 + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
				}
			} else if ((!this.searchBox.isActive()) && (keyCode == Canvas.KEY_NUM3)) {
				// key 3: jump to the first entry
				this.currentTab = 3;
				this.selectedIndex = 0;
				this.scrollOffset = 0;
				this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
			} else if ((!this.searchBox.isActive()) && (keyCode == Canvas.KEY_NUM6)) {
				// key 6: jump to the last entry
				this.currentTab = 3;
				// Only a list longer than a page is scrolled. A short one keeps its offset and
				// simply selects the last entry.
				if (this.quters.size() > this.visibleRows) {
					this.selectedIndex = (this.quters.size() - 1);
					this.scrollOffset = (-(this.quters.size() - 1 - this.visibleRows + 1) * this.rowHeight);
					this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4 + Math.abs(this.scrollOffset) * (this.listBottom - this.listTop - this.scrollThumbLength) / (this.quters.size() * this.rowHeight + this.rowHeight - (this.listBottom - this.listTop)));
				} else {
					this.selectedIndex = (this.quters.size() - 1);
				}
			} else if (this.searchBox.isActive()) {
				// Any other key during a search is typed into the box. The list is refiltered and
				// selection returns to the first match only when the text changed.
				this.searchBox.handleKey(keyCode);
				String text = this.searchBox.getText();
				if (!text.equals(lastSearch)) {
					lastSearch = text;
					applySearch();
					this.selectedIndex = 0;
					this.canvas.show(this, false);
				}
			}
		}
		this.keyPending = false;
	}

	/**
	 * Splits each key into two event types. Type 257 arms keyPending through onKeyPressed, and
	 * type 258 runs the action together with the key's game action. Other types are ignored, and
	 * the method always returns false.
	 */
	public final boolean handleKey(EventMessage eventMessage) {
		int type = eventMessage.getEType();
		int keyCode = eventMessage.wParam;
		int keyAction = this.canvas.getGameAction(keyCode);
		switch (type) {
			case 257:
				onKeyPressed();
				break;
			case 258:
				handleKey(keyCode, keyAction);
				break;
		}
		return false;
	}

	/**
	 * The codes come from the menu items built in the constructor: 1 checks for contacts, 2
	 * invites, 3 edits the profile, 4 is feedback, 5 and 6 open a WebScreen, and 7 sends messages
	 * the way fire does.
	 */
	public final void onMenuItemSelected(int itemId) {
		switch (itemId) {
			case 1:
				// The check first leaves any search, so the rebuilt list is unfiltered. Without a
				// login or a check result it offers activation; otherwise it connects if needed
				// and then asks to confirm the check.
				resetSearch(true);
				if (!AppController.loggedIn && syncState != 0) {
					this.tipDialog.showText("Tips", "You haven't activated Qute, Activate Quteyou can chat and text your friends for free", "OK", "Cancel", ACTION_NOT_ACTIVATED, this);
					break;
				}
				if (!AppController.loggedIn && syncState != 0) {
					this.tipDialog.showText("Tips", "Find Quters and free chat?", "OK", "Cancel", ACTION_FIND, this);
					return;
				}
				if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
					this.tipDialog.showText("Tips", "Network error,please retry!", "OK", null, ACTION_NETWORK_ERROR, this);
					break;
				}
				this.tipDialog.showText("Tips", "Find Quters and free chat?", "OK", "Cancel", ACTION_FIND, this);
				break;
			case 2:
				// Without phone contacts, the invite is typed by hand: a number field, plus a
				// message field that starts with the default invite text. It is sent by SmsSenderTask
				// when the user presses Send.
				if (ContactCache.contactItems.size() == 0) {
					this.recommendForm = new Form("Recommend to friends");
					this.inviteNumberField = new TextField("Please input the friend's Phone NO.", "", 20, TextField.PHONENUMBER);
					this.inviteTextField = new TextField(null, INVITE_TEXT, 200, TextField.ANY);
					this.recommendForm.addCommand(this.sendCommand);
					this.recommendForm.addCommand(this.backCommand);
					this.recommendForm.append(this.inviteNumberField);
					this.recommendForm.append(this.inviteTextField);
					this.recommendForm.setCommandListener(this);
					this.canvas.show(this.recommendForm, false);
				} else {
					// With phone contacts present, RecommendScreen lists them instead; it is
					// loaded before it is shown.
					resetSearch(true);
					RecommendScreen.getInstance().load();
					this.canvas.show(RecommendScreen.getInstance(), false);
				}
				break;
			case 3:
				showProfileForm("My profile");
				break;
			case 4:
				resetSearch(true);
				this.tipDialog.showText("Tips", "submit feedback and exit software,are you sure to exit?", "OK", "Cancel", ACTION_FEEDBACK, this);
				break;
			case 5:
				this.canvas.show(new WebScreen(), false);
				break;
			case 6:
				this.canvas.show(new WebScreen(), false);
				break;
			case 7:
				// Same targets as fire. It does nothing before activation or login, and nothing on
				// tab 3 with an empty list.
				if ((MainScreen.keyDown != 1) && (!AppController.loggedIn))
					break;
				if (this.currentTab == 1) {
					showProfileForm("My profile");
				} else if (this.currentTab == 2 || this.quters.size() > 0) {
					if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
						this.tipDialog.showText("Tips", "Network error,please retry!", "OK", null, ACTION_NETWORK_ERROR, this);
						return;
					}
					// The "Miss Q" row opens the service entry, as its centre key does; a list
					// row is the selected contact.
					Account accountEntry = this.currentTab == 2 ? this.serviceEntry : (Account) this.quters.elementAt(this.selectedIndex);
					ChatScreen chatScreen = AppController.getInstance().getChatScreen();
					chatScreen.setAccount(accountEntry);
					long loadedAt = chatScreen.loadMessages();
					MessageCache.getInstance().clearUnread(loadedAt);
					if (chatScreen.itemCount == 0) {
						chatScreen.mode = 1;
						chatScreen.selectedIndex = -1;
						chatScreen.textActive = true;
					}
					ChatScreen.pendingAction = 1;
					this.canvas.show(chatScreen, false);
				}
		}
	}

	/**
	 * Starts the check when the find dialog was confirmed, the same way as its branch in onLeftSoftKey.
	 */
	public final void onFireKey() {
		if (this.tipDialog.getResultCode() == ACTION_FIND) {
			this.tipDialog.reset();
			this.canvas.busy = true;
			checkNewFriends();
		}
	}

	/**
	 * Confirms whichever prompt is up, matched by its result code. Where a branch may show another
	 * prompt, it resets the dialog first so the new prompt is not wiped. The exit, feedback and
	 * both update branches end the application.
	 */
	public final void onLeftSoftKey() {
		if (this.tipDialog.getResultCode() == ACTION_NO_QUTERS) {
			this.tipDialog.reset();
			onMenuItemSelected(2);
		} else if (this.tipDialog.getResultCode() == ACTION_EXIT) {
			AppController.getInstance().exit();
		} else if (this.tipDialog.getResultCode() == ACTION_FEEDBACK) {
			try {
				MIDlet midlet = this.canvas.getMidlet();
				// A failing request is only printed; the application exits either way.
				midlet.platformRequest("http://app.example/ecfb/feedback.jsp?appid=YOUR_APP_ID");
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		} else if (this.tipDialog.getResultCode() == ACTION_FIND) {
			this.tipDialog.reset();
			this.canvas.busy = true;
			checkNewFriends();
			this.canvas.refresh();
			RmsStore.addCount("updateQFriends", 1, System.currentTimeMillis());
		} else if (this.tipDialog.getResultCode() == ACTION_NEW_FRIENDS) {
			this.tipDialog.reset();
			// Picks up contacts added by the check, then reuses onVisibilityChanged to reset focus
			// and scroll. skipRefresh is cleared first so that reset is not skipped.
			refreshList();
			this.skipRefresh = false;
			onVisibilityChanged(false);
			if (MainScreen.nameSubmitted) {
				MainScreen.nameSubmitted = false;
				showNoQuters();
			}
			// An open search is closed by replaying a right soft key through both key stages.
			// -9999 is passed as the game action; the right soft key test comes before any
			// game-action branch.
			if (searching) {
				onKeyPressed();
				handleKey(KeyMap.rightSoftKeys[0], -9999);
				searching = false;
				this.canvas.refresh();
			}
		} else if (this.tipDialog.getResultCode() == ACTION_CONNECT) {
			// connectPending is set before connecting so that onResponse treats the coming status
			// 0 as this connect. If the connection fails, the error prompt replaces the empty-list
			// prompt and the loading view is dismissed.
			this.connectPending = true;
			this.tipDialog.reset();
			if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
				this.tipDialog.showText("Tips", "Network error,please retry!", "OK", null, ACTION_NETWORK_ERROR, this);
				if (this.loadingView != null) {
					this.loadingView.dismiss();
				}
				return;
			}
			showNoQuters();
		} else if (this.tipDialog.getResultCode() == ACTION_ACTIVATE) {
			this.tipDialog.reset();
			this.canvas.show(AppController.getInstance().getProfileScreen(), false);
		} else if (this.tipDialog.getResultCode() == ACTION_NETWORK_ERROR) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_NOT_ACTIVATED) {
			this.tipDialog.reset();
			this.canvas.show(new ActivateScreen(), true);
		} else if (this.tipDialog.getResultCode() == ACTION_UPDATE) {
			this.tipDialog.reset();
			try {
				// The update link comes from NetworkManager.updateUrl when it is set, otherwise from
				// AppController.updateMessage.
				if (NetworkManager.updateUrl != null) {
					this.canvas.getMidlet().platformRequest(NetworkManager.updateUrl);
				} else {
					this.canvas.getMidlet().platformRequest(AppController.updateMessage);
				}
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		} else if (this.tipDialog.getResultCode() == ACTION_FORCE_UPDATE) {
			this.tipDialog.reset();
			try {
				if (NetworkManager.updateUrl != null) {
					this.canvas.getMidlet().platformRequest(NetworkManager.updateUrl);
				} else {
					this.canvas.getMidlet().platformRequest(AppController.updateMessage);
				}
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			AppController.getInstance().exit();
		} else if (this.tipDialog.getResultCode() == ACTION_STORAGE_SCARCE) {
			// Confirming the scarce prompt trims ConversationStore by trimBatch; the full prompt
			// only clears the flag. ConversationStore.enabled was set when the prompt was shown.
			ConversationStore.enabled = false;
			ConversationStore.getInstance().trim(ConversationStore.trimBatch);
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_STORAGE_FULL) {
			ConversationStore.enabled = false;
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_DISMISS) {
			this.tipDialog.reset();
		}
	}

	/**
	 * Cancels the pending prompt. The loading view's action is looked at only when none of the
	 * dialog codes before it match. Cancelling a check clears canvas.busy, and a forced update
	 * exits even on its Exit key.
	 */
	public final void onRightSoftKey() {
		if (this.tipDialog.getResultCode() == ACTION_EXIT) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_FIND) {
			this.tipDialog.reset();
			this.canvas.busy = false;
		} else if (this.tipDialog.getResultCode() == ACTION_CONNECT) {
			this.tipDialog.reset();
			showNoQuters();
		} else if (this.tipDialog.getResultCode() == ACTION_ACTIVATE) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_FEEDBACK) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_NOT_ACTIVATED) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_UPDATE) {
			this.tipDialog.reset();
		} else if (this.tipDialog.getResultCode() == ACTION_FORCE_UPDATE) {
			AppController.getInstance().exit();
		} else if (this.loadingView.getAction() == ACTION_LOADING) {
			this.loadingView.dismiss();
		} else if (this.loadingView.getAction() == ACTION_CHECKING) {
			if (this.loadingView.isShowing()) {
				this.loadingView.dismiss();
			}
			this.canvas.busy = false;
			this.canvas.refresh();
			return;
		} else if (this.tipDialog.getResultCode() == ACTION_STORAGE_SCARCE) {
			ConversationStore.enabled = false;
			this.tipDialog.reset();
		}
	}

	/**
	 * Handles the commands of the invite and profile forms built in this class. Back, Send with a
	 * number, Save and Cancel all show this screen again.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
			this.canvas.show(this, false);
			return;
		}
		if (command == this.sendCommand) {
			// The invite is sent only to a non-empty number, on a separate thread so that this
			// callback returns at once. With an empty number the form stays open.
			if (this.inviteNumberField.getString() != null && this.inviteNumberField.getString().length() > 0) {
				new Thread(new SmsSenderTask(this)).start();
				this.canvas.show(this, false);
				return;
			}
		} else if (command == this.saveCommand) {
			// Save needs at least one non-empty field, yet only name and phone are passed to
			// RmsStore.saveMyCard.
			if (this.nameField.getString().length() == 0 && this.phoneField.getString().length() == 0 && this.birthdayField.getString().length() == 0
					&& this.emailField.getString().length() == 0) {
				Alert alert = new Alert("", "Please enter information", null, AlertType.WARNING);
				this.canvas.show(alert, false);
				return;
			}
			RmsStore.saveMyCard(this.nameField.getString(), this.phoneField.getString());
			// Makes the next onVisibilityChanged keep the tab and scroll that were current before
			// the form opened.
			this.skipRefresh = true;
			this.canvas.show(this, false);
			// A search left open is closed the same way as in onLeftSoftKey.
			if (searching) {
				onKeyPressed();
				handleKey(KeyMap.rightSoftKeys[0], -9999);
				searching = false;
				this.canvas.refresh();
				return;
			}
		} else {
			if (command == this.cancelCommand) {
				// Cancel drops the form, runs the garbage collector and returns with the current
				// focus kept.
				System.gc();
				this.skipRefresh = true;
				this.canvas.show(this, false);
				return;
			}
			if (command == this.okCommand) {
				if (((TextBox) null).getString() == null || ((TextBox) null).getString().length() == 0) {
					this.searchBox.setText("click 5 to search");
					this.selectedIndex = 0;
					this.canvas.show(this, false);
					return;
				}
				this.searchBox.setText(((TextBox) null).getString());
				applySearch();
				this.selectedIndex = 0;
				this.canvas.show(this, false);
			}
		}
	}

	/**
	 * Called by MainScreen after activation: shows the freshly loaded contacts and takes back the
	 * login callback, which an ActivateScreen built after this screen holds.
	 */
	public final void refresh() {
		NetworkManager.getInstance().setCallback(this);
		refreshList();
	}

	/**
	 * Rebuilds quters from the cache in cache order and splits off the entry whose id equals
	 * serviceId, which becomes the target of the "Miss Q" row. Any search filter is dropped.
	 */
	private void refreshList() {
		this.quters.removeAllElements();
		for (int i = 0; i < ContactCache.storedItems.size(); i++) {
			Account account = (Account) ContactCache.storedItems.elementAt(i);
			if (account.getId().equals(this.serviceId)) {
				this.serviceEntry = account;
			} else {
				this.quters.addElement(account);
			}
		}
	}

	/**
	 * Lays out each contact at listTop + index * row height + scrollOffset, with every row after
	 * the selected one a further row lower, so the selection takes two rows. Every row gets a
	 * position, but only rows with y between listTop and listBottom - rowHeight are painted.
	 * Example with row height 30, offset -60 and listTop 91: with index 3 selected, index 5 sits
	 * at 91+150+30-60 = 211.
	 */
	private void drawList(int selected, Graphics g) {
		for (int index = 0; index < this.quters.size(); index++) {
			Account account;
			if (selected == index) {
				account = (Account) this.quters.elementAt(index);
				account.setPosY(this.listTop + Account.getRowHeight() * index + this.scrollOffset);
				account.setPosX(0);
				account.selected = true;
			} else if (selected >= 0 && selected < index) {
				// rows below the selected one are pushed down by one row
				account = (Account) this.quters.elementAt(index);
				account.setPosY(this.listTop + Account.getRowHeight() * index + Account.getRowHeight() + this.scrollOffset);
				account.setPosX(0);
				account.selected = false;
			} else {
				account = (Account) this.quters.elementAt(index);
				account.setPosY(this.listTop + Account.getRowHeight() * index + this.scrollOffset);
				account.setPosX(0);
				account.selected = false;
			}
			if (account.posY >= this.listTop && account.posY <= this.listBottom - this.rowHeight) {
				account.paint(g);
				// A selected entry that is highlighted and new loses its new mark once painted.
				// The flag on the first row is cleared as well, and Account.newCount drops by one.
				if (index == this.selectedIndex && account.isHighlighted() && account.isNew) {
					account.isNew = false;
					((Account) this.quters.elementAt(0)).isNew = false;
					Account.newCount--;
				}
			}
		}
	}

	/**
	 * Each search starts from the full list, because refreshList runs first. The filtered vector
	 * then replaces quters, and focus goes to its first entry.
	 */
	private void applySearch() {
		refreshList();
		String text = this.searchBox.getText();
		ContactCache.getInstance();
		Vector filtered = ContactCache.filterItems(this.quters, text);
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.quters = filtered;
		searching = true;
	}

	/**
	 * Handles the result of a network request. It always clears busy and the loading view. Status
	 * 0 after a connect prompt only re-shows this screen if it is current; status 0 or 3 records
	 * syncState 0; 3 offers an optional update and 2 a required one. Other statuses do nothing
	 * more.
	 */
	public final void onResponse(int status) {
		this.canvas.busy = false;
		if (this.loadingView != null) {
			this.loadingView.dismiss();
		}
		if (this.connectPending && status == 0) {
			this.connectPending = false;
			if (this.canvas.getCurrentScene() instanceof SessionState) {
				this.canvas.show(this, false);
			}
			this.canvas.refresh();
			return;
		}
		if (status == 0 || status == 3) {
			syncState = 0;
		}
		if (status == 3) {
			this.connectPending = false;
			this.tipDialog.showText("Tips", "A new version is detected, more faster and stable, update now?", "OK", "Cancel", ACTION_UPDATE, this);
			this.canvas.refresh();
			return;
		}
		if (status == 2) {
			this.connectPending = false;
			this.tipDialog.showText("Tips", "Qute have new version,please updrade,otherwise software will be unable to use", "OK", "Exit",
					ACTION_FORCE_UPDATE, this);
			this.canvas.refresh();
			return;
		}
	}

	/**
	 * Shows the loading view, then hands the phone contacts to NetworkManager. A result of zero or
	 * less reports no new friends at once. Otherwise busy stays set until a reply or the loading
	 * view's Cancel clears it.
	 */
	public final void checkNewFriends() {
		this.loadingView.start(ACTION_CHECKING, this);
		this.loadingView.setMessage("Checking Quters...");
		this.loadingView.setCancelText("Cancel");
		if (NetworkManager.getInstance().submitBatches(ContactCache.contactItems) <= 0) {
			if (this.loadingView.isShowing()) {
				this.loadingView.dismiss();
			}
			this.tipDialog.showText("Tips", "You have 0 new friends!", "OK", null, ACTION_NEW_FRIENDS, this);
			this.canvas.refresh();
			return;
		}
		this.canvas.busy = true;
	}

	/**
	 * Thumb length is the view height squared over the content height plus one row. Example with a
	 * view of 185 (91 to 276), rowHeight 30 and 20 contacts: 185*185/630 = 54. paint draws the bar
	 * only when the list is longer than visibleRows.
	 */
	private void updateScrollThumb() {
		if (this.quters != null) {
			this.scrollThumbLength = (this.listBottom - this.listTop) * (this.listBottom - this.listTop) / (this.quters.size() * this.rowHeight + this.rowHeight);
		}
	}

	/**
	 * Leaves search mode and puts the full list, the placeholder text and scroll state back as they
	 * were. Nothing is done when no search is active.
	 */
	private void resetSearch(boolean force) {
		if (searching) {
			searching = false;
			// Clearing lastSearch makes a later search with the same text filter again.
			lastSearch = "";
			refreshList();
			this.selectedIndex = 0;
			updateScrollThumb();
			this.scrollOffset = 0;
			this.scrollThumbPos = (BaseScreen.titleBarHeight + this.font.getHeight() + 3 + 30 + this.headerHeight + 4);
			this.searchBox.setText("click 5 to search");
			this.searchBox.setActive(false);
			this.searchBox.setCaretVisible(false);
		}
	}

	/**
	 * Draws a rounded highlight, filled first and then outlined. paint puts it behind the focused
	 * Miss Q or My Profile label.
	 */
	private static void drawBubble(int x, int y, int width, int height, int borderColor, int fillColor, Graphics g) {
		g.setColor(14742265);
		g.fillRoundRect(3, y + 2, width - 4, height - 6, 6, 8);
		g.setColor(11916516);
		g.drawRoundRect(1, y, width - 1, height - 3, 6, 8);
	}

	/**
	 * Builds a new form on every call, filled with the stored name and phone and an empty birthday
	 * and email, then shows it. Save and Cancel come back through commandAction, and phone edits
	 * through itemStateChanged.
	 */
	private void showProfileForm(String title) {
		String[] profile = RmsStore.loadMyCard();
		// The previous savedName and savedPhone stay when there is no stored card or either value
		// in it is null.
		if (profile != null && profile[0] != null && profile[1] != null) {
			this.savedName = profile[0];
			this.savedPhone = profile[1];
		}
		this.saveForm = new Form(title);
		this.nameField = new TextField("Name:", this.savedName, 16, TextField.ANY);
		this.phoneField = new TextField("Phone NO：", this.savedPhone, 14, TextField.PHONENUMBER);
		this.birthdayField = new TextField("Birthday：", null, 20, TextField.ANY);
		this.emailField = new TextField("Email：", null, 30, TextField.EMAILADDR);
		this.saveForm.append(this.nameField);
		this.saveForm.append(this.phoneField);
		this.saveForm.append(this.birthdayField);
		this.saveForm.append(this.emailField);
		this.saveForm.setItemStateListener(this);
		this.saveForm.addCommand(this.saveCommand);
		this.saveForm.addCommand(this.cancelCommand);
		this.saveForm.setCommandListener(this);
		this.canvas.show(this.saveForm, false);
	}

	/**
	 * Writes savedPhone back on any change to the phone field; the other fields can be edited
	 * freely.
	 */
	public final void itemStateChanged(Item item) {
		// the phone number cannot be edited
		if (item == this.phoneField) {
			this.phoneField.setString(this.savedPhone);
		}
	}

	/**
	 * Ends the checking view and reports ContactCache.selectedCount. Confirming goes through the
	 * ACTION_NEW_FRIENDS branch of onLeftSoftKey, which reloads the list. A count of 0 or 1 uses
	 * the singular.
	 */
	public final void showNewFriendsAlert() {
		if (this.loadingView.isShowing()) {
			this.loadingView.dismiss();
		}
		this.newFriendCount = ContactCache.selectedCount;
		if (this.newFriendCount > 1)
			this.tipDialog.showText("Tips", "You have " + this.newFriendCount + " new friends!", "OK", null, ACTION_NEW_FRIENDS, this);
		else
			this.tipDialog.showText("Tips", "You have " + this.newFriendCount + " new friend!", "OK", null, ACTION_NEW_FRIENDS, this);
		this.canvas.refresh();
	}

	/**
	 * When ConversationStore.enabled is already set, any prompt that is up is reset first. This
	 * prompt is then shown and the flag is set; confirming it in onLeftSoftKey clears the flag.
	 */
	public final void showStorageFull() {
		if (ConversationStore.enabled) {
			this.tipDialog.reset();
		}
		this.tipDialog.showText("Tips", "Storage space is full already，the oldest 50 records will be deleted", "OK", null, ACTION_STORAGE_FULL, this);
		ConversationStore.enabled = true;
	}

	/**
	 * Same pattern as showStorageFull, except that this prompt has a Cancel, and Cancel also
	 * clears the flag in onRightSoftKey.
	 */
	public final void showStorageScarce() {
		if (ConversationStore.enabled) {
			this.tipDialog.reset();
		}
		this.tipDialog.showText("Tips", "Storage space is scarce,please clean up the chats,or it'll affect the using of Qute. The oldest 50 records will be automatically deleted when it reaches 100", "OK", "Cancel",
				ACTION_STORAGE_SCARCE, this);
		ConversationStore.enabled = true;
	}

	/**
	 * Shown only when the list is empty. Confirming it leads to the invite flow through onLeftSoftKey.
	 */
	private void showNoQuters() {
		if (this.quters.size() == 0)
			this.tipDialog.showText("Tips", "You don't have any Quter, You can invite your friends to use Qute together.", "OK", null, ACTION_NO_QUTERS, this);
	}

	/**
	 * Accessors that give SmsSenderTask the number and message fields of the invite form.
	 */
	static TextField getInviteNumberField(SessionState screen) {
		return screen.inviteNumberField;
	}

	static TextField getInviteTextField(SessionState screen) {
		return screen.inviteTextField;
	}
}
