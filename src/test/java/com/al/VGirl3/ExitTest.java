/*
 * Presses -5 after turnTo(1) and passes when MicroEmulator holds no context left for the MIDlet.
 */
package com.al.VGirl3;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.start();
        Phone.turnTo(1);
        Phone.press(-5);
        assertNull(MIDletBridge.getMIDletContext(Phone.canvas.getMidlet()));
    }
}
