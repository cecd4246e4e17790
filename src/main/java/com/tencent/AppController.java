/*
 * Singleton that starts the MIDlet's UI and restores saved state. initApp does its setup only on
 * the first call. It stores the channel app property, or a fixed default, in
 * MainMidlet.appChannel, sets InputField colors, shows a Config screen in the Screens canvas,
 * starts the canvas and then launches a StartupRunnable thread. That thread runs loadStoredData,
 * which fills the static fields from RmsStore records and finally calls load() on the same Config
 * object, so splashScreen must be assigned before the thread starts. The screen getters create
 * their screens lazily and cache them, and two of them also reset the ConversationStore listener.
 */
package com.tencent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatListScreen;
import unnamed.ChatScreen;
import unnamed.Config;
import unnamed.ContactCache;
import unnamed.ConversationStore;
import unnamed.InputField;
import unnamed.MessageCache;
import unnamed.ProfileScreen;
import unnamed.RmsStore;
import unnamed.Screens;
import unnamed.Session;
import unnamed.SessionState;

public final class AppController {
	private MIDlet midlet = null;
	private boolean firstRun = true;
	/**
	 * Created lazily by getInstance; MainMidlet.startApp is the first caller shown.
	 */
	private static AppController instance;
	public Screens mainCanvas = null;
	private ChatListScreen chatListScreen;
	private Config splashScreen = null;
	private ChatScreen chatScreen = null;
	private ProfileScreen profileScreen = null;
	/**
	 * These statics are filled by loadStoredData on the startup thread from the login and update
	 * records, and keep their defaults when a record is absent.
	 */
	public static boolean loggedIn = false;
	public static String account = null;
	public static long loginTime;
	public static String updateMessage;
	private SessionState contactListScreen = null;

	public static AppController getInstance() {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	public final void initApp(MIDlet midlet) {
		this.midlet = midlet;
		// startApp can run again when a paused MIDlet resumes, so firstRun keeps the canvas and
		// startup thread from being created twice.
		if (this.firstRun) {
			String appChannel = "";
			try {
				// Any exception here leaves the empty string, which the check below replaces with
				// the default channel.
				appChannel = this.midlet.getAppProperty("Tencent-Channel");
			} catch (Exception e) {
			}
			if (appChannel == null || appChannel.equals("")) {
				appChannel = "228003";
			}
			MainMidlet.appChannel = appChannel;

			this.firstRun = false;

			InputField.setColors(16624640, 16777215, 3441860, 16632320, 12895428, 15790320, 12895428);
			this.mainCanvas = Screens.getInstance().init(this.midlet);
			this.splashScreen = new Config();
			this.mainCanvas.show(this.splashScreen, false);
			Display.getDisplay(this.midlet).setCurrent(this.mainCanvas);
			// Record store reads then run on their own thread, so startApp returns without waiting
			// for them.
			this.mainCanvas.start();

			( new Thread(new StartupRunnable(this)) ).start();
		}
	}

	/**
	 * notifyDestroyed ends the MIDlet directly; destroyApp is not invoked on this path.
	 */
	public final void exit() {
		this.midlet.notifyDestroyed();
	}

	/**
	 * The phone book could not be read: tells the user, and the contact list goes on without
	 * phone contacts.
	 */
	public final void onContactAccessDenied() {
		Display.getDisplay(this.midlet).setCurrent(new Alert("Tips", "No permission to read the phone book, friends cannot be found", null, AlertType.WARNING));
	}

	/**
	 * Each call makes the chat list screen the conversation listener again, replacing whatever listener
	 * was set before.
	 */
	public final ChatListScreen getChatListScreen() {
		if (this.chatListScreen == null) {
			this.chatListScreen = new ChatListScreen();
		}

		ConversationStore.getInstance().setListener(this.chatListScreen);
		return this.chatListScreen;
	}

	public final ProfileScreen getProfileScreen() {
		if (this.profileScreen == null) {
			this.profileScreen = new ProfileScreen();
		}

		return this.profileScreen;
	}

	/**
	 * Unlike the other getters, this asks ChatScreen.getInstance on every call and overwrites the
	 * field with its result.
	 */
	public final ChatScreen getChatScreen() {
		this.chatScreen = ChatScreen.getInstance();
		return this.chatScreen;
	}

	/**
	 * Like getChatListScreen, each call makes this object the conversation listener.
	 */
	public final SessionState getContactListScreen() {
		if (this.contactListScreen == null) {
			this.contactListScreen = new SessionState();
		}

		ConversationStore.getInstance().setListener(this.contactListScreen);
		return this.contactListScreen;
	}

	/**
	 * Each record is parsed with DataInputStream in its written field order. The update record is
	 * an int, a UTF message and a long, and only the message is kept.
	 */
	static void loadStoredData(AppController controller) {
		byte[] updateData;
		if ((updateData = RmsStore.readRecord("updateinfo")) != null) {
			ByteArrayInputStream updateBytes = new ByteArrayInputStream(updateData);
			DataInputStream updateInput = new DataInputStream(updateBytes);

			try {
				updateInput.readInt();
				updateMessage = updateInput.readUTF();
				updateInput.readLong();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] loginData;
		// Contacts and conversations are reloaded and loggedIn is set before parsing, so a corrupt
		// record still leaves loggedIn true with partial fields.
		if ((loginData = RmsStore.readRecord("rmslogin")) != null) {
			ContactCache.getInstance().loadContacts();
			MessageCache.getInstance().refresh();
			loggedIn = true;
			ByteArrayInputStream loginBytes = new ByteArrayInputStream(loginData);
			DataInputStream loginInput = new DataInputStream(loginBytes);

			try {
				// Login record layout: uin as a long, account as UTF, login time as a long; a
				// short record throws partway through, and the fields already read stay set.
				Session.getInstance().setUin(loginInput.readLong());
				account = loginInput.readUTF();
				loginTime = loginInput.readLong();
				loginBytes.close();
				loginInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs last whether or not either record existed or parsed, so the Config screen loads
		// after the statics are set.
		controller.splashScreen.load();
	}
}
