package com.al.VGirl3;

import com.al.framework.Screen;
import com.al.framework.util.Message;
import com.al.ui.event.UIEvent;

import javax.microedition.lcdui.Graphics;

/**
 * A title and scrollable text. Left soft key "Menu" routes a "Main Menu" event, right soft key
 * "Back" returns to the previous screen.
 */
public class ContentScreen extends Screen
{
    private static final int[] boxPos = {5, 30};

    private static final int[] textPos = {10, 60};

    private String text;

    private String[] lines;

    private int scroll = 0;

    public ContentScreen(String title, String text)
    {
        super(title);
        this.text = text;
    }

    // The text that an event carries: its data
    public static String textOf(UIEvent event)
    {
        return new String(event.getData());
    }

    protected void init()
    {
        lines = GameScreen.getFont().wrapText(GameScreen.normalizeText(text), getScreenWidth() - 30);
        getController().setCommands(GameScreen.cmdMenu, GameScreen.cmdBack);
    }

    public void showContent(UIEvent event)
    {
        text = textOf(event);
        scroll = 0;
        init();
        refresh();
    }

    protected void onKeyEvent(int key, long time)
    {
        int visible = TextRenderer.getLinesPerPage(getScreenHeight() - textPos[1] - 40);

        if (key == -1 && scroll > 0)
        {
            scroll--;
        }
        else if (key == -2 && scroll + visible < lines.length)
        {
            scroll++;
        }
    }

    protected void onCommand(int key, String label)
    {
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
        g.setColor(0x303060);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        GameScreen.getFont().setFont(GameScreen.fontIds[0]);
        TextRenderer.drawTitle(g, getName(), boxPos, new int[] {getScreenWidth() - 10, getScreenHeight() - 60}, 24);
        GameScreen.getFont().setFont(GameScreen.fontIds[1]);
        TextRenderer.drawLines(g, lines, scroll, textPos, new int[] {getScreenWidth() - 20, getScreenHeight() - textPos[1] - 40});
        ((GameScreen) getController()).paintHud(g);
        ((GameScreen) getController()).paintOverlay(g);
    }
}
