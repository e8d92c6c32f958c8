package com.al.VGirl3;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Test
    public void startShowsMainMenuPainted() throws Exception
    {
        assertTrue(Phone.screen() instanceof MainMenuScreen);
        Phone.paint();
    }
}
