package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images of the chat screen: the bubble arrows, the recording overlay, the voice bubbles and
 * markers, the emoticon strip of 22x22 cells (faces) and the footer buttons, icons and separator.
 */
public final class ChatIcons {
    public Image arrowIn, arrowInSelected, arrowOut, arrowOutSelected, recordMic, recordLevel,
            recordBackground, voiceInSelected, voiceOutSelected, voiceIn, voiceOut, voiceIdle,
            voicePlaying, faces, tabOn, tabOff, facesIcon, textIcon, voiceIcon, tabSeparator;

    /**
     * loadImage caches by path, so every ChatIcons shares the same Image objects. A missing file
     * leaves its field null; loadImage only prints a message.
     */
    public ChatIcons() {
        arrowIn = CommonUtil.loadImage("/arrow_in.png");
        arrowInSelected = CommonUtil.loadImage("/arrow_in_sel.png");
        arrowOut = CommonUtil.loadImage("/arrow_out.png");
        arrowOutSelected = CommonUtil.loadImage("/arrow_out_sel.png");
        recordMic = CommonUtil.loadImage("/rec_mic.png");
        recordLevel = CommonUtil.loadImage("/rec_level.png");
        recordBackground = CommonUtil.loadImage("/rec_bg.png");
        voiceInSelected = CommonUtil.loadImage("/voice_in_sel.png");
        voiceOutSelected = CommonUtil.loadImage("/voice_out_sel.png");
        voiceIn = CommonUtil.loadImage("/voice_in.png");
        voiceOut = CommonUtil.loadImage("/voice_out.png");
        voiceIdle = CommonUtil.loadImage("/voice_idle.png");
        voicePlaying = CommonUtil.loadImage("/voice_play.png");
        // A horizontal strip of 22x22 cells: cell i starts at x = 22 * i, as EmoticonPanel draws
        // it.
        faces = CommonUtil.loadImage("/faces.png");
        tabOn = CommonUtil.loadImage("/tab_on.png");
        tabOff = CommonUtil.loadImage("/tab_off.png");
        facesIcon = CommonUtil.loadImage("/icon_faces.png");
        textIcon = CommonUtil.loadImage("/icon_text.png");
        voiceIcon = CommonUtil.loadImage("/icon_voice.png");
        tabSeparator = CommonUtil.loadImage("/tab_sep.png");
    }
}
