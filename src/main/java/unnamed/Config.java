package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.tencent.AppController;

/**
 * The splash screen, shown while the stored data loads; load then shows the first screen.
 */
public final class Config extends Scene {
	/** The phone number whose SMS code was requested before the app quit, null if none. */
	public static String pendingPhone;
	private final Image logo = CommonUtil.loadImage("/Qxin.png");

	protected final void paint(Graphics g) {
		int w = canvas.getWidth(), h = canvas.getHeight();
		g.setColor(16119800);
		g.fillRect(0, 0, w, h);
		g.drawImage(logo, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(TextRenderer.defaultFont);
		g.setColor(5800598);
		// The caption goes 8 px below the bottom of the logo.
		g.drawString("Loading...", w / 2, h / 2 + logo.getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Runs on the loading thread once the login record is read: a stored login opens the contact
	 * list, anything else the activation screen (at the code step when a code was requested).
	 */
	public final void load() {
		// Set before either screen is shown, so ActivateScreen finds it when it is built.
		String phone = RmsStore.loadString("rmshandactiv");
		// An empty record means no pending phone.
		pendingPhone = phone.length() == 0 ? null : phone;
		if (AppController.loggedIn) {
			canvas.show(AppController.getInstance().getContactListScreen(), false);
		} else {
			canvas.show(new ActivateScreen(), false);
		}
	}
}
