/*
 * Keeps the MIDlet given at construction for subclasses to reach, and requires each subclass to
 * implement processEvent for incoming events.
 */
package com.al.ui;

import com.al.VGirl3.VGirl3MIDlet;
import com.al.ui.event.UIEvent;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas of a MIDlet. It makes the screens that events name.
 */
public abstract class UIScreen extends Canvas
{
    private VGirl3MIDlet midlet;

    public UIScreen(VGirl3MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public VGirl3MIDlet getMidlet()
    {
        return midlet;
    }

    public abstract void processEvent(UIEvent event);
}
