package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDrawer
{
    /**
     * Draws a string from a strip of equal cells: digits 0 to 9, then ':' in cell 10 and '/' in
     * cell 11. k is the anchor, where 24 right-aligns and 17 centres.
     */
    public static void draw(Graphics graphics, Image image, String s, int i, int j, int k)
    {
        if(s == null || s.length() == 0)
            return;
        char ac[] = s.toCharArray();
        int l = image.getWidth() / 12;
        int i1 = image.getHeight();
        if(k == 24)
            i -= ac.length * (l - 1);
        else
        if(k == 17)
            i -= (ac.length * (l - 1)) / 2;
        for(int j1 = 0; j1 < ac.length; j1++)
        {
            // Any other character maps to cell 100, which lies past the strip, so that glyph draws
            // nothing.
            int k1 = Character.isDigit(ac[j1]) ? Integer.parseInt((new StringBuffer()).append(ac[j1]).append("").toString()) : 100;
            if(ac[j1] == ':')
                k1 = 10;
            else
            if(ac[j1] == '/')
                k1 = 11;
            // Glyphs are advanced by one pixel less than the cell width so they overlap slightly;
            // the clip shows one cell at a time.
            graphics.setClip(i + j1 * (l - 1), j, l, i1);
            graphics.drawImage(image, (i + j1 * (l - 1)) - k1 * l, j, 0);
        }

        // The clip is reset to the full screen afterwards, dropping any clip the caller had set.
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
}
