/*
 * Four background colour actions, each passing one fixed Color to the SetBrowserColorAction
 * constructor and differing in nothing else.
 */
package com.belretra.generic_client.actions;

import java.awt.Color;

/**
 * The background colours of the 3D view, offered in the options menu.
 */
public final class BrowserColorActions
{
    public static final class WhiteAction extends SetBrowserColorAction
    {
        public WhiteAction()
        {
            super(Color.white);
        }
    }

    public static final class GreyAction extends SetBrowserColorAction
    {
        public GreyAction()
        {
            super(Color.lightGray);
        }
    }

    public static final class BlueAction extends SetBrowserColorAction
    {
        public BlueAction()
        {
            // A light blue with red 153, green 204 and blue 255.
            super(new Color(153, 204, 255));
        }
    }

    public static final class BlackAction extends SetBrowserColorAction
    {
        public BlackAction()
        {
            super(Color.black);
        }
    }
}
