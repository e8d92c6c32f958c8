/*
 * Lets a loader report its progress through a single getLoadingPercent call.
 */
package com.al.framework.util;

public interface Loadable
{
    int getLoadingPercent();
}
