package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Faces picker of ChatScreen: a grid of the cells of the emoticon strip. FIRE or the left soft key
 * sends the chosen code as an emoticon message (type 12) and returns to the chat; the right soft
 * key returns without sending.
 */
public final class EmoticonPanel extends BaseScreen {
    /**
     * Code i is drawn as cell i of the strip ChatIcons.faces. NetworkManager stores a received text
     * as an emoticon when it is "hi", "!!!" or starts with "/".
     */
    public static String[] emoticonCodes = {"hi", "!!!", "/smile", "/grin", "/wink", "/tongue",
            "/shy", "/cool", "/sad", "/cry", "/angry", "/shock", "/sleep", "/love", "/kiss", "/bye"};
    public static String lastSelected = "";
    private static final int CELL = 40;
    private ChatScreen owner;
    private int selected = 0;
    private int columns;
    private boolean keyHeld = false;

    public EmoticonPanel(ChatScreen owner) {
        this.owner = owner;
        // A 240 px screen gives (240 - 16) / 40 = 5 columns.
        columns = (screenWidth - 16) / CELL;
    }

    protected final void paint(Graphics g) {
        g.setColor(16119800);
        g.fillRect(0, 0, screenWidth, screenHeight);
        setHeaderStyle(3);
        setTitle("Faces");
        paintHeader(g);
        // Centres the grid, then each 22 px face in its 40 px cell, a 9 px offset.
        int left = (screenWidth - columns * CELL) / 2 + (CELL - 22) / 2;
        int top = titleBarHeight + 10 + (CELL - 22) / 2;
        for (int index = 0; index < emoticonCodes.length; index++) {
            int x = left + index % columns * CELL;
            int y = top + index / columns * CELL;
            if (index == selected) {
                g.setColor(16772747);
                // The highlight reaches 4 px around the 22 px face, and the border 1 px further
                // out.
                g.fillRect(x - 4, y - 4, 30, 30);
                g.setColor(13942681);
                g.drawRect(x - 5, y - 5, 31, 31);
            }
            // Takes cell index of the strip, at x = index * 22.
            TextWrapper.drawTile(owner.icons.faces, x, y, index * 22, 0, 22, 22, Graphics.TOP | Graphics.LEFT, g);
        }
        drawSoftKeys("OK", "Back", g);
    }

    /**
     * Acts on the release of a key pressed on this screen, like the other screens.
     */
    public final boolean handleKey(EventMessage event) {
        int keyCode = event.wParam;
        if (event.getEType() == 257) {
            keyHeld = true;
            return false;
        }
        // A 258 event acts only after a 257 on this screen.
        if (event.getEType() != 258 || !keyHeld) {
            return false;
        }
        keyHeld = false;
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.FIRE || canvas.isLeftSoftKey(keyCode)) {
            // Must be set before startTask(12); EmoticonSender reads lastSelected when it runs.
            lastSelected = emoticonCodes[selected];
            owner.startTask(12);
            canvas.show(owner, false);
        } else if (canvas.isRightSoftKey(keyCode)) {
            canvas.show(owner, false);
        } else if (action == Canvas.LEFT && selected > 0) {
            selected--;
        } else if (action == Canvas.RIGHT && selected < emoticonCodes.length - 1) {
            selected++;
        } else if (action == Canvas.UP && selected >= columns) {
            selected -= columns;
        } else if (action == Canvas.DOWN && selected + columns < emoticonCodes.length) {
            selected += columns;
        }
        // Always false.
        return false;
    }
}
