/*
 * Runs the activation screen. The user picks a region, enters a phone number, asks for an
 * activation code, then enters the 4-character code and submits it. handleKey moves a focus index
 * (step) over four rows and, on FIRE, opens the region list, a text-entry TextBox or the code
 * request. Answers to popups come back through onLeftSoftKey, onRightSoftKey and onFireKey, which
 * branch on the popup's result code. NetworkManager reports back through onResponse, which can
 * store a service account, queue two welcome messages and switch to MainScreen, or through
 * onActivateFailed. When Config holds a pending number, the screen starts on the code row with the
 * stored region restored.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.tencent.AppController;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ActivateScreen extends BaseScreen implements ReplyListener, CommandListener, ResponseCallback {
    /**
     * Parallel to countryCodes: the same index gives a region name and its dialing code, and the
     * region list and every selection use that index. Both arrays hold 59 entries, and one code
     * can appear under two names, as +7 does.
     */
    private String[] countryNames = new String[]{"America", "Argentina", "Australia", "Bangladesh", "Brazil", "Brunei", "Burma", "Cambodia", "Cameroon", "Canada", "China", "Congo", "Cuba", "Ecuador", "Egypt", "England", "France", "Germany", "Ghana", "Greece", "HongKong", "India", "Indonesia", "Iran", "Iraq", "Israel", "Italy", "Japan", "Jordan", "Kazakhstan", "Korea", "Kuwait", "Laos", "Lebanon", "Macao", "Malaysia", "Mexico", "Nigeria", "Pakistan", "Philippines", "Portugal", "Qatar", "Russia", "Saudi Arabia", "Singapore", "South Africa", "Spain", "Sri Lanka", "Taiwan", "Tanzania", "Thailand", "The United Arab Emirates", "Tunisia", "turkey", "Uzbekistan", "Venezuela", "Vietnam", "Zambia", "Zimbabwe"};
    private String[] countryCodes = new String[]{"+001", "+54", "+61", "+880", "+55", "+673", "+95", "+855", "+237", "+1", "+86", "+242", "+53", "+593", "+20", "+44", "+33", "+49", "+233", "+30", "+852", "+91", "+62", "+98", "+964", "+972", "+39", "+81", "+962", "+7", "+82", "+965", "+856", "+961", "+853", "+60", "+52", "+234", "+92", "+63", "+351", "+974", "+7", "+966", "+65", "+27", "+34", "+94", "+886", "+255", "+66", "+971", "+216", "+90", "+998", "+58", "+84", "+260", "+263"};
    /**
     * Last letter picked by a number key while the region list is open. keyIndex is the position,
     * in that key's row of keyMap, of the letter the next press of the same key will pick.
     */
    private char keyChar = 0;
    private int keyIndex = 0;
    /**
     * Letters on keys '2' to '9' in order; row is keyCode minus KEY_NUM2.
     */
    private char[][] keyMap = new char[][]{new char[]{'a', 'b', 'c'}, new char[]{'d', 'e', 'f'}, new char[]{'g', 'h', 'i'}, new char[]{'j', 'k', 'l'}, new char[]{'m', 'n', 'o'}, new char[]{'p', 'q', 'r', 's'}, new char[]{'t', 'u', 'v'}, new char[]{'w', 'x', 'y', 'z'}};
    /**
     * Focused row: 0 is region, 1 phone number, 2 the request button and 3 the activation code. UP
     * and DOWN keep it within 0 to 3, FIRE acts on it, and paint highlights the matching control.
     */
    private int step;
    private TextBox inputBox;
    /**
     * Number the code was requested for. It is set by the request row or from a pending number,
     * checkActivateCode sends it, and the welcome messages go to it.
     */
    private long phoneNum;
    private Button activateButton;
    private int marginX;
    private int lineY;
    private int activeY;
    private int regionY;
    private int phoneY;
    private InputField phoneField;
    private InputField countryCodeField;
    private InputField activeCodeField;
    private InputField regionField;
    private Vector lines;
    /**
     * Field initializers run after the BaseScreen constructor, so super.font is ready here.
     * lineSpacing must stay declared after lineHeight because it reads it.
     */
    private final int lineHeight = super.font.getHeight();
    private final int lineSpacing = (this.lineHeight + 2);
    private String hintText;
    /**
     * Static, so every instance shares it. parsePhoneNumber stores the prefixed number here, and
     * handleKey later overwrites it with the raw field text.
     */
    private static String savedPhone = "";
    private PopupPanel dialog;
    /**
     * Each id marks which popup is open. The soft-key and fire handlers compare
     * dialog.getResultCode() with these ids to decide what an answer means.
     */
    private static final int DIALOG_EXIT = PopupPanel.nextId();
    private static final int DIALOG_REGION = PopupPanel.nextId();
    private static final int DIALOG_SMS_SENT = PopupPanel.nextId();
    private static final int DIALOG_NETWORK_ERROR = PopupPanel.nextId();
    private static final int DIALOG_NETWORK_CHECK = PopupPanel.nextId();
    private static final int DIALOG_WRONG_CODE = PopupPanel.nextId();
    private static final int DIALOG_WRONG_PHONE = PopupPanel.nextId();
    private static final int DIALOG_UPDATE = PopupPanel.nextId();
    private static final int DIALOG_FORCE_UPDATE = PopupPanel.nextId();
    private static final int DIALOG_CODE_MISMATCH = PopupPanel.nextId();
    private LoadingView progress;
    private static final int DIALOG_ACTIVATING = PopupPanel.nextId();
    private boolean keyHeld;
    private Vector regionNames;
    /**
     * Index into countryNames and countryCodes of the row under the region list's cursor.
     */
    private int regionIndex;
    private static String RECORD_STORE_NAME = "quter_record_store";

    public ActivateScreen() {
        this.step = 0;
        this.phoneNum = 0;
        this.activateButton = new Button(super.canvas, "Get Activation Code");
        this.marginX = 18;
        this.lineY = 100;
        this.activeY = 200;
        this.regionY = 120;
        this.phoneY = 160;
        this.phoneField = new InputField("Input phoneNO", 16, InputField.DEFAULT_STYLE);
        this.countryCodeField = new InputField(this.countryCodes[0], 10, InputField.DEFAULT_STYLE);
        this.activeCodeField = new InputField("Input active code", 16, InputField.DEFAULT_STYLE);
        this.regionField = new InputField(this.countryNames[0], 30, InputField.DEFAULT_STYLE);
        this.lines = new Vector();
        this.hintText = "Activate Qute so you can talk and text your friends for free";
        this.dialog = new PopupPanel();
        new Command("Send", Command.OK, 1);
        new Command("Back", Command.BACK, 1);
        this.progress = new LoadingView(super.canvas);
        super.canvas.getHeight();
        this.keyHeld = false;
        this.regionNames = new Vector();
        this.regionIndex = 0;
        NetworkManager.getInstance().setCallback(this);
        // Each field starts 10 px right of its label. With a 60 px wide "Phone NO." label, the
        // country code sits at x 70 with width 45, and the number field starts at x 120 and
        // stretches to 6 px short of the right edge.
        this.regionField.setBounds(super.font.stringWidth("Region") + 10, this.regionY, 150);
        this.countryCodeField.setBounds(super.font.stringWidth("Phone NO.") + 10, this.phoneY, 45);
        int phoneX = super.font.stringWidth("Phone NO.") + 60;
        this.phoneField.setBounds(phoneX, this.phoneY, super.screenWidth - phoneX - 6);
        this.activeCodeField.setBounds(super.font.stringWidth("ActiveCode") + 10, this.activeY + 40, 140);
        // The list shows names in array order, so a list row index is also a valid index into
        // countryCodes.
        for (String value : this.countryNames) {
            this.regionNames.addElement(value);
        }
        try {
            NetworkManager.getInstance().setStatusListener(this);
            if (Config.pendingPhone != null) {
                // A number is already pending, so focus starts on the code row, and the number is
                // parsed here so a later code check can send it.
                this.step = 3;
                this.phoneField.setText(Config.pendingPhone);
                this.phoneNum = parsePhoneNumber(this.phoneField.getText());
                String countryId = RmsStore.loadCountryId();
                int m = 0;
                // The loop does not stop at a match, so for a code listed under two names, such as
                // +7, the later name (Russia) is the one shown.
                while (m < this.countryNames.length) {
                    if (countryId.equals(this.countryCodes[m])) {
                        this.regionField.setText(this.countryNames[m]);
                        this.countryCodeField.setText(this.countryCodes[m]);
                    }
                    m++;
                }
                // constructed only for its side effects
                new MessageSender();
                // connect is tried only when not already connected; when neither holds, the
                // network error popup follows.
                if (MessageSender.connected || NetworkManager.getInstance().connect()) {
                    return;
                }
                this.dialog.showText("Tips", "Network error,please retry!", "OK", null, DIALOG_NETWORK_ERROR, this);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Redraws everything on each call: background, header, wrapped hint, divider, labels and
     * controls, with the control for the current step highlighted. The open popup, the progress
     * view or the default soft keys go on top.
     */
    protected final void paint(Graphics g) {
        g.setColor(16119800);
        g.fillRect(0, 0, super.screenWidth, super.screenHeight);
        this.countryCodeField.paint(false, g);
        setHeaderStyle(2);
        paintHeader(g);
        g.setColor(5800598);
        this.lines.removeAllElements();
        // The hint is wrapped again on every paint to the canvas width minus 40 px, and each line
        // is drawn from x 20, starting at y 40 and one lineSpacing apart.
        this.lines = TextWrapper.wrap(this.hintText, super.font, super.canvas.getWidth() - 40);
        for (int i = 0; i < this.lines.size(); i++) {
            char[] line = (char[]) this.lines.elementAt(i);
            TextRenderer.drawChars(line, 0, line.length, 20, 40 + (this.lineSpacing * i), Graphics.TOP | Graphics.LEFT, g);
        }
        g.drawLine(this.marginX, this.lineY, super.canvas.getWidth() - this.marginX, this.lineY);
        g.setColor(5800598);
        g.drawString("Region", 5, this.regionY, 0);
        g.drawString("ActiveCode", 5, this.activeY + 40, 0);
        if (this.step == 0) {
            this.regionField.paint(true, g);
        } else {
            this.regionField.paint(false, g);
        }
        // The button is placed again on every paint from the current canvas width, centred and 5
        // px above activeY.
        this.activateButton.setPosition(super.canvas.getWidth() / 2, this.activeY - 5);
        if (this.step == 2) {
            this.activateButton.setSelected(true);
        } else {
            this.activateButton.setSelected(false);
        }
        if (this.step == 3) {
            this.activeCodeField.paint(true, g);
        } else {
            this.activeCodeField.paint(false, g);
        }
        this.activateButton.paint(g);
        g.setColor(5800598);
        g.drawString("Phone NO.", 5, this.phoneY, 0);
        if (this.step == 1) {
            this.phoneField.paint(true, g);
        } else {
            this.phoneField.paint(false, g);
        }
        g.setColor(5800598);
        this.lines.removeAllElements();
        drawSoftKeys("OK", "Back", g);
        // Only one overlay is drawn, and an open popup wins over the progress view. Their soft-key
        // labels are drawn over the ones drawn earlier.
        if (this.dialog.isActive()) {
            this.dialog.paint(super.screenHeight - BaseScreen.barHeight, g);
            drawSoftKeys(this.dialog.getLeftText(), this.dialog.getRightText(), g);
        } else if (this.progress.isShowing()) {
            drawSoftKeys(this.progress.getLeftText(), this.progress.getRightText(), g);
            this.progress.paint(super.screenHeight - BaseScreen.barHeight + 25, g);
        } else {
            drawSoftKeys("Activate", "Exit", "OK", g);
        }
    }

    /**
     * Acts only while the popup's result code is DIALOG_REGION. Example: with no letter yet, '2'
     * gives 'a' and jumps to America (row 0). Pressing '2' again gives 'b' and jumps to Bangladesh
     * (row 3). Then '3' gives 'd', which starts no region name, so the cursor stays where it was.
     */
    public final void onNumberKey(int keyCode) {
        int index;
        if (this.dialog.getResultCode() == DIALOG_REGION) {
            // keys '2'..'9' cycle through their letters and jump to the first matching region
            try {
                // A key outside '2' to '9' throws, which resets the cycle and keeps the previous
                // letter. A key that does not hold the previous letter starts at its first one.
                if (new String(this.keyMap[keyCode - Canvas.KEY_NUM2]).indexOf(this.keyChar) < 0) {
                    this.keyIndex = 0;
                }
                this.keyChar = this.keyMap[keyCode - Canvas.KEY_NUM2][this.keyIndex];
                this.keyIndex = (this.keyIndex + 1) % this.keyMap[keyCode - Canvas.KEY_NUM2].length;
            } catch (Exception e) {
                this.keyIndex = 0;
            }
            index = 0;
            while (true) {
                if (index < this.countryNames.length) {
                    // Case is ignored, so the lower-case entry turkey still counts, but the first
                    // matching row wins, so 't' lands on Taiwan.
                    if (this.countryNames[index].substring(0, 1).equalsIgnoreCase(new StringBuffer().append(this.keyChar).toString())) {
                        this.dialog.selectedRow = index;
                        this.dialog.firstVisible = index;
                        this.dialog.cursorRow = index;
                        break;
                    }
                    index++;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 while the field still holds its hint or is empty. An 11-digit number starting with
     * 1 is used as is; any other gets the stored country prefix, loses a leading 0, and gets a high
     * bit set. Non-digits make parseLong throw.
     */
    private long parsePhoneNumber(String phoneString) {
        long phone = 0;
        String number;
        if (!phoneString.equals("Input phoneNO") && phoneString.length() > 0) {
            number = this.phoneField.getText();
            if (number.startsWith("1") && number.length() == 11) {
                savedPhone = number;
                phone = Long.parseLong(number);
            } else {
                String countryId = RmsStore.loadCountryId();
                // The prefix comes from the stored country id, not from countryCodeField, so it
                // follows the last code saved by onFireKey.
                String prefix = CommonUtil.stripInternationalPrefix(countryId);
                if (number.startsWith("0")) {
                    savedPhone = new StringBuffer().append(prefix).append(CommonUtil.stripTrunkPrefix(number)).toString();
                } else {
                    savedPhone = new StringBuffer().append(prefix).append(this.phoneField.getText()).toString();
                }
                phone = CommonUtil.setHighBit(Long.parseLong(savedPhone));
            }
        }
        return phone;
    }

    /**
     * Always returns false. While a popup or the progress view is showing, keys go to it instead
     * of to the screen. Otherwise the left soft key submits the code, the right one asks to exit,
     * and UP, DOWN and FIRE work on step. Event type 257 sets keyHeld, and keyHeld is cleared
     * after every 258 that gets handled.
     */
    public final boolean handleKey(EventMessage msg) {
        int type = msg.getEType();
        int keyCode = msg.wParam;
        int action = super.canvas.getGameAction(keyCode);
        switch (type) {
            case 257:
                this.keyHeld = true;
                break;
            case 258:
                // only act on the release of a key that was pressed on this screen
                if (this.keyHeld) {
                    if (this.dialog.isActive()) {
                        this.dialog.handleKey(keyCode);
                        // Keeps regionIndex following the list cursor so onLeftSoftKey or onFireKey can
                        // apply the selection.
                        this.regionIndex = this.dialog.cursorRow;
                    } else if (this.progress.isShowing()) {
                        this.progress.handleKey(keyCode);
                    } else if (super.canvas.isLeftSoftKey(keyCode)) {
                        // The checks run in order: phone field empty, phone field still holding
                        // its hint, code not exactly 4 characters (which also covers null and
                        // empty), then the connection. Only when all pass does the progress view
                        // start and the code go out with phoneNum.
                        String activeCode = this.activeCodeField.getText();
                        savedPhone = this.phoneField.getText();
                        if (savedPhone == null || savedPhone.length() == 0) {
                            this.dialog.showText("Tips", "Wrong Phone NO.", "OK", "", DIALOG_WRONG_PHONE, this);
                            super.canvas.refresh();
                        } else if (savedPhone.equals("Input phoneNO")) {
                            this.dialog.showText("Tips", "Wrong Phone NO.", "OK", "", DIALOG_WRONG_CODE, this);
                            super.canvas.refresh();
                        } else if (activeCode == null || activeCode.length() == 0 || activeCode.length() != 4) {
                            this.dialog.showText("Tips", "Wrong Activation Code!", "OK", "", DIALOG_WRONG_CODE, this);
                            super.canvas.refresh();
                        } else if (MessageSender.connected) {
                            this.progress.start(DIALOG_ACTIVATING, this);
                            this.progress.setMessage("Activating,please wait...");
                            this.progress.setLeftText(null);
                            super.canvas.busy = true;
                            NetworkManager.getInstance().checkActivateCode(this.phoneNum, activeCode);
                        } else {
                            this.dialog.showText("Tips", "Wrong Activation Code!", "OK", "", DIALOG_WRONG_CODE, this);
                            super.canvas.refresh();
                        }
                    } else if (super.canvas.isRightSoftKey(keyCode)) {
                        this.dialog.showText("Tips", "Sure to exit?", "OK", "Cancel", DIALOG_EXIT, this);
                    } else if (action != Canvas.LEFT && action != Canvas.RIGHT) {
                        if (action == Canvas.UP) {
                            if (this.step > 0) {
                                this.step--;
                            }
                        } else if (action == Canvas.DOWN) {
                            if (this.step < 3) {
                                this.step++;
                            }
                        } else if (action == Canvas.FIRE) {
                            switch (this.step) {
                                case 0:
                                    // regionIndex starts at 0, so confirming at once picks the
                                    // first region. After that it follows the list cursor as keys
                                    // move it.
                                    this.dialog.showList("Choose Region", this.regionNames, "Confirm", "Cancel", DIALOG_REGION, this);
                                    this.regionIndex = 0;
                                    break;
                                case 1:
                                    showInputBox();
                                    break;
                                case 2:
                                    // If no connection exists and connecting fails, the request is
                                    // dropped and the method returns early.
                                    if (!MessageSender.connected && !NetworkManager.getInstance().connect()) {
                                        this.dialog.showText("Tips", "Network error,please check network setting!", "OK", null, DIALOG_NETWORK_CHECK, this);
                                        super.canvas.refresh();
                                        return false;
                                    } else {
                                        String countryId = RmsStore.loadCountryId();
                                        long phoneNum;
                                        try {
                                            // parsePhoneNumber also sets savedPhone, which the
                                            // next line replaces with the raw text.
                                            phoneNum = parsePhoneNumber(this.phoneField.getText());
                                        } catch (NumberFormatException e) {
                                            // '+', '*' or '#' from the phone-number box: no number
                                            phoneNum = 0;
                                        }
                                        savedPhone = this.phoneField.getText();
                                        // Only a field holding real text that parses to a non-zero
                                        // number goes on. An empty field, the hint, or characters
                                        // that fail parsing all show Wrong Phone NO.
                                        if (savedPhone != null && savedPhone.length() != 0 && !savedPhone.equals("") && !savedPhone.equals("Input phoneNO") && phoneNum != 0) {
                                            // outside China an 11-digit number starting with 1 is rejected
                                            if (!countryId.startsWith("+86") && savedPhone.startsWith("1") && savedPhone.length() == 11) {
                                                this.dialog.showText("Tips", "Wrong Phone NO.", "OK", "", DIALOG_WRONG_PHONE, this);
                                            } else {
                                                // phoneNum is stored before the request, so the
                                                // later code check and the welcome messages use the
                                                // same number.
                                                this.phoneNum = phoneNum;
                                                NetworkManager.getInstance().requestActivateCode(phoneNum);
                                                this.dialog.showText("Tips", "The activation code has been sent via SMS, You need to return to Qute to activate it with the code，do you want to quit Qute to check it now?", "OK", "Cancel", DIALOG_SMS_SENT, this);
                                            }
                                        } else {
                                            this.dialog.showText("Tips", "Wrong Phone NO.", "OK", "", DIALOG_WRONG_PHONE, this);
                                            super.canvas.refresh();
                                        }
                                        super.canvas.refresh();
                                        break;
                                    }
                                case 3:
                                    showInputBox();
                                    break;
                            }
                        }
                    }
                    this.keyHeld = false;
                    break;
                }
                break;
        }
        return false;
    }

    /**
     * Branches on which popup the left soft key answers. A result code that matches none of the
     * listed popups falls through to submitting the activation code.
     */
    public final void onLeftSoftKey() {
        if (this.dialog.getResultCode() == DIALOG_EXIT) {
            AppController.getInstance().exit();
        } else if (this.dialog.getResultCode() == DIALOG_SMS_SENT) {
            // Both answers to the code-sent popup store the entered number through saveHandActiv;
            // this one also exits the application.
            RmsStore.saveHandActiv(this.phoneField.getText());
            AppController.getInstance().exit();
        } else if (this.dialog.getResultCode() == DIALOG_WRONG_PHONE || this.dialog.getResultCode() == DIALOG_WRONG_CODE) {
            this.dialog.reset();
        } else {
            if (this.dialog.getResultCode() == DIALOG_UPDATE) {
                this.dialog.reset();
                try {
                    // The update popups, optional or forced, both open NetworkManager.updateUrl
                    // and then exit, even when the platform request fails.
                    super.canvas.getMidlet().platformRequest(NetworkManager.updateUrl);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                AppController.getInstance().exit();
                return;
            }
            if (this.dialog.getResultCode() == DIALOG_FORCE_UPDATE) {
                this.dialog.reset();
                try {
                    super.canvas.getMidlet().platformRequest(NetworkManager.updateUrl);
                } catch (ConnectionNotFoundException e2) {
                    e2.printStackTrace();
                }
                AppController.getInstance().exit();
                return;
            } else if (this.dialog.getResultCode() == DIALOG_CODE_MISMATCH) {
                this.dialog.reset();
                return;
            } else if (this.dialog.getResultCode() == DIALOG_NETWORK_ERROR) {
                this.dialog.reset();
                return;
            } else if (this.dialog.getResultCode() == DIALOG_NETWORK_CHECK) {
                this.dialog.reset();
                // Besides closing the popup, this answer drops the network connection.
                NetworkManager.getInstance().disconnect();
                return;
            } else if (this.dialog.getResultCode() == DIALOG_REGION) {
                // Shows the chosen region and its code in the fields and returns to this screen.
                // Nothing is written to RmsStore here.
                this.regionField.setText(this.countryNames[this.regionIndex]);
                this.countryCodeField.setText(this.countryCodes[this.regionIndex]);
                this.dialog.reset();
                this.dialog.resetCounters();
                super.canvas.show(this, false);
                return;
            } else {
                // Same checks as the left soft key in handleKey, but without the hint check and
                // without starting the progress view.
                String activeCode = this.activeCodeField.getText();
                if (savedPhone == null || savedPhone.length() == 0) {
                    this.dialog.showText("Tips", "Wrong Phone NO.", "OK", "", DIALOG_WRONG_PHONE, this);
                    super.canvas.refresh();
                } else if (activeCode == null || activeCode.length() == 0 || activeCode.length() != 4) {
                    this.dialog.showText("Tips", "Wrong Activation Code!", "OK", "", DIALOG_WRONG_CODE, this);
                    super.canvas.refresh();
                } else if (MessageSender.connected) {
                    // The number the code was requested for, as the Activate key sends it.
                    NetworkManager.getInstance().checkActivateCode(this.phoneNum, activeCode);
                    return;
                } else {
                    this.dialog.showText("Tips", "Wrong Activation Code!", "OK", "", DIALOG_WRONG_CODE, this);
                    super.canvas.refresh();
                }
            }
        }
    }

    /**
     * The right key cancels and closes the popup. The exceptions are that cancelling the optional
     * update opens ChatListScreen and cancelling the forced update exits. Result codes not listed
     * here do nothing.
     */
    public final void onRightSoftKey() {
        if (this.dialog.getResultCode() == DIALOG_EXIT) {
            this.dialog.reset();
        } else if (this.dialog.getResultCode() == DIALOG_SMS_SENT) {
            RmsStore.saveHandActiv(this.phoneField.getText());
            this.dialog.reset();
        } else if (this.dialog.getResultCode() == DIALOG_UPDATE) {
            this.dialog.reset();
            super.canvas.show(new ChatListScreen(), true);
        } else if (this.dialog.getResultCode() == DIALOG_FORCE_UPDATE) {
            AppController.getInstance().exit();
        } else if (this.dialog.getResultCode() == DIALOG_REGION) {
            this.dialog.reset();
            this.dialog.resetCounters();
            super.canvas.show(this, false);
        }
    }

    /**
     * Only a region choice reacts to FIRE. Besides filling the fields, it saves the chosen code
     * with RmsStore.saveCountryId, which parsePhoneNumber and the constructor read back.
     */
    public final void onFireKey() {
        if (this.dialog.isActive() && this.dialog.getResultCode() == DIALOG_REGION) {
            this.regionField.setText(this.countryNames[this.regionIndex]);
            this.countryCodeField.setText(this.countryCodes[this.regionIndex]);
            RmsStore.saveCountryId(this.countryCodes[this.regionIndex]);
            this.dialog.reset();
            this.dialog.resetCounters();
            super.canvas.show(this, false);
        }
    }

    /**
     * Handles the TextBox built by showInputBox, the only place in this code that sets this
     * listener. OK copies the text into the field for the current step and clears the box, and
     * both commands return to this screen.
     */
    public final void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        if (label.equals("OK")) {
            if (this.step == 1) {
                this.phoneField.setText(this.inputBox.getString());
            }
            if (this.step == 3) {
                this.activeCodeField.setText(this.inputBox.getString());
            }
            this.inputBox.setString("");
            super.canvas.show(this, false);
        } else if (label.equals("Back")) {
            super.canvas.show(this, false);
        }
    }

    /**
     * Builds a new phone-number-only TextBox of up to 16 characters for step 1 or 3. It resets
     * that field to its hint and pre-fills the box with any real text the field held. handleKey
     * calls it only from those two steps.
     */
    private void showInputBox() {
        String text;
        if (this.step == 1) {
            this.inputBox = new TextBox("PhoneNO", "", 16, TextField.PHONENUMBER);
            text = this.phoneField.getText();
            this.phoneField.resetText("Input phoneNO");
            if (!(text.equals("") || text.equals("Input phoneNO"))) {
                this.inputBox.setString(text);
            }
        }
        if (this.step == 3) {
            this.inputBox = new TextBox("Activation Code", "", 16, TextField.PHONENUMBER);
            text = this.activeCodeField.getText();
            this.activeCodeField.resetText("Input active code");
            if (!(text.equals("") || text.equals("Input active code"))) {
                this.inputBox.setString(text);
            }
        }
        this.inputBox.addCommand(new Command("OK", Command.OK, 1));
        this.inputBox.addCommand(new Command("Back", Command.BACK, 1));
        this.inputBox.setCommandListener(this);
        super.canvas.show(this.inputBox, false);
    }

    /**
     * Response codes: 0 deletes the rmshandactiv store, and both 0 and 3 reset
     * SessionState.syncState. 3 offers an optional update and 2 a forced one, and both stay on
     * this screen. Every other code goes on to MainScreen.
     */
    public final void onResponse(int responseCode) {
        Account account;
        if (responseCode == 0) {
            RmsStore.deleteStore("rmshandactiv");
        }
        if (responseCode == 0 || responseCode == 3) {
            SessionState.syncState = 0;
        }
        if (responseCode == 3) {
            this.dialog.showText("Tips", "A new version is detected, more faster and stable, update now?", "OK", "Cancel", DIALOG_UPDATE, this);
            super.canvas.refresh();
            return;
        } else if (responseCode == 2) {
            this.dialog.showText("Tips", "Qute have new version,please updrade,otherwise software will be unable to use", "OK", "Exit", DIALOG_FORCE_UPDATE, this);
            super.canvas.refresh();
            return;
        } else {
            // Only the login that ends this activation adds the service account; a later login
            // after a reconnect finds no activation in progress.
            if (this.progress.isShowing()) {
                this.progress.dismiss();
                // The service account is serialized with toBytes and appended to
                // quter_record_store. addRecord appends, so each pass through here adds one more
                // record.
                account = new Account();
                account.setServiceId(CommonUtil.serviceId);
                account.setNickname("Miss Q");
                account.setEnabled(true);
                if (account != null) {
                    RecordStore rs = null;
                    try {
                        rs = RmsStore.openStore(RECORD_STORE_NAME, true);
                    } catch (RecordStoreFullException e) {
                    } catch (RecordStoreException e2) {
                    }
                    try {
                        byte[] data = account.toBytes();
                        try {
                            rs.addRecord(data, 0, data.length);
                        } catch (RecordStoreNotOpenException e3) {
                        } catch (RecordStoreFullException e4) {
                        } catch (RecordStoreException e5) {
                        }
                    } catch (IOException e6) {
                    } finally {
                        // The store is closed in finally whether or not the write succeeded.
                        if (rs != null) {
                            try {
                                rs.closeRecordStore();
                            } catch (RecordStoreNotOpenException e7) {
                                e7.printStackTrace();
                            } catch (RecordStoreException e8) {
                                e8.printStackTrace();
                            }
                        }
                    }
                }
                // Both welcome texts are saved with the activated number as the only entry in
                // recipients.
                String[] recipients = new String[]{String.valueOf(this.phoneNum)};
                NetworkManager.getInstance().saveTextMessage(false, CommonUtil.serviceId, recipients, "Welcome Qute！Invite your friend join Qute.You can talk and text with any friend, anywhere in the world for free.", (byte) 1, 0, 0);
                NetworkManager.getInstance().saveTextMessage(false, CommonUtil.serviceId, recipients, "Voice function needs you to set recoding permission ask first time only,otherwise voice will be affected", (byte) 1, 0, 0);
            }
            super.canvas.show(new MainScreen(), false);
        }
        super.canvas.refresh();
    }

    /**
     * Hides the progress view and shows the mismatch popup. Its left soft key only closes the
     * popup, so the entered code stays in place for another try.
     */
    public final void onActivateFailed() {
        if (this.progress != null) {
            this.progress.dismiss();
        }
        this.dialog.showText("Tips", "Activation code wrong, please check the SMS again", "OK", null, DIALOG_CODE_MISMATCH, this);
        super.canvas.refresh();
    }
}
