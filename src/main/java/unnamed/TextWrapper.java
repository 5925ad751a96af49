/*
 * Singleton that splits text into lines no wider than lineWidth pixels and holds scrolling and
 * layout fields for drawing them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{

	private TextWrapper()
	{
		instance = this;
	}

	/**
	 * The constructor stores itself, so the first call creates the instance and later calls return
	 * it.
	 */
	public static TextWrapper getInstance()
	{
		if(instance == null)
			return new TextWrapper();
		return instance;
	}

	public final void scroll(int amount)
	{
		scrollOffset += amount;
		// The target snaps to the new offset, leaving no gradual scroll.
		scrollTarget = scrollOffset;
	}

	/**
	 * Greedy wrap: with lineWidth 20 and 6-pixel characters, three fit (18) and the fourth (24)
	 * starts a new line. The remainder is always added, so empty text gives one empty line.
	 */
	public final String[] wrapText(String text, Font textFont)
	{
		if(text == null)
			return null;
		int width = 0;
        int index = 0;
        Vector wrapped = new Vector();
        int extra = 0;
		do
		{
			if(text.length() <= index)
				break;
			char ch;
			switch(ch = text.charAt(index))
			{
			case '\t':
				// a tab becomes seven spaces
				StringBuffer buffer;
				(buffer = new StringBuffer(text)).deleteCharAt(index);
				// index is not advanced, so the inserted spaces are measured on the next passes.
				buffer.insert(index, "       ");
				text = buffer.toString();
				break;

			case '\n':
				wrapped.addElement(text.substring(0, index));
				text = text.substring(index + 1);
				index = 0;
				width = 0;
				break;

			default:
				if(width + textFont.charWidth(ch) > lineWidth)
				{
					wrapped.addElement(text.substring(0, index));
					text = text.substring(index);
					index = 0;
					width = 0;
				} else
				{
					width += textFont.charWidth(ch);
					index++;
				}
				break;
			}
		} while(true);
		wrapped.addElement(text);
		String result[] = new String[wrapped.size()];
		wrapped.copyInto(result);
	
		return result;
	}

	int lineWidth;
	int drawX;
	int drawY;
	int areaWidth;
	int scrollOffset;
	int scrollMax;
	int scrollTarget;
	Font font;
	String lines[];
	int spacing;
	boolean needsRewrap;
	int marginTop;
	private static TextWrapper instance;
}
