/*
 * Post-activation screen that asks for the user's name. paint draws a wrapped greeting, the name
 * InputField, a divider and a wrapped hint. handleKey acts on key release: the left soft key
 * submits the field's text, and FIRE opens a system TextBox for editing. Submitting sends the name
 * as an InfoItem through NetworkManager, reloads ContactCache and shows the contact list screen.
 * The TextBox OK command saves the card and shows a fresh MainScreen carrying the typed text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.tencent.AppController;

public final class MainScreen extends BaseScreen implements CommandListener
{

    private String lastName;
    /**
     * Reused for both text blocks in paint. Each wrap call replaces it with TextWrapper's result.
     */
    private Vector wrappedLines;
    private final int lineHeight = super.font.getHeight();
    private final int lineStep;//每行文字的高度
    /**
     * y of the "Name:" label, which is drawn 2 pixels lower. The field itself is placed at the
     * fixed y 135.
     */
    private int nameY;
    private String greeting;
    private InputField nameField;
    private String hint;
    private TextBox nameBox;
    /**
     * Set to 1 on every key press.
     */
    public static byte keyDown = 0;
    private static long userId;
    /**
     * Set on press and cleared on release, so a release acts only when its press was also
     * delivered here.
     */
    private boolean selectPending;
    /**
     * Set when the left soft key submits, even if the name is empty.
     */
    public static boolean nameSubmitted;
    private static String enteredName;

    public MainScreen()
    {
        lastName = "";
        wrappedLines = new Vector();
        lineStep = lineHeight + 2;
        nameY = 135;
        selectPending = false;
        greeting = "Congratulation! Qute is successfully activated. Please input your name";
        nameField = new InputField("Enter your name", 16, InputField.DEFAULT_STYLE);
        hint = "When it is completed system will automatically jump to Quters page, then you can enjoy chating with Qute friends for free.";
    }

    /**
     * Everything is redrawn and both texts are re-wrapped on each call, at the canvas width minus
     * 40 and Theme.rightMargin.
     */
    protected final void paint(Graphics graphics)
    {
        graphics.setColor(0xf5f7f8);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
        // Header style and title are set again on every paint, before paintHeader draws them.
        setHeaderStyle(3);
        setTitle("Complete your information");
        paintHeader(graphics);
        graphics.setColor(0x588296);
        wrappedLines.removeAllElements();
        wrappedLines = TextWrapper.wrap(greeting, super.font, canvas.getWidth() - 40 - Theme.rightMargin);
        for(int i = 0; i < wrappedLines.size(); i++)
        {
            char line[] = (char[])wrappedLines.elementAt(i);
            // Lines start at y 55 and step by lineStep, which is font height plus 2. Example: with
            // a 14-pixel font, the third line is at 55 + 2 * 16 = 87.
            TextRenderer.drawChars(line, 0, line.length, 20, 55 + i * lineStep, Graphics.TOP | Graphics.LEFT, graphics);
        }

        graphics.drawString("Name:", 20, nameY + 2, 0);
        // Bounds are set again before each field paint, at fixed coordinates.
        nameField.setBounds(71, 135, 150);
        nameField.paint(true, graphics);
        graphics.setColor(0x588296);
        graphics.drawLine(15, 180, 220, 180);
        wrappedLines.removeAllElements();
        wrappedLines = TextWrapper.wrap(hint, super.font, canvas.getWidth() - 40 - Theme.rightMargin);
        for(int j = 0; j < wrappedLines.size(); j++)
        {
            char hintLine[] = (char[])wrappedLines.elementAt(j);
            // The hint starts at y 180, the same row as the divider line drawn above it.
            TextRenderer.drawChars(hintLine, 0, hintLine.length, 20, 180 + j * lineStep, Graphics.TOP | Graphics.LEFT, graphics);
        }

        drawSoftKeys("Done", "", graphics);
    }

    /**
     * Event type 257 is handled as a press and 258 as a release. Any other type returns false at
     * once, and both handled types also end by returning false.
     */
    public final boolean handleKey(EventMessage event)
    {
        int type = event.getEType();
        int keyCode = event.wParam;
        int gameAction = canvas.getGameAction(keyCode);
        switch(type)
        {
        case 257:
            selectPending = true;
            keyDown = 1;
            break;

        case 258:
            if(selectPending)
            {
                if(canvas.isLeftSoftKey(keyCode))
                {
                    nameSubmitted = true;
                    String name = nameField.getText();
                    enteredName = nameField.getText();
                    // The field still shows its prompt text, so nothing was typed. A card is then
                    // saved with an empty name and the uin as its number, and the name sent is
                    // empty as well.
                    if(enteredName.equals("Enter your name"))
                    {
                        name = "";
                        userId = Session.getInstance().getUin();
                        RmsStore.saveMyCard("", new StringBuffer(String.valueOf(userId)).toString());
                    }
                    Vector vector = new Vector();
                    InfoItem item = new InfoItem();
                    item.type = 0;
                    // The item carries the typed name. getBytes uses the platform default
                    // charset.
                    item.value = name.getBytes();
                    vector.addElement(item);
                    // The InfoItem is sent before the contact lists are rebuilt. The list screen
                    // is then refreshed and shown, in that order.
                    NetworkManager.getInstance().sendInfo(vector);
                    ContactCache.getInstance().loadContacts();
                    AppController.getInstance().getContactListScreen().refresh();
                    canvas.show(AppController.getInstance().getContactListScreen(), true);
                } else
                if(!canvas.isRightSoftKey(keyCode))
                {
                    // Only FIRE acts here. The right soft key and all other keys are ignored.
                    if(gameAction == Canvas.FIRE)
                    {
                        // The prompt text is never copied into the box, so the editor opens empty
                        // until a real name has been typed.
                        if(nameField.getText().equals("Enter your name"))
                        {
                            lastName = "";
                        } else
                        {
                            lastName = nameField.getText();
                        }
                        // The box allows 16 characters, the same as the field.
                        nameBox = new TextBox("Enter Name", lastName, 16, TextField.ANY);
                        nameBox.addCommand(new Command("OK", Command.OK, 1));
                        nameBox.addCommand(new Command("Back", Command.BACK, 1));
                        nameBox.setCommandListener(this);
                        canvas.show(nameBox, false);
                    }
                }
                selectPending = false;
            }
            break;

        default:
            return false;
        }
        return false;
    }

    /**
     * OK with a non-empty TextBox string saves the card under the session uin and puts the text in
     * a fresh screen's field. An empty string shows the fresh screen with its prompt. Back returns
     * to this screen, and any other label does nothing.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        String label = command.getLabel();
        if(label.equals("OK"))
        {
            userId = Session.getInstance().getUin();
            // A new instance is shown instead of this one. Only the typed text carries across, and
            // its press state starts fresh.
            MainScreen mainscreen = new MainScreen();
            if(nameBox != null)
            {
                enteredName = nameBox.getString();
                if(!enteredName.equals(""))
                {
                    RmsStore.saveMyCard(enteredName, new StringBuffer(String.valueOf(userId)).toString());
                    mainscreen.nameField.setText(nameBox.getString());
                }
            }
            // Cleared so a later OK without a new box skips the save.
            nameBox = null;
            canvas.show(mainscreen, false);
            return;
        }
        if(label.equals("Back"))
        {
            canvas.show(this, false);
        }
    }

    /**
     * Left empty because this screen handles all its keys in handleKey.
     */
    public final void onFireKey()
    {
    }

    public final void onLeftSoftKey()
    {
    }

    public final void onRightSoftKey()
    {
    }
}
