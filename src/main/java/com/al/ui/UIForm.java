/*
 * Stores the name given at construction; getName returns it, and nothing here changes it.
 */
package com.al.ui;

/**
 * The base of every screen: a named form.
 */
public class UIForm
{
    private String name;

    public UIForm(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
