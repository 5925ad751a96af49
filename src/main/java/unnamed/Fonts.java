/*
 * Shared constants; transforms takes a code from 0 to 7 and gives the lcdui game Sprite transform
 * at that position, so reordering it changes every drawn flip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.Sprite;

/**
 * 全局字体，以及动画和地图文件中的翻转编号到 drawRegion 变换的对照表。
 */
public final class Fonts {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final int[] transforms = new int[]{
            Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180,
            Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90};
}
