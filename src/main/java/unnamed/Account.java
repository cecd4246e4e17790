package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A friend ("quter") or phone-book contact, and its row in the contact list. The uin is the
 * phone number; getId() is the uin as text. One record of "quter_record_store": long uin, UTF
 * name, UTF phone, UTF remark, boolean enabled, boolean matched, boolean isNew.
 */
public final class Account {

    /**
     * One list row; a selected row takes two (title and subtitle) and pushes the rows below down.
     */
    public static final int ROW_HEIGHT = Layout.ROW_HEIGHT;
    /**
     * Shared by all accounts; nothing in this class changes them.
     */
    public static int matchedCount = 0;
    public static int newCount = 0;
    public static int unreadCount = 0;

    public long uin;
    public String name = "";
    public String phone = "";
    private String remark = "";
    private boolean enabled;
    public boolean matched;
    public boolean isNew;
    public boolean selected;
    private int posX;
    public int posY;

    public static int getRowHeight() {
        return ROW_HEIGHT;
    }

    public final long getUin() {
        return uin;
    }

    public final void setUin(long uin) {
        this.uin = uin;
    }

    public final String getId() {
        return String.valueOf(uin);
    }

    public final void setServiceId(String serviceId) {
        // Long.parseLong throws NumberFormatException unless serviceId is a plain decimal number.
        uin = Long.parseLong(serviceId);
    }

    public final String getNickname() {
        return name;
    }

    public final void setNickname(String nickname) {
        name = nickname;
    }

    public final String getDisplayName() {
        return name;
    }

    /**
     * The uin becomes the number's digits, or 0 when it has none.
     */
    public final void setPhone(String phone) {
        this.phone = phone;
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // Separators and a leading "+" are dropped, so "+86 138-0013-8000" gives 8613800138000.
        // More digits than a long holds make parseLong throw.
        uin = digits.length() > 0 ? Long.parseLong(digits.toString()) : 0;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Highlighting is just the selected flag.
     */
    public final boolean isHighlighted() {
        return selected;
    }

    public final String getTitle() {
        return getDisplayName();
    }

    public final String getSubtitle() {
        return phone;
    }

    public final void setPosX(int x) {
        posX = x;
    }

    public final void setPosY(int y) {
        posY = y;
    }

    public final void paint(Graphics g) {
        int width = Screens.getInstance().getWidth();
        // Centres one font line in a row: a row 30 high with a 16 px font puts the text 7 px below
        // posY.
        int textY = posY + (ROW_HEIGHT - TextRenderer.defaultFont.getHeight()) / 2;
        g.setFont(TextRenderer.defaultFont);
        if (isHighlighted()) {
            g.setColor(14742265);
            // The box spans two rows, so the subtitle fits at textY + ROW_HEIGHT.
            g.fillRoundRect(posX + 3, posY + 2, width - 8, (ROW_HEIGHT << 1) - 4, 6, 8);
            g.setColor(11916516);
            g.drawRoundRect(posX + 1, posY, width - 4, (ROW_HEIGHT << 1) - 1, 6, 8);
            g.setColor(5800598);
            TextRenderer.drawString(getTitle(), posX + 10, textY, Graphics.TOP | Graphics.LEFT, g);
            TextRenderer.drawString(getSubtitle(), posX + 10, textY + ROW_HEIGHT, Graphics.TOP | Graphics.LEFT, g);
        } else {
            g.setColor(11112014);
            TextRenderer.drawString(getTitle(), posX + 10, textY, Graphics.TOP | Graphics.LEFT, g);
            g.setColor(15002095);
            // The divider sits on the last pixel line of the row.
            g.drawLine(posX + 2, posY + ROW_HEIGHT - 1, width - 4, posY + ROW_HEIGHT - 1);
        }
    }

    /**
     * Field order must match fromBytes, or stored records read back wrong. writeUTF fails on a
     * string over 65535 encoded bytes.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        out.writeLong(uin);
        out.writeUTF(name);
        out.writeUTF(phone);
        out.writeUTF(remark);
        out.writeBoolean(enabled);
        out.writeBoolean(matched);
        out.writeBoolean(isNew);
        out.close();
        return byteStream.toByteArray();
    }

    /**
     * selected, posX and posY are not stored, so a read account starts unselected at 0,0. A short
     * record throws EOFException.
     */
    public static Object fromBytes(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        Account account = new Account();
        account.uin = in.readLong();
        account.name = in.readUTF();
        account.phone = in.readUTF();
        account.remark = in.readUTF();
        account.enabled = in.readBoolean();
        account.matched = in.readBoolean();
        account.isNew = in.readBoolean();
        in.close();
        return account;
    }
}
