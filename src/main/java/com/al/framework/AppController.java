/*
 * Runs the app's single canvas. A background thread calls the current screen's updateAnimation
 * every 100 ms and repaints, key presses are dispatched to the screen, and paint draws the screen
 * and then any popup over it. The current screen, the two soft-key labels and the popup text are
 * the state those paths share. keyPressed expects setScreen to have been called first.
 */
package com.al.framework;

import com.al.VGirl3.VGirl3MIDlet;
import com.al.framework.util.BitmapFont;
import com.al.ui.UIScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the current screen. Soft keys go to the screen's handleCommand with the label set for their
 * side, other keys to handleKey. A frame loop updates and repaints the screen ten times a second,
 * and stops updating while a popup is open. Select closes the popup.
 */
public abstract class AppController extends UIScreen implements Runnable
{
    private Services services = new Services();

    private Screen screen;

    protected String leftSoftKey;

    protected String rightSoftKey;

    protected String popup;

    private BitmapFont popupFont = new BitmapFont();

    /**
     * Copies the canvas size into Screen's shared statics before any screen exists, then starts
     * the frame thread at once, so frames can begin before a subclass constructor finishes; run
     * skips updates while no screen is set.
     */
    public AppController(VGirl3MIDlet midlet)
    {
        super(midlet);
        setFullScreenMode(true);
        Screen.width = getWidth();
        Screen.height = getHeight();
        new Thread(this).start();
    }

    public Services getServices()
    {
        return services;
    }

    public Screen getCurrentScreen()
    {
        return screen;
    }

    public void clearSoftKeys()
    {
        setSoftKeys(null, null);
    }

    public void clearCommands()
    {
        clearSoftKeys();
    }

    public void setSoftKeys(String left, String right)
    {
        leftSoftKey = left;
        rightSoftKey = right;
        repaint();
    }

    public void setCommands(String left, String right)
    {
        setSoftKeys(left, right);
    }

    // Shows a screen with no soft keys, initialized and with its first frame run. A screen left for
    // its previous screen is released; one left forward is kept
    public void setScreen(Screen next)
    {
        // Going back (next is the current screen's previous) releases the screen being left;
        // moving forward keeps it, so a later return finds its resources.
        if (screen != null && screen.getPreviousScreen() == next)
        {
            screen.releaseResources();
        }
        // Cleared before initialize so that soft keys the new screen sets in init survive.
        clearSoftKeys();
        next.attach(this);
        next.initialize();
        // One update before the swap gives the screen its first state, so the repaint below never
        // shows it without one.
        next.updateAnimation();
        screen = next;
        repaint();
    }

    public void setCurrentScreen(Screen next)
    {
        setScreen(next);
    }

    public void setPopup(String text)
    {
        popup = text;
        repaint();
    }

    public void keyPressed(int key)
    {
        // Key -5 only closes an open popup and does not reach the screen; other keys still pass
        // through while a popup shows.
        if (popup != null && key == -5)
        {
            setPopup(null);
        }
        else if (key == -6 || key == -7)
        {
            // -6 uses the left label and -7 the right; a side with no label ignores the press.
            String label = key == -6 ? leftSoftKey : rightSoftKey;

            if (label != null)
            {
                screen.handleCommand(key, label);
            }
        }
        else
        {
            screen.handleKey(key, System.currentTimeMillis());
        }
        repaint();
    }

    public void paint(Graphics g)
    {
        if (screen != null)
        {
            screen.paint(g);
        }

        if (popup != null)
        {
            // Text wraps 60 px narrower than the canvas: the box spans x 20 to width-20 and text
            // starts at 30, leaving 10 px on each side; a 240-wide canvas gives 180 px of text in
            // a 200 px box.
            String[] lines = popupFont.wrapText(popup, getWidth() - 60);
            int h = lines.length * popupFont.getLineHeight() + 20;
            int y = (getHeight() - h) / 2;
            g.setColor(0x202040);
            g.fillRect(20, y, getWidth() - 40, h);
            g.setColor(0xFFFFFF);
            g.drawRect(20, y, getWidth() - 40, h);

            for (int i = 0; i < lines.length; i++)
            {
                popupFont.drawString(g, lines[i], 30, y + 10 + i * popupFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void run()
    {
        while (true)
        {
            // While a popup is open, frames still repaint but the screen's state stands still.
            if (screen != null && popup == null)
            {
                screen.updateAnimation();
            }
            repaint();

            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
