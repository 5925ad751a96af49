/*
 * Draws text from a glyph-sheet image, one 14x14 cell per character. Constructing an instance
 * fills the static map from each listed character to its position in the list. draw then looks up
 * each character, clips to one cell and shifts the sheet so that glyph lands at the pen. The map
 * and image are static, so draw finds no glyphs until the constructor has run at least once. The
 * sheet is loaded on the first draw.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private static Image fontImage;
    static int charWidth = 14;
    private static int charHeight = 14;
    /**
     * Keys are one-character strings and values are the decimal string of the glyph's position,
     * parsed back in draw.
     */
    private static Hashtable charIndex = new Hashtable();

    public BitmapFont() {
        String[] chars = new String[]{
                "人", "物", "品", "技", "能", "任", "务", "系", "统",
                "斗", "莉", "场", "购", "买", "贩", "卖", "合", "成",
                "镶", "嵌", "完", "成", "失", "败", "炎", "冰", "光",
                "玉", "碎", "片", "整", "美", "精", "娜", "战", "神", "护", "符", "法", "力", "药",
                "剂", "涩", "甜", "果", "子", "金", "钱", "体", "丽",
                "攻", "击", "等", "级", "枪", "武", "器", "风", "龙",
                "卷", "疾", "四", "连", "杀", "冰", "刺", "爆", "弹",
                "总", "价", "出", "售", "使", "用", "丢", "弃", "琳",
                "音", "乐", "开", "关", "帮", "助", "于", "退", "出",
                "点", "主", "线", "支", "线", "讨", "伐", "红", "蓝",
                "蛋", "精", "灵", "怪", "小", "幽", "灵", "火", "蛇",
                "收", "集", "材", "料", "失", "的", "单", "挑", "书",
                "不", "如", "群", "殴", "绝", "地", "大", "乱", "散",
                "奇", "怪", "通", "缉", "令", "营", "救", "锻", "造",
                "师", "炼", "金", "力", "量", "火", "种", "陌", "路",
                "重", "逢", "最", "后", "一", "战", "回", "飞", "空", "艇"
        };
        // 字符在字库图中的序号，每行 10 个字
        for (int i = 0; i < chars.length; ++i) {
            // put overwrites, so a character listed twice, such as "成" at positions 17 and 21,
            // ends up mapped to its later position.
            charIndex.put(chars[i], Integer.toString(i));
        }
    }

    public static final void draw(Graphics g, String text, int x, int y) {
        if (fontImage == null) {

            // Goes through the shared image cache, which counts a reference; nothing here releases
            // it.
            fontImage = ImageLoader.load("/fonts.png");


        }

        if (text != null) {
            // Only leading and trailing whitespace is trimmed; any character missing from the map,
            // including an inner space, is skipped without moving the pen.
            text = text.trim();
            int drawX = x;
            for (int i = 0; i < text.length(); ++i) {
                String ch = (new Character(text.charAt(i))).toString();
                if (charIndex.containsKey(ch)) {
                    int glyph = Integer.parseInt((String) charIndex.get(ch));
                    g.setClip(drawX, y, charWidth, charHeight);
                    // Glyph n sits at column n % 10, row n / 10; for glyph 23 the sheet is drawn
                    // at (drawX - 42, y - 28), so cell (3, 2) falls inside the clip.
                    g.drawImage(fontImage, drawX - glyph % 10 * charWidth, y - glyph / 10
                            * charHeight, 0);
                    drawX += charWidth;
                }
            }

            // Restores a full-screen clip so later drawing is not confined to the last glyph cell.
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }
}
