/*
 * A scrollable text page with selectable choices under it, built from plain text or from an event
 * whose first field is the text and whose further fields are packed choice events. init wraps the
 * text and appends one label per choice into a single lines array. Both key handling and painting
 * index that array, with the highlighted choice at index text lines + choice. Keys move the scroll
 * position and the highlight, and select routes the choice through EventRouter. The soft keys
 * route Main Menu or step back.
 */
package com.al.VGirl3;

import com.al.framework.Screen;
import com.al.framework.util.Message;
import com.al.ui.event.UIEvent;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A title, scrollable text and, under it, a list of choices (events). Up and down move the
 * highlight over the choices, select routes the highlighted one with this screen as the form. Left
 * soft key "Menu" routes a "Main Menu" event, right soft key "Back" returns to the previous screen.
 */
public class ContentScreen extends Screen
{
    private static final int[] boxPos = {5, 30};

    private static final int[] textPos = {10, 60};

    private String text;

    // The text's lines, then a line per choice
    private String[] lines;

    /**
     * Index of the first line drawn.
     */
    private int scroll = 0;

    private Vector choices = new Vector();

    // The highlighted choice
    private int choice = 0;

    public ContentScreen(String title, String text)
    {
        super(title);
        this.text = text;
    }

    // The event's first field is the text, each further field a whole choice event
    public ContentScreen(String title, UIEvent event)
    {
        // textOf leaves the cursor after the text, so the loop reads only the choice fields and
        // stops when readBytes gives null.
        this(title, textOf(event));

        for (byte[] field; (field = event.readBytes()) != null;)
        {
            choices.addElement(Message.fromBytes(field));
        }
    }

    // The text that an event carries: its first field. The cursor is left after it
    public static String textOf(UIEvent event)
    {
        // Rewinding first makes this give the same result on an event that was already read.
        event.rewind();
        byte[] field = event.readBytes();

        return field == null ? "" : new String(field);
    }

    public ContentScreen addChoices(UIEvent[] more)
    {
        for (int i = 0; i < more.length; i++)
        {
            choices.addElement(more[i]);
        }

        return this;
    }

    protected void init()
    {
        // Wrapped 30 pixels narrower than the screen, after backslash-n escapes are turned into
        // line breaks.
        String[] textLines = GameScreen.getFont().wrapText(GameScreen.normalizeText(text), getScreenWidth() - 30);
        // Rebuilt on every init, so new text or added choices appear only after init runs again.
        lines = new String[textLines.length + choices.size()];
        System.arraycopy(textLines, 0, lines, 0, textLines.length);

        // A choice is labelled by its name, followed by its first field when it has one
        for (int i = 0; i < choices.size(); i++)
        {
            UIEvent event = (UIEvent) choices.elementAt(i);
            lines[textLines.length + i] = GameScreen.translate(event.getName())
                    + (event.getData().length > 0 ? " " + textOf(event) : "");
        }
        getController().setCommands(GameScreen.cmdMenu, GameScreen.cmdBack);
    }

    // Replaces the text and keeps the choices
    public void showContent(UIEvent event)
    {
        text = textOf(event);
        scroll = 0;
        init();
        refresh();
    }

    // Up and down scroll the text until the highlight is in view, then move the highlight
    protected void onKeyEvent(int key, long time)
    {
        // Uses the same text height as paintGame, so the page size here matches what is drawn.
        int visible = TextRenderer.getLinesPerPage(getScreenHeight() - textPos[1] - 40);
        // The highlighted line; with no choices, the last line
        int at = lines.length - 1 - (choices.isEmpty() ? 0 : choices.size() - 1 - choice);

        if (key == -1 && choice > 0)
        {
            choice--;
            // Keeps the new highlight, line at - 1, from sitting above the page.
            scroll = Math.min(scroll, at - 1);
        }
        else if (key == -1 && scroll > 0)
        {
            scroll--;
        }
        else if (key == -2 && at >= scroll + visible)
        {
            // Down scrolls first while the highlight is below the page, so long text is read
            // before the highlight moves.
            scroll++;
        }
        else if (key == -2 && choice < choices.size() - 1)
        {
            choice++;
            scroll = Math.max(scroll, at + 2 - visible);
        }
        else if (key == -5 && !choices.isEmpty())
        {
            choose();
        }
    }

    // Routes the highlighted choice; a screen that it made at once is shown
    private void choose()
    {
        UIEvent event = (UIEvent) choices.elementAt(choice);
        Screen next = getNextScreen();
        // Rewound so the router reads the event from its first field, whatever cursor position
        // label building left behind.
        event.rewind();

        // The next screen is compared with the one saved before routing, so routing that linked no
        // new screen leaves this one shown.
        if (EventRouter.handleEvent(event, this, getController()) == 1 && getNextScreen() != next)
        {
            getController().clearCommands();
            getController().setCurrentScreen(getNextScreen());
        }
    }

    protected void onCommand(int key, String label)
    {
        // Key -6 routes Main Menu; any other command steps back, and only when there is a previous
        // screen.
        if (key == -6)
        {
            if (EventRouter.handleEvent(Message.create("Main Menu"), this, getController()) == 1)
            {
                getController().clearCommands();
                getController().setCurrentScreen(getNextScreen());
            }
        }
        else if (getPreviousScreen() != null)
        {
            getController().clearCommands();
            getController().setCurrentScreen(getPreviousScreen());
        }
    }

    protected void paintGame(Graphics g)
    {
        // The same text area as onKeyEvent: 20 pixels narrower than the screen, from y 60 to 40
        // pixels above the bottom.
        int[] textSize = {getScreenWidth() - 20, getScreenHeight() - textPos[1] - 40};
        g.setColor(0x303060);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        GameScreen.getFont().setFont(GameScreen.fontIds[0]);
        TextRenderer.drawTitle(g, getName(), boxPos, new int[] {getScreenWidth() - 10, getScreenHeight() - 60}, 24);
        GameScreen.getFont().setFont(GameScreen.fontIds[1]);
        // The highlight's row on the page, equal to at - scroll in onKeyEvent; the bar is drawn
        // only when that row is on the page.
        int row = lines.length - choices.size() + choice - scroll;
        int pitch = GameScreen.getFont().getLineHeight() + TextRenderer.lineSpacing;

        if (!choices.isEmpty() && row >= 0 && row < TextRenderer.getLinesPerPage(textSize[1]))
        {
            g.setColor(0x5A94F9);
            g.fillRect(textPos[0], textPos[1] + row * pitch, textSize[0] - 10, pitch);
        }
        TextRenderer.drawLines(g, lines, scroll, textPos, textSize);
        ((GameScreen) getController()).paintHud(g);
        ((GameScreen) getController()).paintOverlay(g);
    }
}
