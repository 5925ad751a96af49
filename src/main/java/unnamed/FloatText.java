/*
 * Keeps a shared pool of short-lived numbers and labels that float upward on screen. Callers build
 * a FloatText, register it with add, and drawAll is called once per frame to paint every pooled
 * entry, move it up and remove it when its rise ends. Numeric kinds 0 to 2 take their digits from
 * a ten-cell image strip. Text entries are drawn through a TextScroller. releaseAll empties the
 * pool at once and releases each entry's image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
//  FloatText
//  Floating numbers or labels that rise for a few frames and then
//  vanish. Kinds 0..2 draw digits from the /n_<kind> glyph atlas;
//  kind 3 draws a text label through a TextScroller.
// ============================================================
public final class FloatText {

    /**
     * Static, so every entry from add is drawn and advanced by the same drawAll loop until it
     * removes itself or releaseAll clears it.
     */
    private static Vector pool = new Vector(4, 4);

    private int kind, posX, posY;
    private int[] digits;
    /**
     * With these defaults the text rises 6, 8, 10 and 12 pixels over four frames, 36 in total.
     */
    private int baseRise = 4, riseSpeed = 2, age = 0, lifeSpan = 4;
    /**
     * 0 while rising; 1 marks an entry to be removed on the next drawAll call.
     */
    private int phase;
    private Image glyphs;
    private int glyphWidth, glyphHeight;
    private String label;
    private TextScroller labelPanel;

    public FloatText(int kind, int centerX, int y, int value) {
        this.kind = kind;
        posY = y;
        phase = 0;
        digits = MathUtil.digits(value);

        int atlasId = 0;
        switch (this.kind) {
            case 0: atlasId = 0; break;
            case 1: atlasId = 1; break;
            case 2: atlasId = 2; break;
            default: break;
        }
        glyphs = ImageLoader.load("/n_" + atlasId);
        // The image holds ten glyphs side by side, so each cell is a tenth of its width.
        glyphWidth = glyphs.getWidth() / 10;
        glyphHeight = glyphs.getHeight();
        // Centres the number on centerX; for example, three digits 8 pixels wide start 12 pixels
        // to its left.
        posX = centerX - (digits.length * glyphWidth >> 1);
    }

    public FloatText(int kind, int startX, int y, String text) {
        // The kind argument is ignored, so text entries always take the label branch in drawAll.
        this.kind = 3;
        posY = y;
        phase = 0;
        label = text;
        posX = startX - (Fonts.font.stringWidth(text) >> 1);
    }

    public static void releaseAll() {
        for (int i = 0; i < pool.size(); i++) {
            FloatText t = (FloatText) pool.elementAt(i);
            ImageLoader.release(t.glyphs);
        }
        pool.removeAllElements();
    }

    public static void drawAll(Graphics g) {
        // Walks backwards so that removing the current entry does not skip the next one.
        for (int i = pool.size() - 1; i >= 0; i--) {
            FloatText t = (FloatText) pool.elementAt(i);

            // Draw the digits (kinds 0..2) or the label (kind 3).
            if (t.kind <= 2) {
                for (int d = 0; d < t.digits.length; d++) {
                    g.setClip(t.posX + d * t.glyphWidth, t.posY, t.glyphWidth, t.glyphHeight);
                    // Shifts the strip left by the digit's cell so only that glyph shows inside
                    // the clip.
                    g.drawImage(t.glyphs, t.posX + d * t.glyphWidth - t.digits[d] * t.glyphWidth, t.posY, 0);
                }
            } else {
                g.setClip(t.posX - 1, t.posY - 1, Fonts.font.stringWidth(t.label) + 2,
                        Fonts.font.getHeight() + 2);
                // The TextScroller is created the first time the label is drawn.
                if (t.labelPanel == null) {
                    t.labelPanel = new TextScroller();
                }
                t.labelPanel.drawColoredLine(g, t.label, t.posX, t.posY, 16777215, 75926, 0, Fonts.font);
            }

            // Rise for lifeSpan frames, then release and remove.
            if (t.kind < 4) {
                switch (t.phase) {
                    case 0:
                        if (t.age < t.lifeSpan) {
                            t.age++;
                            t.posY -= t.baseRise + t.riseSpeed * t.age;
                            if (t.age == t.lifeSpan) {
                                // The entry is drawn once more in its final place before case 1
                                // removes it.
                                t.phase = 1;
                            }
                        }
                        break;

                    case 1:
                        ImageLoader.release(t.glyphs);
                        pool.removeElement(t);
                        break;
                }
            }
        }
    }

    public static void add(FloatText t) {
        pool.addElement(t);
    }
}
