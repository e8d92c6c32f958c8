/*
 * Holds one title and one text in public static final constants, shared by every reader and never
 * reassigned.
 */
package com.al.VGirl3.minigame.fight;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class MotoFightGame
{
    public static final String introTitle = "Moto Fight";

    public static final String introText = "A biker blocks the road. Hit him before he hits you.";
}
