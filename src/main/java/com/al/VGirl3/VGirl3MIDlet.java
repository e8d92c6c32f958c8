/*
 * Entry point that builds the canvas and main menu once and shows the canvas each time the app
 * starts or resumes.
 */
package com.al.VGirl3;

import com.al.framework.res.StringBundle;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the canvas and the main menu and shows them.
 */
public class VGirl3MIDlet extends MIDlet
{
    private StringBundle stringBundle = new StringBundle();

    private Request request = new Request();

    private GameScreen canvas;

    protected void startApp()
    {
        // startApp can run again after a pause, so this guard keeps the existing canvas and its
        // state.
        if (canvas == null)
        {
            canvas = new GameScreen(this);
            // The canvas is built first because its constructor reads a stored nickname; the menu
            // is told whether none was found.
            canvas.mainMenu = new MainMenuScreen("menu_background.png", "menu_buttons.png", "menu_pulse.png",
                    "menu_icons.png", GameScreen.nicknameStatus == -1);
            canvas.setScreen(canvas.mainMenu);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public Request getRequest()
    {
        return request;
    }

    public StringBundle getStringBundle()
    {
        return stringBundle;
    }
}
