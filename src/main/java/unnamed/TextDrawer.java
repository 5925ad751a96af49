/*
 * Draws digit strings from a bitmap font strip of twelve equal cells. For each character it clips
 * to a single cell and shifts the image so that the wanted glyph lands under the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDrawer
{
    /**
     * Draws a string from a strip of equal cells: digits 0 to 9, then ':' in cell 10 and '/' in
     * cell 11. An anchor of 24 right-aligns and 17 centres.
     */
    public static void draw(Graphics graphics, Image image, String text, int x, int y, int anchor)
    {
        if(text == null || text.length() == 0)
            return;
        char chars[] = text.toCharArray();
        int cellWidth = image.getWidth() / 12;
        int cellHeight = image.getHeight();
        // Glyphs advance by cellWidth - 1, so neighbours overlap by one pixel. With a 120-pixel
        // strip, cells are 10 wide and "12" spans 18 pixels, so anchor 24 moves x left by 18.
        if(anchor == 24)
            x -= chars.length * (cellWidth - 1);
        else
        if(anchor == 17)
            x -= (chars.length * (cellWidth - 1)) / 2;
        for(int n = 0; n < chars.length; n++)
        {
            // Any other character gets cell 100, which shifts the strip so far left that nothing
            // of it falls inside the clip.
            int cell = Character.isDigit(chars[n]) ? Integer.parseInt((new StringBuffer()).append(chars[n]).append("").toString()) : 100;
            if(chars[n] == ':')
                cell = 10;
            else
            if(chars[n] == '/')
                cell = 11;
            graphics.setClip(x + n * (cellWidth - 1), y, cellWidth, cellHeight);
            graphics.drawImage(image, (x + n * (cellWidth - 1)) - cell * cellWidth, y, 0);
        }

        // The clip is reset to the full ScreenSize area, not to the clip the caller had set.
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
}
