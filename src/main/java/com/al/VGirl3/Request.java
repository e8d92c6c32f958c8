/*
 * Holds one server call's headers and event until Connection.send takes them.
 */
package com.al.VGirl3;

import com.al.ui.event.UIEvent;

import java.util.Hashtable;

/**
 * The request to the server: headers and an event.
 */
public class Request
{
    Hashtable headers = new Hashtable();

    UIEvent event;

    public void setHeader(String name, String value)
    {
        headers.put(name, value == null ? "" : value);
    }

    public void setEvent(UIEvent event)
    {
        this.event = event;
    }

    public void reset()
    {
        // A new table rather than a cleared one, so a send already holding the old table keeps it.
        headers = new Hashtable();
        event = null;
    }
}
