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
    /**
     * Shared by every test in the JVM: start sets it once, and only restart replaces it.
     */
    static GameScreen canvas;

    /**
     * Kept so that a test can stop it and put a fresh one in its place.
     */
    static com.sun.net.httpserver.HttpServer server;

    // What the MIDlet and the server stand-in print
    static java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();

    /**
     * The null check under the lock makes only the first call start the emulator and the server;
     * later calls return the same canvas.
     */
    static synchronized GameScreen start() throws Exception
    {
        if (canvas == null)
        {
            // The real stream is kept so that printed text still reaches the console while it is
            // being copied.
            java.io.PrintStream console = System.out;
            System.setOut(new java.io.PrintStream(new java.io.OutputStream()
            {
                // Synchronized so that each byte reaches both sinks before another thread's byte
                // does, which keeps output in console order.
                public synchronized void write(int b)
                {
                    console.write(b);
                    output.write(b);
                }
            }, true));
            // Uses the fixed port 18080, so starting throws if that port is still taken.
            server = StandInServer.start(18080);
            // The 240x320 size here matches the image that paint draws into.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", "src/main/resources/VGirl3.jad",
                    "--rms", "memory", "--appclassloader", "system", "com.al.VGirl3.VGirl3MIDlet"});
            // Waits up to five seconds for a MIDlet with something on its display. The cast fails
            // if that first displayable is not a GameScreen.
            canvas = (GameScreen) waitFor(() -> MIDletBridge.getCurrentMIDlet() == null ? null : current());
        }
        return canvas;
    }

    // Starts the MIDlet again, as a new run does
    static GameScreen restart() throws Exception
    {
        // Clears the MIDlet's private canvas field before startApp and reads it back afterwards,
        // so canvas then holds whatever startApp left in that field.
        java.lang.reflect.Field started = VGirl3MIDlet.class.getDeclaredField("canvas");
        started.setAccessible(true);
        started.set(canvas.getMidlet(), null);
        canvas.getMidlet().startApp();
        canvas = (GameScreen) started.get(canvas.getMidlet());

        // Returns only once the display shows a GameScreen.
        return shown(GameScreen.class);
    }

    static Displayable current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    // Waits until the display shows a displayable of the given type
    static <T> T shown(Class<T> type) throws Exception
    {
        return type.cast(waitFor(() -> type.isInstance(current()) ? current() : null));
    }

    interface Probe
    {
        Object get() throws Exception;
    }

    // Polls until the probe gives a value that is not null or false, for at most five seconds
    static Object waitFor(Probe probe) throws Exception
    {
        // 100 polls 50 ms apart give the five seconds. An exception from the probe ends the wait
        // at once instead of being retried.
        for (int i = 0; i < 100; i++)
        {
            Object value = probe.get();

            // Treating Boolean.FALSE like null lets a probe return a plain comparison.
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
            // Calls keyPressed directly on the test thread, bypassing the emulator's event queue,
            // so each key is handled in order before press returns.
            canvas.keyPressed(key);
        }
    }

    static Screen screen()
    {
        return canvas.getCurrentScreen();
    }

    static Image paint()
    {
        // Off-screen image of the device size, so paint runs the whole drawing code without the
        // emulator's display.
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());

        return image;
    }

    static java.lang.reflect.Field find(Object owner, String name)
    {
        // Walks up from the runtime class so that fields declared in superclasses are found. A
        // name declared nowhere ends in a NullPointerException once the walk passes Object.
        for (Class<?> type = owner.getClass();; type = type.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);

                return field;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
    }

    static Object field(Object owner, String name) throws Exception
    {
        return find(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        find(owner, name).set(owner, value);
    }

    // Turns the menu ring to the right until the slot is at the front
    static MainMenuScreen turnTo(int slot) throws Exception
    {
        MainMenuScreen menu = canvas.mainMenu;

        // Repeats until the slot's state is 0, with no limit on the number of turns.
        while (((byte[]) field(menu, "slotStates"))[slot] != 0)
        {
            press(-4);
            // Each turn must finish, with moveDirection back at 0, before the next key is pressed.
            waitFor(() -> field(menu, "moveDirection").equals(0));
        }
        return menu;
    }

    // A screen event as the server sends it: the text is its first field
    static Message event(String name, String text)
    {
        // Encodes the text with the platform default charset and packs it as the only field.
        return new Message(1, name, Message.pack(new byte[][] {text.getBytes()}), null);
    }

    // Moves the highlight of the shown screen to the choice with the label, and selects it
    static void choose(String label) throws Exception
    {
        Screen shown = screen();
        String[] lines = (String[]) field(shown, "lines");
        int target = java.util.Arrays.asList(lines).lastIndexOf(label) - lines.length + ((java.util.Vector<?>) field(shown, "choices")).size();

        // Makes at most 50 presses: -2 moves toward a larger choice index, -1 toward a smaller
        // one.
        for (int i = 0; target >= 0 && i < 50 && !field(shown, "choice").equals(target); i++)
        {
            press((Integer) field(shown, "choice") < target ? -2 : -1);
        }

        // Reached when the label is missing or the highlight never got there.
        if (!field(shown, "choice").equals(target))
        {
            throw new AssertionError("no choice " + label);
        }
        press(-5);
    }
}
