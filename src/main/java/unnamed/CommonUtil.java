package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CommonUtil {
	/** Uin of the "Miss Q" service account. */
	public static final String serviceId = "10002";
	/** The phone of a contact whose number is not known; ChatScreen shows it as asterisks. */
	public static final String hiddenNumber = "";
	/** Width of ChatScreen's message bubbles. */
	private static final int CAPTION_WIDTH = 142;
	/**
	 * Entries are never removed, so each image stays loaded for the life of the app.
	 */
	private static final Hashtable images = new Hashtable();

	private CommonUtil() {
	}

	/**
	 * Loads a resource image once and keeps it; screens ask for the same images again and again.
	 */
	public static Image loadImage(String name) {
		Image image = (Image) images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(name);
				images.put(name, image);
			} catch (IOException e) {
				// A failed load returns null and is not cached, so the next call tries again.
				System.out.println("image not found: " + name);
			}
		}
		return image;
	}

	/**
	 * Every field between separators, empty ones included.
	 */
	public static String[] splitString(String text, String separator) {
		Vector parts = new Vector();
		int start = 0, end;
		// separator must not be empty; indexOf would find it at start every time and the loop
		// would never end. "a,,b" gives a, "", b, and "" gives one empty field.
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * A caption ready for drawString: null gives "", and with fit a caption wider than a message
	 * bubble is cut and ends in "...".
	 */
	public static String formatText(String text, boolean fit) {
		if (text == null) {
			return "";
		}
		Font font = TextRenderer.defaultFont;
		if (!fit || font.stringWidth(text) <= CAPTION_WIDTH) {
			return text;
		}
		// Drops one char at a time until text plus "..." fits 142 px. At worst only "..." is left.
		while (text.length() > 0 && font.stringWidth(text + "...") > CAPTION_WIDTH) {
			text = text.substring(0, text.length() - 1);
		}
		return text + "...";
	}

	/**
	 * "+86" gives "86".
	 */
	public static String stripInternationalPrefix(String countryCode) {
		return countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;
	}

	/**
	 * Drops the leading 0 of a national number.
	 */
	public static String stripTrunkPrefix(String number) {
		// Only one zero is dropped: "00" gives "0".
		return number.startsWith("0") ? number.substring(1) : number;
	}

	/**
	 * Marks a number given with a country code (not an 11-digit Chinese mobile number) by setting
	 * bit 63; the number itself is value & Long.MAX_VALUE.
	 */
	public static long setHighBit(long value) {
		// The result is always negative: 1 gives Long.MIN_VALUE + 1.
		return value | Long.MIN_VALUE;
	}

	public static boolean arraysEqual(String[] a, String[] b) {
		if (a == null || b == null) {
			// Two nulls are equal; a null and an array are not.
			return a == b;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] == null ? b[i] != null : !a[i].equals(b[i])) {
				return false;
			}
		}
		return true;
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
