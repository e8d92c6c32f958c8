package com.al.VGirl3;

import com.al.framework.Screen;
import com.al.framework.util.Message;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.StandInServer;

/** Starts the MIDlet once in the headless emulator, with the server stand-in, and drives it. */
public class Phone
{
    static GameScreen canvas;

    static synchronized GameScreen start() throws Exception
    {
        if (canvas == null)
        {
            StandInServer.start(18080);
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "src/main/resources/VGirl3.jad",
                    "--rms", "memory", "--appclassloader", "system", "com.al.VGirl3.VGirl3MIDlet"});
            canvas = (GameScreen) waitFor(() -> MIDletBridge.getCurrentMIDlet() == null ? null : current());
            Thread.sleep(300);
        }
        return canvas;
    }

    static Displayable current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    interface Probe
    {
        Object get() throws Exception;
    }

    // Polls until the probe gives a value that is not null or false, for at most five seconds
    static Object waitFor(Probe probe) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            Object value = probe.get();

            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static void press(int... keys)
    {
        for (int key : keys)
        {
            canvas.keyPressed(key);
        }
    }

    static Screen screen()
    {
        return canvas.getCurrentScreen();
    }

    static Image paint()
    {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());

        return image;
    }

    static Message event(String name, String text)
    {
        return new Message(1, name, text.getBytes(), null);
    }
}
