/*
 * Shows one conversation as a scrolling stack of text, voice and emoticon items above a three-tab
 * bar for text, voice and emoticon input, and handles playback, recording, resending and deleting.
 * loadMessages turns the cached message group for the current account into positioned ChatItem
 * objects. Key handlers then change the selection, the mode and a pending scrollOffset, and paint
 * applies that offset to every item's y, performs any pending expand or collapse, draws, and
 * resets the offset to 0. A static seconds counter, advanced only in paint, drives both the voice
 * playback progress bar and the recording overlay. setAccount has to run before loadMessages or
 * paint, which read the account.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.tencent.AppController;

/**
 * The screen is a lazily created singleton, and it registers itself as the listener for its menu
 * items, popups, text box, audio player and recorder, so all of those callbacks land on this one
 * instance.
 */
public final class ChatScreen extends BaseScreen implements StateListener, CommandListener, PlayerListener, IntListener {
    /**
     * Two font lines tall, for the uin and phone rows drawn by paintHeader; it is also the y where
     * the first loaded item is placed and the top of the visible list.
     */
    private int headerHeight;
    /**
     * Length in whole seconds of the clip being played, set by startPlayback, which turns a
     * computed 0 into 1 because paint divides 60 by this value. It is static, so every reader of
     * ChatScreen sees the same value.
     */
    public static int clipSeconds = 20;
    /**
     * Assigned once, in the constructor, to messageMenu; its open state decides whether keys and
     * paint go to the menu.
     */
    private ScrollMenu currentMenu;
    private ScrollMenu messageMenu;
    /**
     * Text saved by the Copy action and appended by the text box's Paste command; empty until the
     * first copy.
     */
    private String copiedText;
    /**
     * Height in pixels of the Voice/Faces/Text tab bar along the bottom.
     */
    private int footerHeight;
    /**
     * Items are drawn only when they overlap the band from listTop down to listBottom; listBottom
     * leaves room for the tab bar and for the taller of one text line plus 2 px or the soft-key
     * bar.
     */
    private int listTop;
    private int listBottom;
    /**
     * ChatItems in message order: index i here is index i of the group's message vector, and
     * selectedIndex, savedIndex and the scroll-bar math all index into it.
     */
    private ItemList items;
    /**
     * Item count captured at the end of loadMessages; onLeftSoftKey uses it to choose how a
     * confirmed delete is carried out.
     */
    public int itemCount;
    /**
     * Index of the focused item, or -1 while focus is on the tabs in modes 1 to 3.
     */
    public int selectedIndex;
    /**
     * Pixel delta added to every item's y on the next paint and reset to 0 there; a negative value
     * moves the content up. Several key actions can add to it before one paint consumes it.
     */
    private int scrollOffset;
    /**
     * Images for bubbles, voice icons, the emoticon strip, the tab bar and the recording overlay.
     */
    ChatIcons icons;
    private TextBox textBox;
    private InputField inputField;
    /**
     * Index of the item that the next paint should expand or collapse; it is captured before the
     * selection moves.
     */
    private int savedIndex;
    /**
     * Set when an expand or collapse is waiting for the next paint; paint clears it.
     */
    private boolean pendingRedraw;
    /**
     * True while the item at savedIndex is expanded or about to be. collapsing is the opposite
     * flag and is set back to true whenever a collapse is scheduled.
     */
    private boolean expanding;
    private boolean collapsing;
    /**
     * Text taken from the text box on OK, just before startTask(1) is called.
     */
    String pendingText;
    /**
     * These ids come from PopupPanel.nextId so they differ from each other. onLeftSoftKey and onRightSoftKey
     * use them to tell the dialogs apart.
     */
    private static final int deleteItemId = PopupPanel.nextId();
    private static final int deleteAllId = PopupPanel.nextId();
    private static final int storageScarceId = PopupPanel.nextId();
    private static final int storageFullId = PopupPanel.nextId();
    /**
     * One shared popup; its result code, one of the ids above, tells the soft-key callbacks which
     * confirmation is open.
     */
    private PopupPanel dialog;
    private int headerColor;
    private int textColor;
    /**
     * The one player used for voice playback, null when nothing is loaded; startPlayback closes
     * the previous one before creating another.
     */
    private Player player;
    /**
     * Recorder used by toggleRecording; this screen is set as its listener in the constructor.
     */
    MediaCaller caller;
    /**
     * 0 browses the message list, 1 is the Text tab, 2 the Voice tab and 3 the Faces tab;
     * textActive, voiceActive and facesActive follow it.
     */
    public int mode;
    /**
     * Scroll-bar thumb height, computed by loadMessages from the item count; it stays 0 until a
     * load finds items.
     */
    private int thumbHeight;
    Account account;
    /**
     * Lazy singleton instance, built by getInstance while holding instanceLock.
     */
    private static ChatScreen instance = null;
    private static Object instanceLock = new Object();
    /**
     * Width in pixels used to wrap text and given to every item.
     */
    private int itemWidth;
    /**
     * msgId of the last item loaded; a load with no messages leaves the previous value.
     */
    public long lastId;
    /**
     * Item most recently acted on by a key, a menu action or a paint-time expand; the menu
     * actions, stopPlayback and the delete confirmation read it.
     */
    ChatItem selectedItem;
    /**
     * Last item that a play or stop action touched, even when that action stopped it; its groupKey
     * decides whether FIRE toggles the same clip or switches to another.
     */
    private ChatItem playingItem;
    /**
     * Highlight flags for the three tabs; the key handlers keep the one matching mode set and
     * clear it when focus returns to the list.
     */
    public boolean textActive;
    private boolean facesActive;
    /**
     * y of the top of the tab bar; the text field and the tab hit rectangles are placed from it.
     */
    private int bottomBarY;
    private boolean voiceActive;
    /**
     * Set by a type 257 key event and cleared after a type 258 event is handled, so each 258 event
     * acts only after a 257 one.
     */
    private boolean keyReady;
    /**
     * Static choice of where Back goes: 1 shows the chat list, 0 the contact list, and any other
     * value leaves this screen up.
     */
    public static int pendingAction = -1;
    /**
     * Time of the last counted second for the playback and recording counters.
     */
    private long lastTickTime;
    /**
     * True while the playback counter runs; paint stops it once elapsedSeconds passes clipSeconds.
     */
    private boolean playing;
    /**
     * Seconds counted for the current playback or recording, advanced only by paint; static and
     * shared by both counters.
     */
    public static int elapsedSeconds;
    /**
     * True from the start of a recording until it is uploaded; while set it blocks type 258 keys
     * and suppresses the storage dialogs.
     */
    private boolean recordingNow;
    /**
     * Tab hit rectangles, built on the first paint from bottomBarY and the section width and then
     * kept.
     */
    private HitRect voiceButton;
    private HitRect facesButton;
    private HitRect textButton;

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and the
     * second null check stops two racing callers from each building one.
     */
    public static ChatScreen getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ChatScreen();
                }
            }
        }
        return instance;
    }

    private ChatScreen() {
        // With a 16 px font the header is 32 px, so listTop is 32 and the first item starts there.
        headerHeight = 2 * super.fontHeight;
        copiedText = "";
        footerHeight = 50;
        listTop = headerHeight;
        // Example with a 320 px canvas, a 16 px font and a 20 px barHeight: 320 - max(18, 20) - 50
        // = 250.
        listBottom = canvas.getHeight() - Math.max(super.fontHeight + 2, barHeight) - footerHeight;
        items = new ItemList();
        itemCount = 0;
        selectedIndex = 0;
        scrollOffset = 0;
        inputField = new InputField("Input text", 50, InputField.DEFAULT_STYLE);
        savedIndex = 0;
        pendingRedraw = false;
        expanding = false;
        collapsing = true;
        pendingText = "";
        dialog = new PopupPanel();
        headerColor = 14411499;
        textColor = 10212589;
        mode = 0;
        thumbHeight = 0;
        itemWidth = 142;
        lastId = 0L;
        facesActive = false;
        // Same example canvas: 320 - 20 - 50 = 250, the top of the tab bar.
        bottomBarY = canvas.getHeight() - barHeight - footerHeight;
        keyReady = false;
        lastTickTime = 0L;
        playing = false;
        recordingNow = false;
        voiceButton = null;
        facesButton = null;
        textButton = null;
        // The recorder reports back to this screen through the listener set on the next line.
        caller = new MediaCaller();
        caller.setListener(this);
        InputField.setColors(16624640, 16777215, 3441860, 16632320, 12895428, 15790320, 12895428);
        // The text field sits 4 px into the tab bar and is 110 px wide.
        inputField.setBounds(6, bottomBarY + 4, 110);
        inputField.setCaretVisible(true);
        icons = new ChatIcons();
        messageMenu = new ScrollMenu(canvas, 2);
        // The second MenuItem argument matches the case numbers in onMenuItemSelected: 1 Play, 5
        // Resend, 3 Copy, 6 Delete, 7 Delete all. Slots 0 to 2 are replaced per item each time the
        // menu opens.
        messageMenu.addItem(new MenuItem("Play", 1, this, 0));
        messageMenu.addItem(new MenuItem("Resend", 5, this, 0));
        messageMenu.addItem(new MenuItem("Copy", 3, this, 0));
        messageMenu.addItem(new MenuItem("Delete", 6, this, 0));
        messageMenu.addItem(new MenuItem("Delete all", 7, this, 0));
        currentMenu = messageMenu;
    }

    /**
     * Rebuilds items from the cached group for this session and the current account, lays each one
     * out below the previous, scrolls the selection to the end, and returns the group's timestamp.
     * Positions are computed fresh from headerHeight, and the scroll needed to reach the newest
     * item is rebuilt through scrollToLast.
     */
    public final long loadMessages() {
        // The receiver list holds only the current account's uin; the owner key is the logged-in
        // session's uin.
        String[] receivers = {String.valueOf(account.getUin())};
        MessageGroup group = MessageCache.getInstance().findGroup(String.valueOf(Session.getInstance().getUin()), receivers);
        Vector messages = group.getMessages();
        // A non-empty list is replaced by a fresh one; an empty list is reused as it is.
        if (items.size() > 0) {
            items = null;
            items = new ItemList();
        }

        // Declared outside the loop so that, after it, it holds the last item built and supplies
        // lastId.
        ChatItem item = null;
        for (int i = 0; i < messages.size(); ++i) {
            ChatMessage message = (ChatMessage) messages.elementAt(i);
            item = new ChatItem(message);
            // A received message shown here for the first time gets its read receipt, which also
            // marks it read in the store, so it is sent once.
            if (item.direction == 1 && message.getLevel() == ConversationStore.RECORD_UNREAD) {
                NetworkManager.getInstance().sendReadReceipt(account.getUin(), (int) message.getSourceId());
            }
            ChatItem previous = null;
            // Heights depend on kind: 1 text, 12 emoticon, 8 voice; any other kind keeps whatever
            // height its ChatItem was given.
            switch (item.kind) {
                case 1:
                    Vector lines = TextWrapper.wrap(item.content, TextRenderer.defaultFont, itemWidth);
                    // Text longer than two lines starts collapsed to three lines and can expand to
                    // one extra line plus all its lines. With a 16 px font and 5 wrapped lines:
                    // collapsed 3*16+5 = 53, expanded 16 + 5*16 + 5 = 101.
                    if (lines.size() > 2) {
                        item.height = 3 * super.fontHeight + 5;
                        item.collapsedHeight = 3 * super.fontHeight + 5;
                        item.expandedHeight = super.fontHeight + lines.size() * super.fontHeight + 5;
                        item.expandable = true;
                        break;
                    }
                    // Zero or one wrapped line: two lines high, 2*16+5 = 37 with a 16 px font, in
                    // both states.
                    if (lines.size() < 2) {
                        item.height = (super.fontHeight << 1) + 5;
                        item.collapsedHeight = (super.fontHeight << 1) + 5;
                        item.expandedHeight = (super.fontHeight << 1) + 5;
                        break;
                    }

                    // Exactly two lines: three lines high without being marked expandable, so FIRE
                    // never expands it.
                    item.height = 3 * super.fontHeight + 5;
                    item.height = 3 * super.fontHeight + 5;
                    item.collapsedHeight = 3 * super.fontHeight + 5;
                    break;
                case 12:
                    // Emoticon rows take one caption line plus the height of the faces strip.
                    item.height = super.fontHeight + icons.faces.getHeight() + 5;
                    break;
                case 8:
                    // Voice rows have a fixed 46 px height.
                    item.height = 46;
                    break;
            }
            if (i != 0) {
                previous = (ChatItem) items.get(i - 1);
            }
            // Direction 0 items are anchored at the right edge and drawn right-aligned; the others
            // start 10 px from the left.
            if (item.direction == 0) {
                item.x = canvas.getWidth() - 10;
            } else {
                item.x = 10;
            }
            // Items stack with no gap: with a 32 px header and heights 37 then 53, the first three
            // y values are 32, 69 and 122.
            if (i == 0) {
                item.setY(headerHeight);
            } else {
                item.setY(previous.y + previous.height);
            }
            item.width = itemWidth;
            items.add(item);
            // Called after every add, so selectedIndex walks forward and scrollOffset grows until
            // the newest item fits above listBottom.
            scrollToLast();
        }
        if (item != null) {
            lastId = item.msgId;
        }
        itemCount = items.size();
        if (itemCount > 0) {
            // The track from the title bar to the tab bar is split into one more part than there
            // are items: a 320 px canvas with a 20 px title bar and barHeight, footer 50 and 9
            // items gives (320-20-50-20)/10 = 23 px.
            thumbHeight = (canvas.getHeight() - titleBarHeight - footerHeight - barHeight) / (items.size() + 1);
        }
        return group.timestamp;
    }

    /**
     * This applies the pending scroll to one item. The saved item flips its expanded flag and
     * takes its expanded height when expanding is set or its collapsed height when collapsing is
     * set. Items after it shift by the difference between the two heights so the stack stays
     * contiguous.
     */
    private void scrollItem(int index, ChatItem item, int selectedIndex) {
        // Items above the saved one only take the scroll delta.
        if (index < selectedIndex) {
            item.setY(item.y + scrollOffset);
        } else if (index == selectedIndex) {
            // This also replaces selectedItem, which the menu actions and stopPlayback read later.
            // The expanded flag flips each time this runs for the saved index, that is once per
            // paint with pendingRedraw set.
            selectedItem = (ChatItem) items.get(selectedIndex);
            selectedItem.expanded = !selectedItem.expanded;
            if (expanding) {
                selectedItem.height = item.expandedHeight;
            } else if (collapsing) {
                selectedItem.height = item.collapsedHeight;
            }
            item.setY(item.y + scrollOffset);
        } else if (expanding) {
            // With expanded 101 and collapsed 53, every later item moves down 48 px plus the
            // scroll delta; collapsing moves them back up by the same 48.
            item.setY(item.y + scrollOffset + (selectedItem.expandedHeight - selectedItem.collapsedHeight));
        } else if (collapsing) {
            item.setY(item.y + scrollOffset - (selectedItem.expandedHeight - selectedItem.collapsedHeight));
        }
    }

    /**
     * Finishes or advances the recording and playback counters first, then draws the items, scroll
     * bar, header, tab bar, soft keys or popup, and last the recording overlay so it covers
     * everything. It consumes scrollOffset and pendingRedraw, so the layout changes requested by
     * keys take effect here.
     */
    protected final void paint(Graphics g) {
        // When the canvas reports ready during a recording, the recording ends here and its upload
        // starts, as when the 20 second limit runs out.
        if (canvas.ready && recordingNow) {
            startUpload();
            recordingNow = false;
            elapsedSeconds = 0;
            playing = false;
            canvas.busy = false;
        }
        int i;
        long now;
        if (playing) {
            // Playback stops once elapsedSeconds passes clipSeconds: a 3 second clip counts 1, 2,
            // 3, 4 and stops on the first paint after the count reaches 4.
            if (elapsedSeconds > clipSeconds) {
                elapsedSeconds = 0;
                playing = false;
                canvas.busy = false;
                recordingNow = false;
            } else {
                now = System.currentTimeMillis();
                // A second is counted when this paint comes 1000 ms or more after the last tick;
                // the tick time then restarts from now, so elapsedSeconds only advances while
                // paint keeps running.
                if ((now - lastTickTime) / 1000L >= 1L) {
                    lastTickTime = now;
                    ++elapsedSeconds;
                }
            }
        }
        if (recordingNow) {
            // The recording limit is a fixed 20 seconds here, independent of clipSeconds, which
            // playback overwrites with each clip's duration.
            if (elapsedSeconds > 20) {
                startUpload();
                recordingNow = false;
                elapsedSeconds = 0;
                playing = false;
                canvas.busy = false;
            } else {
                now = System.currentTimeMillis();
                // At exactly 20 the counter moves to 21 on the next paint without waiting a
                // second, and the paint after that uploads.
                if (elapsedSeconds < 20) {
                    if ((now - lastTickTime) / 1000L >= 1L) {
                        lastTickTime = now;
                        ++elapsedSeconds;
                    }
                } else {
                    ++elapsedSeconds;
                }
            }
        }
        // The whole screen is cleared before anything is drawn.
        g.setColor(16119800);
        g.fillRect(0, 0, super.screenWidth, super.screenHeight);
        // Captions use the font the row heights are measured with.
        g.setFont(super.font);
        ItemList messageVector = items;
        // Every item is moved by this paint even when off screen, because setY stores the new
        // position; only the drawing is limited to the visible band.
        for (i = 0; i < messageVector.size(); ++i) {
            ChatItem entry = (ChatItem) messageVector.get(i);
            // The flag is set here and cleared at the end of the iteration, so it lasts only for
            // this item's drawing.
            if (selectedIndex == i) {
                entry.selected = true;
            }
            // Both the expand and collapse cases go through scrollItem, which also resizes the
            // item at savedIndex and shifts the ones after it.
            if (pendingRedraw) {
                if (expanding) {
                    scrollItem(i, entry, savedIndex);
                } else if (collapsing) {
                    scrollItem(i, entry, savedIndex);
                } else {
                    entry.setY(entry.y + scrollOffset);
                }
            } else {
                entry.setY(entry.y + scrollOffset);
            }
            // An item is drawn when any part of it lies in the band: its bottom at or below
            // listTop and its top above listBottom.
            if (entry.y + entry.height >= listTop && entry.y < listBottom) {
                switch (entry.kind) {
                    case 1: {
                        g.setColor(5800598);
                        // Direction 0 rows put the time caption right-aligned at x + 2 and the
                        // outgoing bubble one line lower; other rows align the caption left.
                        if (entry.direction == 0) {
                            g.drawString(CommonUtil.formatText(entry.outgoingTime, true), entry.x + 2, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.RIGHT);
                            entry.paintOutgoingBubble(g, icons, entry.y + entry.lineHeight);
                        } else {
                            g.drawString(CommonUtil.formatText(entry.incomingTime, true), entry.x + 2, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.LEFT);
                            entry.paintIncomingBubble(g, icons, entry.y + entry.lineHeight);
                        }
                        break;
                    }
                    case 8: {
                        if (entry.direction == 0) {
                            // Right-side voice icons sit 5 px from the screen edge; only direction
                            // 0 rows get a status mark, placed at the icon's vertical middle.
                            entry.iconX = Screens.getInstance().getWidth() - icons.voiceOutSelected.getWidth() - 5;
                            entry.paintStatus(g, icons, entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin + icons.voiceOutSelected.getHeight() / 2);
                        } else {
                            entry.iconX = 5;
                        }
                        g.setColor(5800598);
                        if (entry.direction == 0) {
                            g.drawString(CommonUtil.formatText(entry.outgoingTime, true), entry.x + 2, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.RIGHT);
                        } else {
                            g.drawString(CommonUtil.formatText(entry.incomingTime, true), entry.x + 2, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.LEFT);
                        }
                        if (entry.selected) {
                            if (entry.direction == 0) {
                                g.drawImage(icons.voiceOutSelected, entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin, 0);
                            } else {
                                g.drawImage(icons.voiceInSelected, entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin, 0);
                            }
                        } else if (entry.direction == 0) {
                            g.drawImage(icons.voiceOut, entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin, 0);
                        } else {
                            g.drawImage(icons.voiceIn, entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin, 0);
                        }
                        new HitRect(entry.iconX, entry.labelY + entry.lineHeight - 3 + entry.iconMargin, icons.voiceOutSelected.getWidth(), icons.voiceOutSelected.getHeight());
                        if (entry.playing) {
                            // Left-side rows move the bar 8 px right; iconX is set again above on
                            // every paint, so the shift does not build up.
                            if (entry.direction != 0) {
                                entry.iconX += 8;
                            }
                            // Past the clip length the full idle bar and size label are drawn
                            // again, and this item's playing flag and the busy flag are cleared.
                            if (elapsedSeconds > clipSeconds) {
                                g.setColor(9747972);
                                g.fillRect(entry.iconX + 30, entry.labelY + entry.lineHeight + entry.barHeight / 3 + entry.barOffsetY, 60, entry.barHeight / 3);
                                g.setColor(5800598);
                                g.drawString("(" + entry.sizeKb + "kb" + ")", entry.iconX + 30 + 60 + 3, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                                g.drawImage(icons.voiceIdle, entry.iconX + 5, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                                entry.playing = false;
                                Screens.getInstance().busy = false;
                            } else {
                                g.setColor(9747972);
                                // The bar grows in whole steps of 60 / clipSeconds. With a
                                // 7-second clip each step is 8 px, so the bar reaches 56 px, not
                                // 60, at the end.
                                g.fillRect(entry.iconX + 30, entry.labelY + entry.lineHeight + entry.barHeight / 3 + entry.barOffsetY, elapsedSeconds * (60 / clipSeconds), entry.barHeight / 3);
                                g.setColor(5800598);
                                // The label counts down: a 7 second clip at 3 seconds shows
                                // "4Sec".
                                g.drawString(clipSeconds - elapsedSeconds + "Sec", entry.iconX + 30 + 60 + 3, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                                g.drawImage(icons.voicePlaying, entry.iconX + 5, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                            }
                        } else {
                            if (entry.direction != 0) {
                                entry.iconX += 8;
                            }
                            g.setColor(9747972);
                            // Idle voice rows show a full 60 px bar followed by the clip size in
                            // kilobytes.
                            g.fillRect(entry.iconX + 30, entry.labelY + entry.lineHeight + entry.barHeight / 3 + entry.barOffsetY, 60, entry.barHeight / 3);
                            g.setColor(5800598);
                            g.drawString("(" + entry.sizeKb + "kb" + ")", entry.iconX + 30 + 60 + 3, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                            g.drawImage(icons.voiceIdle, entry.iconX + 5, entry.labelY + entry.lineHeight + 2 + entry.barOffsetY, 0);
                        }
                        break;
                    }
                    case 12: {
                        int iconOffset;
                        // Direction 0 emoticons are pulled 5 px left; the others are pushed right
                        // by iconOffset, e.g. 28 px when sidePad is 4.
                        if (entry.direction == 0) {
                            entry.offsetX = -5;
                            iconOffset = 0;
                        } else {
                            entry.offsetX = 0;
                            iconOffset = 22 + 2 * entry.sidePad - 2;
                        }
                        if (entry.direction == 0) {
                            g.setColor(5800598);
                            g.drawString(CommonUtil.formatText(entry.outgoingTime, true), entry.x + 2 + entry.offsetX, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.RIGHT);
                        } else {
                            g.setColor(5800598);
                            g.drawString(CommonUtil.formatText(entry.incomingTime, true), entry.x + 2 + entry.offsetX, entry.labelY + entry.textBaseline, Graphics.TOP | Graphics.LEFT);
                        }
                        // The 22 px face gets a 24 px filled square with outlines of 26 and 27 px
                        // around it; selected rows use one fixed colour set, unselected rows a
                        // colour set per direction.
                        if (entry.selected) {
                            g.setColor(16772747);
                            g.fillRect(entry.x - 22 - 1 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1, 24, 24);
                            g.setColor(16776348);
                            g.drawRect(entry.x - 22 - 1 - 1 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1 - 1, 26, 26);
                            g.setColor(13942681);
                            g.drawRect(entry.x - 22 - 1 - 2 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1 - 2, 27, 27);
                        } else {
                            if (entry.direction == 0) {
                                g.setColor(12317520);
                            } else {
                                g.setColor(13889018);
                            }
                            g.fillRect(entry.x - 22 - 1 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1, 24, 24);
                            g.setColor(13562446);
                            if (entry.direction == 0) {
                                g.setColor(13562446);
                            } else {
                                g.setColor(15333116);
                            }
                            g.drawRect(entry.x - 22 - 1 - 1 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1 - 1, 26, 26);
                            if (entry.direction == 0) {
                                g.setColor(10866456);
                            } else {
                                g.setColor(11518931);
                            }
                            g.drawRect(entry.x - 22 - 1 - 2 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1 - 2, 27, 27);
                            new HitRect(entry.x - 22 - 1 - 2 + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3 - 1 - 2, 27, 27);
                        }
                        // Linear search of the item's content among the emoticon codes; with no
                        // match emoticonIndex keeps whatever value it already held.
                        for (int j = 0; j < EmoticonPanel.emoticonCodes.length; ++j) {
                            if (entry.content.equals(EmoticonPanel.emoticonCodes[j])) {
                                entry.emoticonIndex = j;
                                break;
                            }
                        }
                        if (entry.direction == 0) {
                            // Faces are 22 px cells in one horizontal strip, so index 3 is cut
                            // from x = 66; both branches anchor the tile's right edge.
                            TextWrapper.drawTile(icons.faces, entry.x + entry.offsetX, entry.y + entry.lineHeight + 3, entry.emoticonIndex * 22, 0, 22, 22, Graphics.TOP | Graphics.RIGHT, g);
                        } else {
                            TextWrapper.drawTile(icons.faces, entry.x + iconOffset + entry.offsetX, entry.y + entry.lineHeight + 3, entry.emoticonIndex * 22, 0, 22, 22, Graphics.TOP | Graphics.RIGHT, g);
                        }
                        // Vertical middle of the 22 px face, used to centre the arrow and status
                        // icons.
                        int iconY = entry.y + entry.lineHeight + 3 + 11;
                        if (entry.selected) {
                            if (entry.direction == 0) {
                                g.drawImage(icons.arrowOutSelected, entry.x + 2 + entry.offsetX, iconY, Graphics.LEFT | Graphics.VCENTER);
                                entry.paintStatus(g, icons, entry.x - entry.iconGap - icons.faces.getHeight() + entry.offsetX, iconY);
                            } else {
                                g.drawImage(icons.arrowInSelected, entry.x + 2 + entry.offsetX, iconY, Graphics.RIGHT | Graphics.VCENTER);
                            }
                            // A selected row ends here, skipping the unselected arrows drawn
                            // below.
                            break;
                        }
                        if (entry.direction == 0) {
                            g.drawImage(icons.arrowOut, entry.x + 2 + entry.offsetX, iconY, Graphics.LEFT | Graphics.VCENTER);
                            entry.paintStatus(g, icons, entry.x - entry.iconGap - icons.faces.getHeight() + entry.offsetX, iconY);
                        } else {
                            g.drawImage(icons.arrowIn, entry.x + 2 + entry.offsetX, iconY, Graphics.RIGHT | Graphics.VCENTER);
                        }
                        break;
                    }
                }
            }
            // Cleared so that a later change of selectedIndex does not leave the old item
            // highlighted.
            entry.selected = false;
        }
        // The delta is now stored in every item's y, so it is cleared to keep the next paint from
        // moving them again.
        scrollOffset = 0;
        pendingRedraw = false;
        // With the last item selected the thumb sits just above the tab bar; otherwise it steps
        // down by thumbHeight per index, e.g. header 32, thumb 23 and index 2 give 78.
        if (selectedIndex == items.size() - 1) {
            drawScrollBar(bottomBarY - thumbHeight, thumbHeight, g);
        } else {
            drawScrollBar(headerHeight + selectedIndex * thumbHeight, thumbHeight, g);
        }
        paintHeader(g);
        // The bar is split into three equal sections; when the width is not a multiple of 3 each
        // later section starts one pixel further, e.g. width 176 gives 58 px sections at x 0, 59
        // and 118.
        int sectionWidth = canvas.getWidth() / 3;
        int buttonHeight = footerHeight;
        int extraWidth = canvas.getWidth() % 3 == 0 ? 0 : 1;
        // Icon, 5 px gap and a two-character label are centred together in a section, since the
        // shift applies to the whole difference: with 80 px sections, a 16 px icon and 12 px
        // characters, iconX is (80 - 45) >> 1 = 17 and labelX is 38.
        int iconX = sectionWidth - (icons.facesIcon.getWidth() + 5 + (cjkCharWidth << 1)) >> 1;
        int labelX = iconX + icons.facesIcon.getWidth() + 5;
        // Icon and label are each centred vertically in the 50 px bar.
        int iconY = footerHeight - icons.facesIcon.getHeight() >> 1;
        int y = footerHeight - g.getFont().getHeight() >> 1;
        int previousColor = g.getColor();
        g.setColor(11001336);
        int x = 0;
        // The hit rectangles are made once, on the first paint, from the sizes at that time.
        if (voiceButton == null) {
            voiceButton = new HitRect(x, bottomBarY, sectionWidth, buttonHeight);
        }
        TextWrapper.drawButton(g, voiceActive ? icons.tabOn : icons.tabOff, x, bottomBarY, sectionWidth, buttonHeight, 1);
        g.drawImage(icons.voiceIcon, x + iconX, bottomBarY + iconY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Voice", x + labelX, bottomBarY + y, Graphics.TOP | Graphics.LEFT);
        x += sectionWidth + extraWidth;
        if (facesButton == null) {
            facesButton = new HitRect(x, bottomBarY, sectionWidth, buttonHeight);
        }
        TextWrapper.drawButton(g, facesActive ? icons.tabOn : icons.tabOff, x, bottomBarY, sectionWidth, buttonHeight, 1);
        // Each later section draws a separator image one pixel left of its start.
        g.drawImage(icons.tabSeparator, x - 1, bottomBarY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(icons.facesIcon, x + iconX, bottomBarY + iconY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Faces", x + labelX, bottomBarY + y, Graphics.TOP | Graphics.LEFT);
        x += sectionWidth + extraWidth;
        if (textButton == null) {
            textButton = new HitRect(x, bottomBarY, sectionWidth, buttonHeight);
        }
        TextWrapper.drawButton(g, textActive ? icons.tabOn : icons.tabOff, x, bottomBarY, sectionWidth, buttonHeight, 1);
        g.drawImage(icons.tabSeparator, x - 1, bottomBarY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(icons.textIcon, x + iconX, bottomBarY + iconY, Graphics.TOP | Graphics.LEFT);
        g.drawString("Text", x + labelX, bottomBarY + y, Graphics.TOP | Graphics.LEFT);
        g.setColor(previousColor);
        // The popup takes precedence over the menu, and the menu over the mode hints; only the
        // Voice tab adds a hint between the soft keys.
        if (dialog.isActive()) {
            dialog.paint(super.screenHeight - barHeight, g);
            drawSoftKeys(dialog.getLeftText(), dialog.getRightText(), g);
        } else if (currentMenu.isOpen()) {
            currentMenu.paint(g);
            drawSoftKeys("OK", "Cancel", null, g);
        } else if (currentMenu.isOpen() || mode != 0) {
            if (mode == 2) {
                drawSoftKeys("OK", "Back", recordingNow ? "Press OK to stop" : "Press OK to start", g);
            } else {
                drawSoftKeys("OK", "Back", null, g);
            }
        } else {
            drawSoftKeys("Menu", "Back", null, g);
        }
        // Drawn last so the translucent band and the recording images cover the whole screen.
        if (recordingNow) {
            Painter.fillTransparentBand(g, 0, 0, Screens.getInstance().getWidth(), Screens.getInstance().getHeight());
            g.drawImage(icons.recordBackground, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(icons.recordMic, screenWidth / 2, screenHeight / 2 - 15, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(3176862);
            g.drawString("please speak", screenWidth / 2, screenHeight / 2 + 20, Graphics.TOP | Graphics.HCENTER);
            g.setColor(4694479);
            g.drawString(String.valueOf(elapsedSeconds), screenWidth / 2, screenHeight / 2 + 40, Graphics.TOP | Graphics.HCENTER);
            // the level image is revealed from the bottom as the seconds pass
            g.setClip(screenWidth / 2 - icons.recordLevel.getWidth() / 2, screenHeight / 2 - 15 + icons.recordLevel.getHeight() / 2 - (20 - elapsedSeconds) * (icons.recordLevel.getHeight() / 20), icons.recordLevel.getWidth(), (20 - elapsedSeconds) * (icons.recordLevel.getHeight() / 20));
            // The clip set just above keeps a band (20 - elapsedSeconds) steps tall that ends at
            // the image's bottom edge; with a 60 px image each step is 3 px, so at 5 seconds the
            // band is 45 px.
            g.drawImage(icons.recordLevel, screenWidth / 2, screenHeight / 2 - 15, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the header band with the account's uin on the first line and its phone on the second.
     * A phone equal to the fixed literal gets no second line, and one equal to
     * CommonUtil.hiddenNumber is shown as asterisks.
     */
    protected final void paintHeader(Graphics g) {
        Painter.drawGradientBox(0, 0, canvas.getWidth(), headerHeight, 6533872, 3441860, 1, false, g);
        g.setColor(headerColor);
        g.drawString(String.valueOf(account.uin), 10, 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        if (!String.valueOf(account.phone).equals("13000000000")) {
            if (String.valueOf(account.phone).equals(CommonUtil.hiddenNumber)) {
                g.drawString("*****", 10, super.fontHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(String.valueOf(account.phone), 10, super.fontHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Reads the item's stored message from its own record store, plays its audio through a new
     * player and sets clipSeconds from the clip's duration. The store must already exist, since it
     * is opened without create. On any failure the player is closed and cleared and clipSeconds
     * keeps its last value, while callers still start the counter afterwards.
     */
    private void startPlayback(ChatItem item) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(item.storeName, false);
            // The message sits in the fixed record ConversationStore.MESSAGE_RECORD_INDEX of that
            // store.
            byte[] data = recordStore.getRecord(ConversationStore.MESSAGE_RECORD_INDEX);
            ChatMessage message = (ChatMessage) ChatMessage.fromBytes(data);
            byte[] audio = message.getData();
            ByteArrayInputStream in = new ByteArrayInputStream(audio);
            // Only one player exists at a time: a previous one is closed before the new one is
            // created.
            if (player != null) {
                player.close();
                player = null;
            }
            player = Manager.createPlayer(in, "audio/amr");
            // With this screen registered first, playerUpdate receives this player's end and stop
            // events.
            player.addPlayerListener(this);
            // realize and prefetch move the player through its states before start; the duration
            // is read afterwards.
            player.realize();
            player.prefetch();
            player.start();
            // getDuration is in microseconds, so 3,400,000 gives 3 seconds. An unknown duration of
            // -1 also divides to 0, and 0 becomes 1 because paint divides 60 by clipSeconds.
            clipSeconds = (int) (player.getDuration() / 1000000L);
            if (clipSeconds == 0)
                clipSeconds = 1;
        } catch (Exception ex) {
            if (player != null) {
                player.close();
            }
            player = null;
        } finally {
            // The record store is closed whether playback started or failed.
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException ignored) {
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Stops and closes the player, clears the selected item's playing flag and the counter, and
     * moves the selection to -1. Nothing happens while no item has been selected yet.
     */
    private void stopPlayback() {
        if (selectedItem != null) {
            try {
                if (player != null) {
                    player.stop();
                    player.close();
                    player = null;
                }
            } catch (MediaException e) {
                player = null;
            }
            selectedItem.playing = false;
            resetPlayback();
            selectedIndex = -1;
        }
    }


    /**
     * Handles two event types: on 257 the FIRE or select key acts right away in the tab modes and
     * keyReady is set; on 258 the key goes to the popup, the open menu or the screen's own
     * navigation. Every path returns false.
     */
    public final boolean handleKey(EventMessage event) {
        int type = event.getEType();
        int code = event.wParam;
        int action = canvas.getGameAction(code);
        switch (type) {
            case 257:
                // While a popup is open these immediate actions are skipped, and the popup gets
                // the key on the 258 event.
                if (!dialog.isActive()) {
                    // In voice mode a tips dialog replaces the recording toggle the first time
                    // (RmsStore.claimTip).
                    if (action == Canvas.FIRE) {
                        switch (mode) {
                            case 1:
                                stopPlayback();
                                break;
                            case 2:
                                if (RmsStore.claimTip()) {
                                    dialog.showText("Tips", "Voice function needs you to set recoding permission ask first time only,otherwise voice will be affected. ", "OK", null, 1, this);
                                } else {
                                    toggleRecording();
                                }
                                break;
                            case 3:
                                stopPlayback();
                                break;
                        }
                    } else if (canvas.isSelectKey(code)) {
                        switch (mode) {
                            case 1:
                                stopPlayback();
                                break;
                            case 2:
                                toggleRecording();
                                break;
                            case 3:
                                stopPlayback();
                                break;
                        }
                    }
                }
                keyReady = true;
                break;
            case 258:
                // Keys are ignored without a prior 257 event and during a recording, where only
                // the 257 path above can stop it.
                if (!keyReady || recordingNow) {
                    return false;
                }
                if (dialog.isActive()) {
                    dialog.handleKey(code);
                } else if (currentMenu.isOpen()) {
                    currentMenu.handleKey(code);
                } else if (code == Canvas.KEY_NUM5) {
                    // An expanded item is scheduled to collapse on the next paint, with savedIndex
                    // captured before the selection changes; the same pattern recurs wherever the
                    // selection moves.
                    if (expanding) {
                        pendingRedraw = true;
                        collapsing = true;
                        savedIndex = selectedIndex;
                    }
                    expanding = false;
                    mode = 1;
                    textActive = true;
                    facesActive = false;
                    voiceActive = false;
                    selectedIndex = -1;
                    showTextInput();
                } else if (canvas.isSelectKey(code)) {
                    // Select in list mode opens the item menu, in the Text tab opens the text box,
                    // and in the Faces tab opens the emoticon panel.
                    switch (mode) {
                        case 0:
                            if (items.size() > 0) {
                                selectedItem = (ChatItem) items.get(selectedIndex);
                                // Slots 0 to 2 are rewritten for the item's kind, and a voice item
                                // that is playing gets Stop in slot 0. Resend gets last argument 0
                                // only for direction 0 items whose status equals
                                // NetworkManager.noResult, otherwise 2.
                                switch (selectedItem.kind) {
                                    case 1:
                                        messageMenu.setItem(new MenuItem("Play", 1, this, 2), 0);
                                        messageMenu.setItem(new MenuItem("Copy", 3, this, 0), 2);
                                        if (selectedItem.direction == 1) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else if (selectedItem.status != NetworkManager.noResult) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 0), 1);
                                        }
                                        break;
                                    case 12:
                                        messageMenu.setItem(new MenuItem("Play", 1, this, 2), 0);
                                        messageMenu.setItem(new MenuItem("Copy", 3, this, 2), 2);
                                        if (selectedItem.direction == 1) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else if (selectedItem.status != NetworkManager.noResult) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 0), 1);
                                        }
                                        break;
                                    case 8:
                                        if (selectedItem.playing) {
                                            messageMenu.setItem(new MenuItem("Stop", 2, this, 0), 0);
                                        } else {
                                            messageMenu.setItem(new MenuItem("Play", 1, this, 0), 0);
                                        }
                                        messageMenu.setItem(new MenuItem("Copy", 3, this, 2), 2);
                                        if (selectedItem.direction == 1) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else if (selectedItem.status != NetworkManager.noResult) {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 2), 1);
                                        } else {
                                            messageMenu.setItem(new MenuItem("Resend", 5, this, 0), 1);
                                        }
                                        break;
                                }
                                // The menu's bottom is placed 2 px into the soft-key bar.
                                currentMenu.setOpen(true);
                                currentMenu.setPosition(0, canvas.getHeight() - barHeight - currentMenu.getHeight() + 2);
                            }
                            break;
                        case 1:
                            showTextInput();
                            break;
                        case 3:
                            canvas.show(new EmoticonPanel(this), false);
                            canvas.busy = false;
                            break;
                    }
                } else if (canvas.isBackKey(code)) {
                    // Back returns to list mode with the first item focused, stops playback,
                    // releases every item's resources and then leaves according to pendingAction.
                    if (expanding) {
                        expanding = false;
                    }
                    selectedIndex = 0;
                    mode = 0;
                    textActive = false;
                    voiceActive = false;
                    facesActive = false;
                    if (selectedItem != null) {
                        try {
                            if (player != null) {
                                player.stop();
                                player.close();
                                player = null;
                            }
                        } catch (MediaException e) {
                            e.printStackTrace();
                        }
                        selectedItem.playing = false;
                        resetPlayback();
                    }
                    ItemList messages = items;
                    if (items != null) {
                        for (int i = 0; i < messages.size(); ++i) {
                            ChatItem msg = (ChatItem) messages.get(i);
                            msg.release();
                        }
                    }
                    // Requests garbage collection after the items are released.
                    System.gc();
                    // With pendingAction other than 0 or 1 the screen stays shown.
                    if (pendingAction == 1) {
                        canvas.show(AppController.getInstance().getChatListScreen(), false);
                    } else if (pendingAction == 0) {
                        canvas.show(AppController.getInstance().getContactListScreen(), false);
                    }
                } else if (action == Canvas.UP) {
                    switch (mode) {
                        case 0:
                            // Moving up from the first item, or from an empty list (-1), leaves
                            // the list for text mode, with no item selected (-1).
                            if (selectedIndex <= 0) {
                                if (expanding) {
                                    pendingRedraw = true;
                                    collapsing = true;
                                    savedIndex = selectedIndex;
                                }
                                expanding = false;
                                mode = 1;
                                textActive = true;
                                selectedIndex = -1;
                            } else {
                                if (expanding) {
                                    pendingRedraw = true;
                                    collapsing = true;
                                    savedIndex = selectedIndex;
                                }
                                expanding = false;
                                if (selectedIndex > 0) {
                                    selectedIndex--;
                                }
                                // An item above the list top is moved down to touch it: at y 20
                                // with listTop 32, 12 px are added.
                                ChatItem item = (ChatItem) items.get(selectedIndex);
                                if (item.y < listTop) {
                                    scrollOffset += listTop - item.y;
                                }
                            }
                            break;
                        case 1:
                            // From any tab, UP returns to the newest item if there is one.
                            if (items.size() > 0) {
                                mode = 0;
                                selectedIndex = items.size() - 1;
                                scrollToLast();
                                textActive = false;
                            }
                            break;
                        case 2:
                            if (items.size() > 0) {
                                mode = 0;
                                selectedIndex = items.size() - 1;
                                scrollToLast();
                                voiceActive = false;
                            }
                            break;
                        case 3:
                            if (items.size() > 0) {
                                mode = 0;
                                selectedIndex = items.size() - 1;
                                scrollToLast();
                                facesActive = false;
                            }
                            break;
                    }
                } else if (action == Canvas.DOWN) {
                    switch (mode) {
                        case 0:
                            // DOWN past the newest item moves focus to the Voice tab.
                            if (selectedIndex == items.size() - 1) {
                                if (expanding) {
                                    pendingRedraw = true;
                                    collapsing = true;
                                    savedIndex = selectedIndex;
                                }
                                expanding = false;
                                mode = 2;
                                voiceActive = true;
                                selectedIndex = -1;
                            } else {
                                if (expanding) {
                                    pendingRedraw = true;
                                    collapsing = true;
                                    savedIndex = selectedIndex;
                                }
                                expanding = false;
                                if (selectedIndex < items.size() - 1) {
                                    selectedIndex++;
                                }
                                if (items.size() > 0) {
                                    ChatItem item = (ChatItem) items.get(selectedIndex);
                                    if (item.y + item.height > listBottom) {
                                        // An item whose bottom crosses listBottom is pulled up by
                                        // the overflow plus a 10 px margin: bottom 270 with
                                        // listBottom 250 adds -30.
                                        scrollOffset -= item.y + item.height - listBottom + 10;
                                    }
                                }
                            }
                            break;
                        case 1:
                            // Within the tabs DOWN and RIGHT both cycle Text, Voice, Faces, Text.
                            mode = 2;
                            textActive = false;
                            voiceActive = true;
                            break;
                        case 2:
                            mode = 3;
                            voiceActive = false;
                            facesActive = true;
                            break;
                        case 3:
                            mode = 1;
                            facesActive = false;
                            textActive = true;
                            break;
                    }
                } else if (action == Canvas.LEFT) {
                    // LEFT cycles the tabs in the reverse order of RIGHT.
                    if (mode == 2) {
                        mode = 1;
                        voiceActive = false;
                        textActive = true;
                    } else if (mode == 3) {
                        mode = 2;
                        facesActive = false;
                        voiceActive = true;
                    } else if (mode == 1) {
                        mode = 3;
                        textActive = false;
                        facesActive = true;
                    }
                } else if (action == Canvas.RIGHT) {
                    if (mode == 2) {
                        mode = 3;
                        voiceActive = false;
                        facesActive = true;
                    } else if (mode == 3) {
                        mode = 1;
                        facesActive = false;
                        textActive = true;
                    } else if (mode == 1) {
                        mode = 2;
                        textActive = false;
                        voiceActive = true;
                    }
                } else if (action == Canvas.FIRE) {
                    switch (mode) {
                        case 0:
                            if (items.size() == 0) {
                                break;
                            }
                            selectedItem = (ChatItem) items.get(selectedIndex);
                            switch (selectedItem.kind) {
                                case 1:
                                    // FIRE expands a long text item only while none is expanded; a
                                    // second FIRE does nothing, and moving the selection collapses
                                    // it.
                                    if (!expanding && selectedItem.expandable) {
                                        expanding = true;
                                        collapsing = false;
                                        pendingRedraw = true;
                                        savedIndex = selectedIndex;
                                        if (items.size() > 0) {
                                            ChatItem item = (ChatItem) items.get(selectedIndex);
                                            // The offset keeps the expanded bottom inside the list
                                            // with no extra margin: y 200, expanded 101 and
                                            // listBottom 250 give -51.
                                            if (item.y + item.expandedHeight > listBottom) {
                                                scrollOffset -= item.y + item.expandedHeight - listBottom;
                                            }
                                        }
                                    }
                                    break;
                                case 8:
                                    // Direction 0 voice items with status 3 are not played.
                                    if (selectedItem.direction != 1 && selectedItem.status == 3) {
                                        break;
                                    }
                                    // With nothing played yet this item starts; the same groupKey
                                    // as the last played item toggles it; a different groupKey
                                    // stops the old clip, clears its flag and starts this one.
                                    if (playingItem == null) {
                                        selectedItem.playing = true;
                                        startPlayback(selectedItem);
                                        lastTickTime = System.currentTimeMillis();
                                        playing = true;
                                        canvas.busy = true;
                                    } else {
                                        if (playingItem.groupKey == selectedItem.groupKey) {
                                            if (!selectedItem.playing) {
                                                selectedItem.playing = true;
                                                startPlayback(selectedItem);
                                                lastTickTime = System.currentTimeMillis();
                                                playing = true;
                                                canvas.busy = true;
                                            } else {
                                                try {
                                                    if (player != null) {
                                                        player.stop();
                                                        player.close();
                                                        player = null;
                                                    }
                                                } catch (MediaException e) {
                                                    e.printStackTrace();
                                                }
                                                selectedItem.playing = false;
                                                resetPlayback();
                                            }
                                        } else // group key not same
                                        {
                                            try {
                                                if (player != null) {
                                                    player.stop();
                                                    player.deallocate();
                                                    player.close();
                                                    player = null;
                                                }
                                            } catch (MediaException e) {
                                                e.printStackTrace();
                                            }
                                            playingItem.playing = false;
                                            resetPlayback();
                                            selectedItem.playing = true;
                                            startPlayback(selectedItem);
                                            lastTickTime = System.currentTimeMillis();
                                            playing = true;
                                            canvas.busy = true;
                                        }
                                    }
                                    // Recorded even when this FIRE stopped the clip.
                                    playingItem = selectedItem;
                                    break;
                            }
                            break;
                        case 1:
                            showTextInput();
                            break;
                        case 3:
                            canvas.show(new EmoticonPanel(AppController.getInstance().getChatScreen()), false);
                            canvas.busy = false;
                            break;
                    }
                }

                // Cleared so the next 258 event needs a fresh 257 event.
                keyReady = false;
                break;
        }
        return false;
    }

    /**
     * Starts a recording when none runs, or ends and uploads the current one while the Voice tab
     * is active. Starting stops any playback, resets the counter and marks the canvas busy; if the
     * recorder is already busy the start is undone and the recorder is cancelled instead.
     */
    private void toggleRecording() {
        if (!recordingNow) {
            stopPlayback();
            recordingNow = true;
            canvas.busy = true;
            elapsedSeconds = 0;
            lastTickTime = System.currentTimeMillis();
            if (caller.isBusy()) {
                recordingNow = false;
                canvas.busy = false;
                caller.cancel();
            } else {
                // A leading '+' is removed before parsing, so "+123" is passed as 123.
                if (String.valueOf(account.getUin()).startsWith("+")) {
                    String s = String.valueOf(account.getUin()).substring(1);
                    caller.startRecording(Long.parseLong(s), "", 0L);
                } else {
                    caller.startRecording(Long.parseLong(String.valueOf(account.getUin())), "", 0L);
                }
            }
        } else if (voiceActive) {
            recordingNow = false;
            elapsedSeconds = 0;
            startUpload();
        }
    }

    /**
     * Confirms the popup named by its result code, then resets the popup.
     */
    public final void onLeftSoftKey() {
        if (dialog.getResultCode() == deleteItemId) {
            selectedItem = (ChatItem) items.get(selectedIndex);
            // With more than one item only the selected record is deleted. Deleting the last
            // remaining item goes through removeMessage and switches to text mode.
            if (itemCount > 1) {
                NetworkManager.getInstance().deleteChain(selectedItem.storeName);
            } else if (items.size() == 1) {
                NetworkManager.getInstance().removeMessage(selectedItem.msgId);
                mode = 1;
                selectedIndex = -1;
                textActive = true;
            }
        } else if (dialog.getResultCode() == deleteAllId) {
            if (itemCount != 0) {
                selectedItem = (ChatItem) items.get(selectedIndex);
                NetworkManager.getInstance().removeMessage(selectedItem.msgId);
            }
            mode = 1;
            selectedIndex = -1;
            textActive = true;
        } else if (dialog.getResultCode() == storageScarceId) {
            // Clears the flag that confirmStorageScarce set and trims ConversationStore by
            // ConversationStore.trimBatch.
            ConversationStore.enabled = false;
            ConversationStore.getInstance().trim(ConversationStore.trimBatch);
        } else if (dialog.getResultCode() == storageFullId) {
            // For the full-storage dialog only the flag is cleared.
            ConversationStore.enabled = false;
        }
        dialog.reset();
    }

    /**
     * Cancels a delete dialog; for the storage-scarce dialog it also clears the flag. The
     * storage-full dialog is shown with no right label and has no branch here.
     */
    public final void onRightSoftKey() {
        if (dialog.getResultCode() == deleteItemId) {
            dialog.reset();
        } else if (dialog.getResultCode() == deleteAllId) {
            dialog.reset();
        } else if (dialog.getResultCode() == storageScarceId) {
            ConversationStore.enabled = false;
            dialog.reset();
        }
    }

    /**
     * OK and Cancel come through the two soft-key callbacks, so FIRE on a popup has no action of
     * its own.
     */
    public final void onFireKey() {
    }

    /**
     * The value is not read; any call clears the busy flag.
     */
    public final void onValue(int value) {
        canvas.busy = false;
    }

    /**
     * Clears only the counter and busy state; callers clear the item's own playing flag.
     */
    private void resetPlayback() {
        elapsedSeconds = 0;
        playing = false;
        canvas.busy = false;
    }

    /**
     * Each call starts a new QueueRunner for this screen.
     */
    private void startUpload() {
        new QueueRunner(this).start();
    }

    /**
     * Builds a new 50 character text box each time; its OK, Back and Paste commands come back to
     * commandAction and are told apart by label.
     */
    private void showTextInput() {
        textBox = new TextBox("Input text", "", 50, TextField.ANY);
        textBox.addCommand(new Command("OK", Command.OK, 1));
        textBox.addCommand(new Command("Back", Command.BACK, 1));
        textBox.addCommand(new Command("Paste", Command.ITEM, 1));
        textBox.setCommandListener(this);
        canvas.show(textBox, true);
    }

    /**
     * Runs a message-menu action; the case numbers match the actions given to the menu items, and
     * each action starts from items.get(selectedIndex).
     */
    public final void onMenuItemSelected(int state) {
        switch (state) {
            case 1:
                selectedItem = (ChatItem) items.get(selectedIndex);
                switch (selectedItem.kind) {
                    case 8:
                        if (selectedItem.direction != 1 && selectedItem.status == 3) {
                            break;
                        }
                        if (playingItem == null) {
                            selectedItem.playing = true;
                            startPlayback(selectedItem);
                            lastTickTime = System.currentTimeMillis();
                            playing = true;
                            canvas.busy = true;
                        } else if (playingItem.groupKey == selectedItem.groupKey) {
                            selectedItem.playing = true;
                            startPlayback(selectedItem);
                            lastTickTime = System.currentTimeMillis();
                            playing = true;
                            canvas.busy = true;
                        } else {
                            try {
                                if (player != null) {
                                    player.stop();
                                    player.close();
                                    player = null;
                                }
                            } catch (MediaException ex) {
                                ex.printStackTrace();
                            }
                            playingItem.playing = false;
                            resetPlayback();
                            selectedItem.playing = true;
                            startPlayback(selectedItem);
                            lastTickTime = System.currentTimeMillis();
                            playing = true;
                            canvas.busy = true;
                        }
                        playingItem = selectedItem;
                        break;
                }
                break;
            case 2:
                selectedItem = (ChatItem) items.get(selectedIndex);

                // Stop acts only if this item is playing, and the item becomes playingItem either
                // way.
                if (selectedItem.playing) {
                    try {
                        if (player != null) {
                            player.stop();
                            player.close();
                            player = null;
                        }
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                    selectedItem.playing = false;
                    resetPlayback();
                }
                playingItem = selectedItem;
                break;
            case 3:
                selectedItem = (ChatItem) items.get(selectedIndex);
                // Copy stores content, which holds the text for text items as well. Paste in
                // the text box appends it.
                copiedText = selectedItem.content;
                break;
            case 5:
                selectedItem = (ChatItem) items.get(selectedIndex);
                switch (selectedItem.kind) {
                    // Emoticon and text items are resent by their own resender objects started
                    // here; a voice item re-reads its stored audio and uploads it with the stored
                    // params through a new MediaCaller.
                    case 12:
                        new EmoticonResender(this).start();
                        break;
                    case 8:
                        selectedItem = (ChatItem) items.get(selectedIndex);
                        // This local recorder hides the field of the same name.
                        MediaCaller caller = new MediaCaller();

                        RecordStore recordStore = null;
                        try {
                            recordStore = RecordStore.openRecordStore(selectedItem.storeName, false);
                            byte[] data = recordStore.getRecord(ConversationStore.MESSAGE_RECORD_INDEX);
                            ChatMessage message = (ChatMessage) ChatMessage.fromBytes(data);
                            byte[] audio = message.getData();
                            VoiceUploader uploader = new VoiceUploader(caller, message.getParams());
                            System.out.println(audio.length);
                            uploader.upload(audio);
                        } catch (Exception ignored) {
                        } finally {
                            try {
                                if (recordStore != null)
                                    recordStore.closeRecordStore();
                            } catch (RecordStoreException ignored) {
                            }
                        }
                        break;
                    case 1:
                        new TextResender(this).start();
                        break;
                }


                break;
            case 6:
                // Both deletes only open a confirmation; onLeftSoftKey does the work once it is
                // accepted.
                dialog.showText("Tips", "Sure to delete dialogue?", "OK", "Cancel", deleteItemId, this);
                break;
            case 7:
                dialog.showText("Tips", "Sure to delete all dialogue?", "OK", "Cancel", deleteAllId, this);
                break;
        }
    }


    /**
     * Dispatches on the command labels set in showTextInput.
     */
    public final void commandAction(Command c, Displayable d) {
        String label = c.getLabel();
        if (label.equals("OK")) {
            // Empty text is not sent, but OK still returns to the chat.
            if (!textBox.getString().equals("")) {
                pendingText = textBox.getString();
                startTask(1);
                textBox.setString("");
            }
            canvas.show(this, false);
        } else if (label.equals("Back")) {
            canvas.show(this, false);
        } else if (label.equals("Paste")) {
            // Paste appends the copied text and cuts anything over 50 characters down to 49: 45
            // typed plus 10 copied leaves 49.
            String s = (new StringBuffer(String.valueOf(textBox.getString()))).append(copiedText).toString();
            if (s.length() > 50) {
                s = s.substring(0, 49);
            }
            textBox.setString(s);
        }
    }


    /**
     * Starts a sender for the given item kind: 1 for text, 12 for emoticons; 8 and any other value
     * start nothing.
     */
    final void startTask(int type) {
        switch (type) {
            case 1:
                new TextSender(this).start();
                break;
            case 8:
                return;
            case 12:
                new EmoticonSender(this).start();
                return;
        }
    }


    // moves the selection to the last item, scrolling each item into view on the way
    private void scrollToLast() {
        // An expanded item is scheduled to collapse before the selection moves.
        if (expanding) {
            pendingRedraw = true;
            collapsing = true;
            savedIndex = selectedIndex;
        }
        ItemList list = items;
        if (items.size() > 0) {
            // Walks from the current selection to the end; each item whose bottom, with the offset
            // so far, passes listBottom deepens the offset by the overflow plus 10. With
            // listBottom 250 and bottoms 300 then 340 the offset goes to -60 and then -100.
            while (selectedIndex < list.size() && selectedIndex >= 0) {
                ChatItem item = (ChatItem) list.get(selectedIndex);
                selectedIndex++;
                if (item.y + item.height + scrollOffset > listBottom) {
                    scrollOffset -= item.y + item.height + scrollOffset - listBottom + 10;
                }
            }
            // The loop ends one past the last item, so the selection steps back to it; a selection
            // of -1 skips the loop and stays -1.
            if (selectedIndex > list.size() - 1) {
                --selectedIndex;
            }
        }
    }

    public final void refresh() {
        // The selection is moved to the end before reloading so that scrollToLast, run per item,
        // scrolls to the newest message.
        selectedIndex = items.size() - 1;
        loadMessages();
        scrollToLast();
        // Outside list mode the focus goes back to the tabs after the reload.
        if (mode != 0) {
            selectedIndex = -1;
        }
        canvas.refresh();
    }

    public final void setAccount(Account account) {
        this.account = account;
    }

    public final boolean confirmStorageFull() {
        // During a recording no dialog is shown and the method returns true. Otherwise the dialog
        // is shown, ConversationStore is flagged, and the method returns false.
        if (!recordingNow) {
            // When the flag is already set, the open popup is reset before this dialog replaces
            // it.
            if (ConversationStore.enabled) {
                dialog.reset();
            }
            dialog.showText("Tips", "Storage space is full already\uff0cthe oldest 50 records will be deleted", "OK", null, storageFullId, this);
            ConversationStore.enabled = true;
            return false;
        }
        return true;
    }

    /**
     * Works like confirmStorageFull but shows the storage-scarce dialog, which also offers Cancel.
     */
    public final boolean confirmStorageScarce() {
        if (!recordingNow) {
            if (ConversationStore.enabled) {
                dialog.reset();
            }
            dialog.showText("Tips", "Storage space is scarce,please clean up the chats,or it'll affect the using of Qute. The oldest 50 records will be automatically deleted when it reaches 100", "OK", "Cancel", storageScarceId, this);
            ConversationStore.enabled = true;
            return false;
        }
        return true;
    }

    /**
     * Reacts to player events; the four names compared are the string values of the platform's
     * END_OF_MEDIA, DEVICE_UNAVAILABLE, ERROR and STOPPED events. The item's playing flag and the
     * counter are not touched here; paint ends those once the count passes clipSeconds.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        boolean end = false;
        if (event.equals("endOfMedia")) {
            end = true;
        } else if (event.equals("deviceUnavailable")) {
            end = true;
        } else if (event.equals("error")) {
            end = true;
        } else if (event.equals("stopped")) {
            end = true;
        }
        // Any terminal player event closes the reporting player and clears the field when it still
        // holds that player, so the next playback creates a fresh one.
        if (end) {
            try {
                player.close();
                if (this.player == player)
                    this.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
