/*
 * Wraps a string into lines that fit a pixel width and animates them frame by frame in one of
 * seven modes chosen in setText. setText turns backslash escape pairs into control characters,
 * wraps the text and resets firstLine, revealLine, charIndex, tick and finished. draw must follow
 * setText and is called once per frame; each call both paints and advances the shared counters for
 * the current mode. Modes 0 to 4 page through lines with firstLine as the top visible line, while
 * modes 5 and 6 keep one unwrapped line and reuse firstLine as a horizontal pixel offset. Callers
 * poll finished to learn that an animation has ended.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {

    /**
     * Wrap width and clip width in pixels; setText raises it to at least the width of its sample
     * character.
     */
    public int width;
    public int height;
    /**
     * Derived in setText as height divided by the font height, e.g. 50 / 16 = 3; it is at least 1
     * because height is never below the font height.
     */
    public int linesPerPage;
    /**
     * Set from lines.length only when setText produces lines; a null text leaves the previous
     * count in place.
     */
    public int lineCount;
    /**
     * In modes 0 to 4, the index of the top visible line; in modes 5 and 6, the horizontal pixel
     * offset of the single line.
     */
    public int firstLine;
    /**
     * Mode 2 only: how many characters of revealLine are drawn on the next call.
     */
    private int charIndex;
    /**
     * Mode 2 only: the line being typed out; lines before it are drawn whole, lines after it not
     * at all.
     */
    private int revealLine;
    private Font font;
    /**
     * Indexes fadeColors in mode 3 and the outline and fill arrays in mode 4; all three arrays
     * have five entries, so the valid range is 0 to 4.
     */
    private int colorIndex;
    /**
     * Ramp from dark to white; mode 3 fades in by walking it upward and fades out by walking it
     * downward.
     */
    private int[] fadeColors = { 0x333333, 0x666666, 0x808080, 0xCCCCCC, 0xFFFFFF };
    // Outline colors for outlined text
    private int[] outlineColors = { 0x000000, 0x1B0D00, 0x361B00, 0x522800, 0x6D3600 };
    // Fill colors for outlined text
    private int[] fillColors = {0xFFDE00, 0xE7BF00, 0xCFA000, 0xB88100, 0xA06200};
    /**
     * In mode 3, when the last page has been held, true parks the text in phase 2 indefinitely
     * instead of fading it out.
     */
    private boolean waitingForInput;
    /**
     * Sub-state for modes 3 and 4: 0 fades in, 1 holds a page, 2 holds forever, 3 scrolls one
     * line, 4 fades out; mode 4 never uses 0 or 2.
     */
    private int phase;
    private String[] lines;
    /**
     * Selects the draw behaviour, 0 to 6; any other value draws nothing.
     */
    public int mode;
    /**
     * Set by draw when the mode's animation ends; modes 0 and 6 never set it, and mode 3 does not
     * set it after entering phase 2.
     */
    public boolean finished;
    /**
     * Call counter used for hold durations; most modes compare it against a fixed count, so it
     * must be reset whenever a hold starts.
     */
    private int tick;

    /**
     * Enters a phase with its starting colour: phase 3 starts at the last colour and phase 1 at
     * the first, both with tick cleared; phase 0 starts at colour 0 but keeps tick; any other
     * phase only stores the number.
     */
    private void setPhase(int phase) {
        this.phase = phase;
        if (this.phase == 3) {
            this.colorIndex = this.outlineColors.length - 1;
            this.tick = 0;
            return;
        }
        if (this.phase == 1) {
            this.tick = 0;
            this.colorIndex = 0;
            return;
        }
        if (this.phase == 0) {
            this.colorIndex = 0;
        }
    }

    /**
     * Returns to the first line with nothing revealed; tick, phase and finished are left as they
     * are.
     */
    public final void reset(int revealX) {
        this.firstLine = 0;
        this.revealLine = 0;
        this.charIndex = 0;
    }

    /**
     * No range check is made, so callers must keep firstLine inside the lines; the reveal point
     * restarts at the new top line.
     */
    public final void scrollBy(int lines) {
        this.firstLine += lines;
        this.revealLine = this.firstLine;
    }

    public final void setText(String text, Font font, int width, int height, int mode, boolean waitingForInput) {
        this.font = font;
        this.mode = mode;
        // Only modes 3 and 4 use phases, so other modes keep whatever phase was set before.
        if (this.mode == 3) {
            this.setPhase(0);
        } else if (this.mode == 4) {
            this.setPhase(1);
        }
        this.finished = false;
        this.reset(0);
        // The height is raised to at least one font height, so linesPerPage is never 0.
        if (height < font.getHeight()) {
            this.height = font.getHeight();
        } else {
            this.height = height;
        }
        if (width < font.charWidth('哈')) {
            this.width = font.charWidth('哈');
        } else {
            this.width = width;
        }
        this.linesPerPage = this.height / this.font.getHeight();
        // Marquee modes scroll one long line horizontally, so their text is not wrapped or
        // unescaped.
        if (mode == 5 || mode == 6) {
            this.lines = new String[] { text };
        } else {
            StringBuffer buffer = text == null ? null : new StringBuffer(text);
            if (buffer != null) {
                for (int i = 0; i < buffer.length(); ++i) {
                    // A backslash followed by n, t or r is replaced in place by a single newline,
                    // tab or carriage-return character; the continue moves i past the new
                    // character, so it is not examined again. Other pairs, and a trailing
                    // backslash, are kept as they are.
                    if (buffer.charAt(i) == '\\' && i < buffer.length() - 1) {
                        if (buffer.charAt(i + 1) == 'n') {
                            buffer.delete(i, i + 2);
                            buffer.insert(i, '\n');
                            continue;
                        }
                        if (buffer.charAt(i + 1) == 't') {
                            buffer.delete(i, i + 2);
                            buffer.insert(i, '\t');
                            continue;
                        }
                        if (buffer.charAt(i + 1) != 'r') continue;
                        buffer.delete(i, i + 2);
                        buffer.insert(i, '\r');
                    }
                }
            }
            text = buffer == null ? null : buffer.toString();
            if (text == null) {
                this.lines = null;
            } else {
                char ch;
                int charIndex = 0;
                int lineWidth = 0;
                Vector t = new Vector();
                // text is cut down as lines are emitted, so charIndex always counts from the start
                // of the current line.
                while (text.length() > charIndex) {
                    switch (ch = text.charAt(charIndex)) {
                        case '\n': {
                            // A newline ends the current line and is dropped; e.g. "ab\ncd" gives
                            // "ab" and then continues with "cd".
                            t.addElement(text.substring(0, charIndex));
                            text = text.substring(charIndex + 1);
                            charIndex = 0;
                            lineWidth = 0;
                            break;
                        }
                        case '\t': {
                            // The tab is replaced by spaces without advancing charIndex, so the
                            // next pass measures those spaces against the width like any other
                            // character.
                            StringBuffer buf = new StringBuffer(text);
                            buf.deleteCharAt(charIndex);
                            buf.insert(charIndex, "       ");
                            text = buf.toString();
                            break;
                        }
                        default: {
                            // The character that would overflow starts the next line. With width
                            // 30 and 10 px characters, "abcd" gives "abc" (30 is not more than 30)
                            // and then "d".
                            if (lineWidth + font.charWidth(ch) > this.width) {
                                t.addElement(text.substring(0, charIndex));
                                text = text.substring(charIndex);
                                charIndex = 0;
                                lineWidth = 0;
                                break;
                            }
                            lineWidth += font.charWidth(ch);
                            ++charIndex;
                        }
                    }
                }
                // The remainder is always added, so text ending in a newline gives a final empty
                // line, e.g. "ab\n" gives "ab" and "".
                t.addElement(text);
                String[] result = new String[t.size()];
                t.copyInto(result);
                this.lines = result;
            }
        }
        if (this.lines != null) {
            this.lineCount = this.lines.length;
        }
        this.waitingForInput = waitingForInput;
        this.tick = 0;
    }

    public final void draw(Graphics graphics, int x, int y, int color, int anchor) {
        // Only modes 1 and 2 draw in this colour; the other modes set their own colours before
        // drawing.
        graphics.setColor(color);
        graphics.setFont(this.font);
        switch (this.mode) {
            case 0: {
                for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                    this.drawShadowed(graphics, this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor, this.font);
                }
                return;
            }
            case 1: {
                // tick counts every call, including calls after finished is set.
                ++this.tick;
                if (this.finished) return;
                for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                    graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                }
                // Every 10th call scrolls one line until the last page shows; reaching it clears
                // tick, so the text ends 120 calls later. With 5 lines and 3 per page, it scrolls
                // at ticks 10 and 20. Text that fits on one page ends when tick reaches 120 after
                // setText.
                if (this.tick % 10 == 0 && this.firstLine < this.lines.length - this.linesPerPage) {
                    ++this.firstLine;
                    if (this.firstLine == this.lines.length - this.linesPerPage) {
                        this.tick = 0;
                    }
                }
                if (this.firstLine < this.lines.length - this.linesPerPage || this.tick != 120) return;
                this.finished = true;
                return;
            }
            case 2: {
                ++this.tick;
                if (this.finished) return;
                for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                    if (i < this.revealLine) {
                        graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                        continue;
                    }
                    if (i != this.revealLine) continue;
                    // The reveal line is drawn with charIndex characters and then grows by one, so
                    // a 3-character line shows 0, 1 and 2 characters and is drawn whole on the
                    // next call, once revealLine has moved past it.
                    graphics.drawSubstring(this.lines[i], 0, this.charIndex, x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                    // An empty line is done at once.
                    if (++this.charIndex >= this.lines[i].length() && this.revealLine - this.firstLine < this.linesPerPage) {
                        ++this.revealLine;
                        this.charIndex = 0;
                        this.tick = 0;
                    }
                }
                // A full page of revealed lines shifts up by one line at once; if that was the
                // last line, it finishes straight away, with no 20-call hold.
                if (this.revealLine - this.firstLine == this.linesPerPage) {
                    ++this.firstLine;
                    if (this.revealLine >= this.lineCount) {
                        this.finished = true;
                    }
                    return;
                }
                // When the last line is revealed on a page that is not full, tick, cleared when
                // that line ended, counts 20 calls before finishing.
                if (this.revealLine != this.lineCount || this.tick != 20) return;
                this.finished = true;
                return;
            }
            case 3: {
                if (this.finished) return;
                if (this.phase == 0) {
                    // Phase 0 draws with colours 0 to 3, one per call; when colorIndex reaches 4
                    // (white), the page moves to a 20-call hold in phase 1.
                    graphics.setColor(this.fadeColors[this.colorIndex]);
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                        graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                    }
                    if (++this.colorIndex == this.fadeColors.length - 1) {
                        this.tick = 0;
                        this.phase = 1;
                        return;
                    }
                    return;
                }
                if (this.phase == 1) {
                    graphics.setColor(this.fadeColors[this.colorIndex]);
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                        graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                    }
                    if (++this.tick != 20) return;
                    // If more lines remain, the page scrolls; otherwise it waits for input or
                    // fades out through phase 4, starting from white.
                    if (this.firstLine < this.lineCount - this.linesPerPage) {
                        this.colorIndex = this.fadeColors.length - 2;
                        this.phase = 3;
                        return;
                    }
                    if (this.waitingForInput) {
                        this.phase = 2;
                        return;
                    }
                    this.phase = 4;
                    return;
                }
                if (this.phase == 3) {
                    // Offset grows as colorIndex falls from 3 to 0; with a 16 px font the lines
                    // rise by 4, 8, 12 and 16 px. At 16 the scrollBy below puts the next line on
                    // top at offset 0, which is the same spot, so the motion is continuous.
                    int pixelOffset = (this.fadeColors.length - 1 - this.colorIndex) * this.font.getHeight() / (this.fadeColors.length - 1);
                    // One extra line is drawn because rising text uncovers the incoming bottom
                    // line; only the top line darkens as it leaves.
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage + 1 && i < this.lines.length; ++i) {
                        if (i == this.firstLine) {
                            graphics.setColor(this.fadeColors[this.colorIndex]);
                        } else {
                            graphics.setColor(this.fadeColors[this.fadeColors.length - 1]);
                        }
                        graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine) - pixelOffset, anchor);
                    }
                    if (--this.colorIndex != -1) return;
                    this.colorIndex = this.fadeColors.length - 1;
                    this.tick = 0;
                    this.phase = 1;
                    this.scrollBy(1);
                    return;
                }
                if (this.phase == 2) {
                    graphics.setColor(this.fadeColors[this.colorIndex]);
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                        graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                    }
                    return;
                }
                if (this.phase != 4) return;
                graphics.setColor(this.fadeColors[this.colorIndex]);
                for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                    graphics.drawString(this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), anchor);
                }
                // The fade-out draws with colours 4 down to 0, one per call, then finishes.
                if (--this.colorIndex != -1) return;
                this.finished = true;
                return;
            }
            case 4: {
                if (this.finished) return;
                if (this.phase == 1) {
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                        TextScroller.drawOutlined(graphics, this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), this.outlineColors[this.colorIndex], this.fillColors[this.colorIndex], anchor);
                    }
                    // As in mode 3, the page holds 20 calls, then scrolls in the next line or,
                    // on the last page, fades out.
                    if (++this.tick != 20) return;
                    // Unlike mode 3, the scroll happens first and the lines are then drawn one
                    // line lower, moving up into place.
                    if (this.firstLine < this.lineCount - this.linesPerPage) {
                        this.scrollBy(1);
                        this.setPhase(3);
                        return;
                    }
                    this.phase = 4;
                    return;
                }
                if (this.phase == 3) {
                    // colorIndex starts at 4 (offset 0) and falls by one each call to 0 (offset
                    // one font height), so the lines move from one line lower to their final rows.
                    // Only the bottom, newly entered line uses colorIndex; the others keep colour
                    // 0.
                    int pixelOffset = (this.outlineColors.length - 1 - this.colorIndex) * this.font.getHeight() / (this.outlineColors.length - 1);
                    for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                        int fade = i - this.firstLine < this.linesPerPage - 1 ? 0 : this.colorIndex;
                        TextScroller.drawOutlined(graphics, this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine + 1) - pixelOffset, this.outlineColors[fade], this.fillColors[fade], anchor);
                    }
                    // tick is cleared on every call here, so this test always passes and each call
                    // advances one step.
                    if (++this.tick != 1) return;
                    this.tick = 0;
                    if (--this.colorIndex != -1) return;
                    this.colorIndex = 0;
                    this.phase = 1;
                    return;
                }
                if (this.phase != 4) return;
                for (int i = this.firstLine; i - this.firstLine < this.linesPerPage && i < this.lines.length; ++i) {
                    TextScroller.drawOutlined(graphics, this.lines[i], x, y + this.font.getHeight() * (i - this.firstLine), this.outlineColors[this.colorIndex], this.fillColors[this.colorIndex], anchor);
                }
                // The fade-out jumps two colours per call, drawing with indexes 0, 2 and 4, then
                // finishes at 6.
                if ((this.colorIndex += 2) < this.outlineColors.length) return;
                this.finished = true;
                return;
            }
            case 5: {
                if (this.finished) return;
                // The clip stays set on graphics after this call; anchor 20 is Graphics.TOP |
                // Graphics.LEFT.
                graphics.setClip(x, y, this.width, this.height);
                this.drawShadowed(graphics, this.lines[0], x - this.firstLine, y, 20, this.font);
                // The line rests for 12 calls at offset 0, then moves 6 px per call until it is
                // past stringWidth minus width, then rests 12 more calls. For a 100 px string in a
                // 60 px box the offsets run 0, 6, …, 42. A string that fits finishes after the
                // first rest.
                if (this.firstLine == 0) {
                    if (++this.tick != 12) return;
                    this.tick = 0;
                    if (this.firstLine < this.font.stringWidth(this.lines[0]) - this.width) {
                        this.firstLine += 6;
                        return;
                    }
                    this.finished = true;
                    return;
                }
                if (this.firstLine < this.font.stringWidth(this.lines[0]) - this.width) {
                    this.firstLine += 6;
                    return;
                }
                if (++this.tick != 12) return;
                this.finished = true;
                return;
            }
            case 6: {
                if (this.finished) return;
                graphics.setClip(x, y, this.width, this.height);
                this.drawShadowed(graphics, this.lines[0], x + this.firstLine, y, 20, this.font);
                // Moves 4 px left per call; once the string is wholly past the left edge it
                // restarts at the right edge of the box, so mode 6 loops forever. For a 50 px
                // string the wrap happens at -52.
                this.firstLine -= 4;
                if (this.firstLine >= -this.font.stringWidth(this.lines[0])) return;
                this.firstLine = this.width;
                return;
            }
        }
    }

    /**
     * The four 1-pixel offset copies form the outline, and the fill is drawn last so that it lies
     * on top.
     */
    private static void drawOutlined(Graphics graphics, String str, int x, int y, int outlineColor, int fillColor, int anchorPoint) {
        graphics.setColor(outlineColor);
        graphics.drawString(str, x - 1, y, anchorPoint);
        graphics.drawString(str, x + 1, y, anchorPoint);
        graphics.drawString(str, x, y - 1, anchorPoint);
        graphics.drawString(str, x, y + 1, anchorPoint);
        graphics.setColor(fillColor);
        graphics.drawString(str, x, y, anchorPoint);
    }

    /**
     * Uses the first outline and fill pair and sets the font itself, so it does not depend on the
     * font that draw set.
     */
    public final void drawShadowed(Graphics graphics, String str, int x, int y, int anchorPoint, Font font) {
        graphics.setFont(font);
        TextScroller.drawOutlined(graphics, str, x, y, this.outlineColors[0], this.fillColors[0], anchorPoint);
    }

    public final void drawColoredLine(Graphics graphics, String str, int x, int y, int outlineColor, int fillColor, int anchorPoint, Font font) {
        graphics.setFont(font);
        TextScroller.drawOutlined(graphics, str, x, y, outlineColor, fillColor, anchorPoint);
    }
}
