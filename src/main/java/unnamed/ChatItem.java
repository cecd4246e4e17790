package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One message row of ChatScreen, built from a stored ChatMessage. ChatScreen sets x (the bubble
 * side: right edge for a sent row, left edge for a received one), width, the heights and y, and
 * draws the captions, voice rows and emoticons itself from the layout members below. A row is one
 * caption line (lineHeight high) with the bubble below it.
 */
final class ChatItem {
    /** 1 text, 8 voice, 12 emoticon. */
    int kind;
    /** 0 sent, 1 received. */
    int direction;
    long msgId;
    String storeName;
    /** -1 failed, 0 sent, 1 delivered, 2 read. */
    int status;
    String content;
    /** The content a resend puts on the wire. */
    String resendContent;
    int sizeKb;
    long groupKey;
    String outgoingTime, incomingTime;
    int x, y, width, height, collapsedHeight, expandedHeight;
    boolean expandable, expanded, selected, playing;
    int labelY, textBaseline, lineHeight, iconX, iconMargin, barHeight, barOffsetY, offsetX, sidePad;
    int emoticonIndex, iconGap;
    private Vector lines;
    private int textWidth;

    ChatItem(ChatMessage message) {
        kind = message.getSubType();
        direction = message.getState();
        msgId = message.getMsgId();
        storeName = message.getKey();
        status = message.getType();
        content = message.getContent();
        // Starts equal to content.
        resendContent = content;
        // Rounds up: 1 to 1024 bytes give 1, 1025 gives 2, and 0 gives 0.
        sizeKb = (message.getLength() + 1023) / 1024;
        groupKey = message.getSourceId();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(message.getTime()));
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes are zero-padded and hours are not: 9:05, 14:30.
        outgoingTime = calendar.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute;
        incomingTime = outgoingTime;
        lineHeight = TextRenderer.defaultFont.getHeight();
        // The voice bubble (28 px high) starts right below the caption; its marker, bar and size
        // text are centred in it.
        iconMargin = 3;
        barHeight = 18;
        barOffsetY = 4;
        // Places a received emoticon's box just right of its arrow.
        sidePad = 3;
        iconGap = 5;
    }

    void setY(int y) {
        this.y = y;
        // The caption is drawn at the top of the row, so labelY follows y.
        labelY = y;
    }

    void paintOutgoingBubble(Graphics g, ChatIcons icons, int top) {
        int rows = wrapText();
        // From the bubble side x, take 3 px for the arrow and the bubble width (text plus 8 px
        // padding). x = 200 with a text 100 wide gives left = 89.
        int left = x - 3 - (textWidth + 8);
        paintBubble(g, left, top, rows, 12317520, 10866456);
        int arrowY = top + lineHeight / 2 + 2;
        g.drawImage(selected ? icons.arrowOutSelected : icons.arrowOut, x - 3, arrowY, Graphics.LEFT | Graphics.VCENTER);
        // The label ends iconGap px left of the bubble and is centred on the bubble's height.
        paintStatus(g, icons, left - iconGap, top + (rows * lineHeight + 3) / 2);
    }

    void paintIncomingBubble(Graphics g, ChatIcons icons, int top) {
        int rows = wrapText();
        paintBubble(g, x + 1, top, rows, 13889018, 11518931);
        int arrowY = top + lineHeight / 2 + 2;
        g.drawImage(selected ? icons.arrowInSelected : icons.arrowIn, x + 2, arrowY, Graphics.RIGHT | Graphics.VCENTER);
    }

    /**
     * Draws the delivery status of a sent message, right-aligned at right and centred on centreY.
     */
    void paintStatus(Graphics g, ChatIcons icons, int right, int centreY) {
        if (direction != 0) {
            return;
        }
        // A failed message is one whose status equals NetworkManager.noResult.
        boolean failed = status == NetworkManager.noResult;
        String label = failed ? "Failed" : status == 1 ? "Delivered" : status == 2 ? "Read" : "Sent";
        Font font = TextRenderer.smallFont;
        g.setFont(font);
        g.setColor(failed ? 14680064 : 5800598);
        g.drawString(label, right, centreY - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The next paint wraps the text again at the current width. Call this after width or content
     * changes.
     */
    void release() {
        lines = null;
    }

    /**
     * Wraps the text once and returns how many lines fit the row's current height: all of them
     * when expanded, at most two otherwise.
     */
    private int wrapText() {
        Font font = TextRenderer.defaultFont;
        // Lines are cached. A later width or content change shows only after release().
        if (lines == null) {
            lines = TextWrapper.wrap(content, font, width);
            textWidth = 0;
            for (int i = 0; i < lines.size(); i++) {
                char[] line = (char[]) lines.elementAt(i);
                textWidth = Math.max(textWidth, font.charsWidth(line, 0, line.length));
            }
        }
        // The caption line and 5 px are taken from the height: height 80 and lineHeight 16 give
        // (80 - 16 - 5) / 16 = 3 rows.
        return Math.min(lines.size(), (height - lineHeight - 5) / lineHeight);
    }

    private void paintBubble(Graphics g, int left, int top, int rows, int fill, int border) {
        g.setColor(selected ? 16772747 : fill);
        // Box height is rows * lineHeight + 3; the text is inset 4 px on the left and 2 px on top.
        g.fillRect(left, top, textWidth + 8, rows * lineHeight + 3);
        g.setColor(selected ? 13942681 : border);
        g.drawRect(left, top, textWidth + 8, rows * lineHeight + 3);
        g.setColor(3355443);
        g.setFont(TextRenderer.defaultFont);
        for (int row = 0; row < rows; row++) {
            char[] line = (char[]) lines.elementAt(row);
            int lineY = top + 2 + row * lineHeight;
            g.drawChars(line, 0, line.length, left + 4, lineY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
