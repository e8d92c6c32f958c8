/*
 * Static drawing helpers shared by the content screens and the dialog. The page size in lines
 * comes from the font's line height plus lineSpacing, so scrolling code and drawing agree.
 */
package com.al.VGirl3;

import javax.microedition.lcdui.Graphics;

/**
 * Draws boxes with a title bar, and lines of text with a scroll bar.
 */
public class TextRenderer
{
    public static int lineSpacing = 2;

    public static int computeVisibleLines(int height)
    {
        // For example, a 12-pixel line plus 2 spacing over 165 pixels gives 165 / 14 = 11 lines.
        return height / (GameScreen.getFont().getLineHeight() + lineSpacing);
    }

    public static int getLinesPerPage(int height)
    {
        return computeVisibleLines(height);
    }

    public static void drawTitle(Graphics g, String title, int[] pos, int[] size, int lineHeight)
    {
        g.setColor(0x1A1A40);
        g.fillRoundRect(pos[0], pos[1], size[0], size[1], 8, 8);
        g.setColor(0x5A94F9);
        // The header band is lineHeight tall, and the title is centred in it.
        g.fillRoundRect(pos[0], pos[1], size[0], lineHeight, 8, 8);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(pos[0], pos[1], size[0], size[1], 8, 8);
        GameScreen.getFont().drawString(g, title, pos[0] + (size[0] - GameScreen.getFont().stringWidth(title)) / 2,
                pos[1] + (lineHeight - GameScreen.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    // The lines from first that fit in size, with a scroll bar when not all of them fit
    public static void drawLines(Graphics g, String[] lines, int first, int[] pos, int[] size)
    {
        int visible = computeVisibleLines(size[1]);
        int pitch = GameScreen.getFont().getLineHeight() + lineSpacing;

        for (int i = 0; i < visible && first + i < lines.length; i++)
        {
            GameScreen.getFont().drawString(g, lines[first + i], pos[0] + 4, pos[1] + i * pitch, Graphics.TOP | Graphics.LEFT);
        }

        if (visible < lines.length)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(pos[0] + size[0] - 6, pos[1], 3, size[1]);
            g.setColor(0x5A94F9);
            // The thumb's top and height are proportional: 30 lines, 10 visible and first 10 on a
            // 150-pixel track give a thumb 50 pixels down and 50 tall.
            g.fillRect(pos[0] + size[0] - 6, pos[1] + first * size[1] / lines.length, 3, visible * size[1] / lines.length);
        }
    }
}
