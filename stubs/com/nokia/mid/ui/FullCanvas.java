/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package here serves: a Canvas that uses
 * the whole screen, as the game's full-screen canvases expect.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here. Nokia's FullCanvas throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode( true );
    }
}
