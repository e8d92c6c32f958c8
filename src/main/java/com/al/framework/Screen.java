/*
 * Forwards each controller call to an overridable hook, so subclasses override init, onKeyEvent
 * and the rest rather than the entry points. Every screen shares one size held in statics, and the
 * controller reference exists only after attach.
 */
package com.al.framework;

import com.al.ui.UIForm;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown by the controller. Whoever makes a screen sets its next and previous screens.
 * The controller calls initialize, releaseResources, handleKey, handleCommand, paint and
 * updateAnimation; by default they call init, clearResources, onKeyEvent, onCommand, paintGame and
 * updateState.
 */
public abstract class Screen extends UIForm
{
    // The canvas size, known before a screen is attached
    static int width = 240;

    /**
     * 240 by 320 holds only until the AppController constructor overwrites both with the real
     * canvas size.
     */
    static int height = 320;

    private AppController canvas;

    private Screen nextScreen;

    private Screen previousScreen;

    public Screen(String name)
    {
        super(name);
    }

    /**
     * Package-private, so only the controller links a screen to itself; until then getCanvas
     * returns null.
     */
    void attach(AppController canvas)
    {
        this.canvas = canvas;
    }

    public AppController getCanvas()
    {
        return canvas;
    }

    public AppController getController()
    {
        return getCanvas();
    }

    /**
     * Reads the shared static, so every screen reports the same size.
     */
    public int getScreenWidth()
    {
        return width;
    }

    public int getScreenHeight()
    {
        return height;
    }

    public Screen getNextScreen()
    {
        return nextScreen;
    }

    public void setNextScreen(Screen screen)
    {
        nextScreen = screen;
    }

    public Screen getPreviousScreen()
    {
        return previousScreen;
    }

    public void setPreviousScreen(Screen screen)
    {
        previousScreen = screen;
    }

    public void refresh()
    {
        // A screen not yet attached has no canvas, and refreshing it does nothing.
        if (canvas != null)
        {
            canvas.repaint();
        }
    }

    /**
     * Protected entry that the controller, in the same package, calls once per setScreen, before
     * the first updateAnimation.
     */
    protected void initialize()
    {
        init();
    }

    protected void init()
    {
    }

    public void releaseResources()
    {
        clearResources();
    }

    protected void clearResources()
    {
    }

    public void handleKey(int key, long time)
    {
        onKeyEvent(key, time);
    }

    protected void onKeyEvent(int key, long time)
    {
    }

    protected void handleCommand(int key, String label)
    {
        onCommand(key, label);
    }

    protected void onCommand(int key, String label)
    {
    }

    public void paint(Graphics g)
    {
        paintGame(g);
    }

    protected void paintGame(Graphics g)
    {
    }

    public void updateAnimation()
    {
        updateState();
    }

    protected void updateState()
    {
    }
}
