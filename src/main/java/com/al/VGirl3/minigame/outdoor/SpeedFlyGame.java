/*
 * Exposes its title and text as static final fields, so reading them needs no instance.
 */
package com.al.VGirl3.minigame.outdoor;

/**
 * The intro texts of this minigame, shown by the minigame that the router starts for it.
 */
public class SpeedFlyGame
{
    public static final String introTitle = "Speed Fly";

    public static final String introText = "Glide down the mountain and land on the mark.";
}
