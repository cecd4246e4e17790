package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images of the chat screen. a/b and c/d are the incoming and outgoing bubble arrows (normal,
 * selected); e, f, g the microphone, level bar and background of the recording overlay; h/i and
 * j/k the incoming and outgoing voice bubbles (selected, normal); l/m the idle and playing voice
 * markers; n the emoticon strip of 22x22 cells; o/p the active and inactive footer buttons; q, r,
 * s the faces, text and voice icons; t the footer separator.
 */
public final class ChatIcons {
    public Image a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t;

    public ChatIcons() {
        a = CommonUtil.loadImage("/arrow_in.png");
        b = CommonUtil.loadImage("/arrow_in_sel.png");
        c = CommonUtil.loadImage("/arrow_out.png");
        d = CommonUtil.loadImage("/arrow_out_sel.png");
        e = CommonUtil.loadImage("/rec_mic.png");
        f = CommonUtil.loadImage("/rec_level.png");
        g = CommonUtil.loadImage("/rec_bg.png");
        h = CommonUtil.loadImage("/voice_in_sel.png");
        i = CommonUtil.loadImage("/voice_out_sel.png");
        j = CommonUtil.loadImage("/voice_in.png");
        k = CommonUtil.loadImage("/voice_out.png");
        l = CommonUtil.loadImage("/voice_idle.png");
        m = CommonUtil.loadImage("/voice_play.png");
        n = CommonUtil.loadImage("/faces.png");
        o = CommonUtil.loadImage("/tab_on.png");
        p = CommonUtil.loadImage("/tab_off.png");
        q = CommonUtil.loadImage("/icon_faces.png");
        r = CommonUtil.loadImage("/icon_text.png");
        s = CommonUtil.loadImage("/icon_voice.png");
        t = CommonUtil.loadImage("/tab_sep.png");
    }
}
