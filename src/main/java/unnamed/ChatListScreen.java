/*
 * Shows the conversations held by MessageCache as a scrolling list, one row per chat with its
 * unread count. Keys go to a popup dialog first, then to an open options menu (or its ringtone
 * submenu), and only then to the list. The screen passes itself to showText, and onLeftSoftKey and
 * onRightSoftKey act on the dialog's result code, while menu choices return through
 * onMenuItemSelected by state code. The storage warnings and ConversationStore.enabled link this
 * screen to the conversation store.
 */
package unnamed;

import com.tencent.AppController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChatListScreen extends BaseScreen implements StateListener, MenuActionListener {

	/**
	 * Single popup shared by the exit, delete, tip and storage prompts; the result code given to
	 * showText tells the soft-key handlers which prompt is being answered.
	 */
	private PopupPanel dialog = new PopupPanel();
	
	// Result code
	private final static int exitAction = PopupPanel.nextId();
	private final static int deleteAction = PopupPanel.nextId();
	private final static int cancelAction = PopupPanel.nextId();
	private final static int exitTipAction = PopupPanel.nextId();
	private final static int storageScarceAction = PopupPanel.nextId();
	private final static int storageFullAction = PopupPanel.nextId();
	
	


	/**
	 * Same ItemList object as chatStore.entries, not a copy, so its size follows the cache, while
	 * listView rows change only when loadConversations runs again.
	 */
	private ItemList conversations;
	/**
	 * Row i shows conversations entry i, so listView.selectedIndex is also the index into
	 * conversations.
	 */
	private ScrollList listView;
	
	// Auxiliary components size
	private int countBarHeight = font.getHeight() + 4;
	// Coordinate
	private int listTop = titleBarHeight + countBarHeight;
	
	/**
	 * Count bar text reads, for example, "Total 3 chats"; paint uses the singular word for counts
	 * of 0 and 1.
	 */
	private String countPrefix = "Total ";
	private String countSuffix = " chats";
	
	// menu
	private ScrollMenu optionsMenu, ringtoneMenu;
	/**
	 * Only ever set to optionsMenu in this class; the ringtone menu is reached as its submenu.
	 */
	private ScrollMenu currentMenu;
	
	private MessageCache chatStore = MessageCache.getInstance();
	/**
	 * Set on press and cleared once a release is handled, so a release whose press came before
	 * this screen got keys is ignored.
	 */
	private boolean keyHeld = false;

	/**
	 * Builds the list before the menus, because the empty-list check at the end needs
	 * conversations. With no chats the tip dialog opens, and its OK leads to the contact list
	 * screen through onLeftSoftKey.
	 */
	public ChatListScreen() {
		
		loadConversations();

		// config ringtone on, off menu
		ringtoneMenu = new ScrollMenu(canvas, 1);
		// State codes 4 and 5 come back to onMenuItemSelected to turn the ringtone on or off.
		ringtoneMenu.addItem(new MenuItem("Ringtone  ", 4, this,
				0));

		ringtoneMenu.addItem(new MenuItem("Mute  ", 5,
				this, 0));

		// Options List
		optionsMenu = new ScrollMenu(canvas, 2);
		// Codes 1 to 3 map to send, set ringtone and delete in onMenuItemSelected; handleKey later
		// replaces items 0 and 2 before each opening.
		optionsMenu.addItem(new MenuItem("Send Messages", 1,
				this, 0));

		optionsMenu.addItem(new MenuItem("Set Ringtone",
				2, this, 1));

		optionsMenu.addItem(new MenuItem("Delete chat", 3,
				this, 0));
		// The menu's bottom lands at canvas height minus barHeight plus 2, so it overlaps the
		// soft-key bar by 2 pixels.
		optionsMenu.setPosition(0, canvas.getHeight() - barHeight
				- optionsMenu.getHeight() + 2);
		currentMenu = optionsMenu;

		// Show the introductory tip when there are no chats yet
		if (conversations.size() == 0)
			dialog.showText("Tips",
					"Return to Quters page, launch Send Messages and experience the voice chat fun ~!",
					"OK", "Cancel", exitTipAction, this);
	}

	/**
	 * Draws back to front: background, header, count bar, list rows, then at most one overlay,
	 * with the soft-key labels taken from whichever layer is on top.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x00f5f7f8);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Sets the title-bar state before paintHeader draws it.
		setHeaderStyle(2);
		paintHeader(g);

		// auxiliary components
		g.setColor(0x00f0f4ca);
		// The count bar starts 4 pixels above titleBarHeight, and the count text is drawn at
		// titleBarHeight inside it.
		g.fillRect(0, titleBarHeight - 4, screenWidth, countBarHeight);

		// chat count
		g.setColor(0x00a98e4e);

		// Only counts above 1 take the plural suffix, so an empty list reads "Total 0 chat".
		if (conversations.size() > 1)
			g.drawString(countPrefix + conversations.size() + countSuffix, 10,
					titleBarHeight, 0);
		else
			g.drawString(
					countPrefix + conversations.size() + " chat",
					10, titleBarHeight, 0);

		listView.paintItems(g);
		
		// Same priority as handleKey: the dialog, then an open menu, then the list.
		if (dialog.isActive()) {
			dialog.paint(screenHeight - barHeight, g);
			drawSoftKeys(dialog.getLeftText(), dialog.getRightText(), g);
		} else if (currentMenu.isOpen()) {
			currentMenu.paint(g);
			drawSoftKeys("Select", "Cancel", "OK", g);
		} else if (conversations.size() == 0)
			drawSoftKeys("Menu", "Exit", "", g);
		else
			drawSoftKeys("Menu", "Exit", "Send Messages", g);

	}

	// Look up the nickname in the contacts list by account; falls back to "Anonymous"
	private static String lookupNickname(String uid) {
		// Linear scan comparing numeric account numbers, so the first match wins; uid must parse
		// as a long or Long.parseLong throws NumberFormatException.
		int size = ContactCache.storedItems.size();
		Account friend;
		for (int i = 0; i < size; i++) {
			friend = (Account) ContactCache.storedItems.elementAt(i);
			if (friend.getUin() == Long.parseLong(uid))
				return friend.getNickname();
		}
		return "Anonymous";
	}

	/**
	 * Builds a new listView on every call, so the previous selection is replaced.
	 */
	private void loadConversations() {
		// maxUnread and maxIndex track the row with the most unread messages, which becomes the
		// initial selection; an empty list leaves index 0.
		int maxUnread = 0, maxIndex = 0;
		System.out.println("loadMicroConversation() method is invoked!");
		
		this.conversations = chatStore.entries;  // cache
		
		listView = new ScrollList(listTop);

		for (int i = 0; i < conversations.size(); i++) {
			MessageRecord item = (MessageRecord) conversations.get(i);
			String targetId, nickname;
			int unreadCount;
			// Mode 1 records keep the peer's id in content; other records use the first entry of
			// targets.
			if (item.getMode() == 1)
				targetId = item.getContent();
			else
				targetId = item.getTargets()[0];
			// The id 10002 gets a fixed name instead of a contacts lookup.
			if (targetId.equals("10002"))
				nickname = "Miss Q";
			else
				nickname = lookupNickname(targetId);

			unreadCount = item.unreadCount;

			// The strict comparison keeps the first row among ties: unread counts 2, 5, 5 give
			// maxIndex 1.
			if (maxUnread < unreadCount) {
				maxUnread = unreadCount;
				maxIndex = i;
			}

			if (nickname == null || nickname.equals("")) {
			}

			listView.addItem(nickname, String.valueOf(unreadCount));
		}
		listView.selectedIndex = maxIndex;
		listView.updateThumb();
	}

	/**
	 * Acts only on a release (type 258) that follows a press; every other event type falls
	 * through, and the method returns false on every path.
	 */
	public final boolean handleKey(EventMessage event) {
		int eventType = event.getEType();
		int key = event.wParam;
		int action = canvas.getGameAction(key);
		switch (eventType) {
		case 257: // key pressed
			keyHeld = true;
			break;
		case 258: // key released
			if (keyHeld) {
				// With a dialog visible it takes every key. Otherwise an open menu takes them,
				// sending them to ringtoneMenu while subOpen is set. Only with neither does the
				// list screen act.
				if (dialog.isActive())
					dialog.handleKey(key);
				else if (currentMenu.isOpen()) {
					if (currentMenu.subOpen)
						ringtoneMenu.handleKey(key);
					else
						currentMenu.handleKey(key);
				} else {

					// Before opening, items 0 and 2 are rebuilt so their last argument is 2 when
					// there are no chats and 0 otherwise; item 1, Set Ringtone, keeps its
					// constructor value.
					if (canvas.isLeftSoftKey(key)) {
						if (conversations.size() == 0) {
							currentMenu.setItem(new MenuItem("Send Messages",
									1, this,
									2), 0);
							currentMenu
									.setItem(new MenuItem("Delete chat",
											3, this,
											2), 2);
						} else {
							currentMenu.setItem(new MenuItem("Send Messages",
									1, this,
									0), 0);
							currentMenu.setItem(new MenuItem("Delete chat",
									3, this,
									0), 2);
						}
						currentMenu.setOpen(true);
					} else if (canvas.isRightSoftKey(key))
						dialog.showText("Tips", "Sure to exit?", "OK",
								"Cancel", exitAction, this);
					else if (action == Canvas.UP) {
						// UP and DOWN pass the game action to the list, whereas the number keys
						// below pass the raw key code.
						listView.handleKey(action);
					} else if (action == Canvas.DOWN) {
						listView.handleKey(action);

					} else if (action == Canvas.LEFT) {
					} else if (action == Canvas.RIGHT) {
						// Any failure opening the contact list screen is swallowed and the list
						// stays shown.
						try {
							canvas.show(AppController.getInstance()
									.getContactListScreen(), false);
						} catch (Exception e) {
						}

					} else if (action == Canvas.FIRE) {
						// With no chats FIRE does nothing, so conversations.get is never called on
						// an empty list.
						if (conversations.size() != 0) {
							MessageRecord item = (MessageRecord) conversations
									.get(listView.selectedIndex);
							ChatScreen chatScreen = AppController.getInstance()
									.getChatScreen();

							Account friend = new Account();

							// For mode 1 the remark is matchedId. When that is null or empty, it
							// is the remark of the first contact with the same account number, and
							// it stays as matchedId if none matches.
							if (item.getMode() == 1) {
								friend.setNickname(lookupNickname(item.getContent()));
								friend.setUin(Long.parseLong(item.getContent()));

								String remark = item.matchedId;

								if (remark == null || remark.equals("")) {
									int size = ContactCache.storedItems.size();
									Account contact;
									for (int i = 0; i < size; i++) {
										contact = (Account) ContactCache.storedItems.elementAt(i);
										if (friend.getUin() == contact.getUin()) {
											remark = contact.getRemark();
											break;
										}
									}
								}
								friend.setRemark(remark);

								chatScreen.setAccount(friend);
							} else {
								// Other modes take the first target as the peer and use matchedId
								// unchanged as the remark.
								friend.setNickname(lookupNickname(item.getTargets()[0]));
								friend.setUin(Long.parseLong(item.getTargets()[0]));
								friend.setRemark(item.matchedId);
								chatScreen.setAccount(friend);
							}

							// The account is set before loadMessages is called. Unread is then
							// cleared for this record's timestamp and pendingAction reset before
							// the screen switches.
							chatScreen.loadMessages();

							MessageCache.getInstance().clearUnread(
									item.getTimestamp());
							ChatScreen.pendingAction = 0;
							canvas.show(chatScreen, false);
						}
					} else if (key == Canvas.KEY_NUM1) {
						listView.handleKey(key);
					} else if (key == Canvas.KEY_NUM4) {
						// Keys 4 and 6 reach the list only when it holds more rows than
						// visibleCount; keys 1 and 3 always do.
						if (listView.items.size() > listView.visibleCount)
							listView.handleKey(key);
					} else if (key == Canvas.KEY_NUM3) {
						listView.handleKey(key);
					} else if (key == Canvas.KEY_NUM6) {
						if (listView.items.size() > listView.visibleCount)
							listView.handleKey(key);
					}
				}

				keyHeld = false;
			}
			break;
		}
		return false;
	}

	/**
	 * Dispatches on the dialog's current result code. The exit branch leaves the dialog as it is.
	 */
	public final void onLeftSoftKey() {
		if (dialog.getResultCode() == exitAction) {
			AppController.getInstance().exit();
		} else if (dialog.getResultCode() == deleteAction) {
			dialog.reset();
			// Uses the row selected when OK is pressed. The record is removed through
			// NetworkManager by timestamp, and conversations is not edited here.
			MessageRecord item = (MessageRecord) conversations.get(listView.selectedIndex);
			MessageCache.getInstance().clearUnread(item.getTimestamp());
			NetworkManager.getInstance().removeMessage(item.getTimestamp());
		} else if (dialog.getResultCode() == cancelAction) {
			dialog.reset();
		} else if (dialog.getResultCode() == exitTipAction) {
			dialog.reset();
			canvas.show(AppController.getInstance().getContactListScreen(), false);
		} else if (dialog.getResultCode() == storageScarceAction) {
			// Turns the storage-warning flag off and trims the oldest ConversationStore.trimBatch
			// records.
			ConversationStore.enabled = false;
			ConversationStore.getInstance().trim(
					ConversationStore.trimBatch);
			dialog.reset();
		} else if (dialog.getResultCode() == storageFullAction) {
			// The full warning only clears the flag; nothing is trimmed in this branch.
			ConversationStore.enabled = false;
			dialog.reset();
		}
	}

	public final void onRightSoftKey() {
		// A pending storage-full result survives pausing so onLeftSoftKey can still handle it; any
		// other result is dropped.
		if (dialog.getResultCode() == storageScarceAction) {
			// Cancelling the scarce warning clears the flag but, unlike OK, trims nothing.
			ConversationStore.enabled = false;
			dialog.reset();
		} else
 if (dialog.getResultCode() == storageFullAction) {

		} else {
			dialog.reset();
		}
	}

	public final void onFireKey() {}

	/**
	 * State codes come from the MenuItems built in the constructor and in handleKey.
	 */
	public final void onMenuItemSelected(int stateCode) {
		switch (stateCode) {
		case 4: // ringtone on
			NetworkManager.ringOn = true;
			// The choice is kept in NetworkManager.ringOn and saved through RmsStore.
			RmsStore.saveRing(true);
			break;
		case 5: // ringtone off
			NetworkManager.ringOn = false;
			RmsStore.saveRing(false);
			break;
		case 1: // send messages
			if (conversations.size() == 0)
				break;
			MessageRecord item = (MessageRecord) conversations
					.get(listView.selectedIndex);
			ChatScreen chatScreen = AppController.getInstance()
					.getChatScreen();

			Account friend = new Account();

			// Unlike the FIRE path in handleKey, the remark here is the peer's id itself rather
			// than matchedId or a contact's remark.
			if (item.getMode() == 1) {
				friend.setNickname(lookupNickname(item.getContent()));
				friend.setUin(Long.parseLong(item.getContent()));
				friend.setRemark(item.getContent());
				chatScreen.setAccount(friend);
			} else {
				friend.setNickname(lookupNickname(item.getTargets()[0]));
				friend.setUin(Long.parseLong(item.getTargets()[0]));
				friend.setRemark(item.getTargets()[0]);
				chatScreen.setAccount(friend);
			}

			chatScreen.loadMessages();

			MessageCache.getInstance().clearUnread(item.getTimestamp());
			ChatScreen.pendingAction = 0;
			canvas.show(chatScreen, false);
			break;
		case 2: // set ringtone
			// Attaches ringtoneMenu at item 1, the Set Ringtone entry; handleKey then routes keys
			// to it while currentMenu.subOpen is set.
			optionsMenu.attachSubMenu(ringtoneMenu, 1);
			break;
		case 3: // delete chat
			if (conversations.size() == 0)
				break;
			// Only asks for confirmation; the delete itself runs in onLeftSoftKey under
			// deleteAction.
			dialog.showText("Tips", "Sure to delete the chat?",
					"OK", "Cancel", deleteAction, this);
			break;
		}
	}

	/**
	 * Rebuilds the rows from the cache and repaints, so the selection returns to the row with the
	 * most unread messages.
	 */
	public final void reload() {
		loadConversations();
		canvas.refresh();
	}

	// Conversation storage space is full

	public final void showStorageFull() {
		// ConversationStore.enabled is true while a storage warning is pending, so an open warning
		// is reset before the new one replaces it. The soft-key handlers clear the flag once the
		// warning is answered.
		if (ConversationStore.enabled)
			dialog.reset();
		// Has no right label, and onRightSoftKey leaves this result code in place.
		dialog
				.showText(
						"Tips",
						"Storage space is full already\uff0cthe oldest 50 records will be deleted",
						"OK", null, storageFullAction, this);
		ConversationStore.enabled = true;
	}

	// Conversation storage space is running low

	public final void showStorageScarce() {
		// Same reset rule as showStorageFull, but this prompt offers both OK and Cancel.
		if (ConversationStore.enabled)
			dialog.reset();
		dialog
				.showText(
						"Tips",
						"Storage space is scarce,please clean up the chats,or it'll affect the using of Qute. The oldest 50 records will be automatically deleted when it reaches 100",
						"OK", "Cancel", storageScarceAction, this);
		ConversationStore.enabled = true;
	}
}
