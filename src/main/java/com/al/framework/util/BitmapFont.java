/*
 * Draws and measures text with one MIDP system font and one colour, both kept per instance and
 * applied at every draw. wrapText measures with the current font, so setFont must come before
 * wrapping text meant for that font.
 */
package com.al.framework.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawn with the device's system fonts. A font id is a Font style ORed with a Font size.
 */
public class BitmapFont
{
    private Font font = Font.getDefaultFont();

    private int color = 0xFFFFFF;

    public void setFont(int id)
    {
        // The masks split the id: the low three bits become the style and the bits worth 8 and 16
        // the size, so id 9 gives style 1 with size 8.
        font = Font.getFont(Font.FACE_SYSTEM, id & 7, id & 24);
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    public int getHeight()
    {
        return font.getHeight();
    }

    public int getLineHeight()
    {
        // Adds two pixels of spacing between lines.
        return font.getHeight() + 2;
    }

    // Breaks the text at spaces and line breaks into lines no wider than width
    public String[] wrapText(String text, int width)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;

        // The <= lets text that ends at a break still emit its last line: "ab cd" gives one line
        // if it fits, "ab" followed by a newline gives "ab" and an empty line, and empty text
        // gives one empty line.
        while (start <= text.length())
        {
            int end = start;

            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
            {
                end++;
            }

            String word = text.substring(start, end);

            // A word wider than width is placed alone on its line, since a break happens only when
            // the line already holds text.
            if (line.length() > 0 && stringWidth(line.toString() + " " + word) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);

            if (end >= text.length() || text.charAt(end) == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);

        return result;
    }
}
