/*
 * Wraps the text as the name of a new type-1 Message; no bundle lookup happens here.
 */
package com.al.framework.res;

import com.al.framework.util.Message;
import com.al.ui.event.UIEvent;

public class TextUtil
{
    // The event that the text names
    public static UIEvent localize(String text)
    {
        return Message.create(text);
    }
}
