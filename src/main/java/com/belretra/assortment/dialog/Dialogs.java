package com.belretra.assortment.dialog;

import esign.ErrorDialogs;
import esign.MessageLog;

import java.awt.Frame;

/**
 * ErrorDialogs under the name the assortment actions use.
 */
public final class Dialogs
{
    /** Shows the messages of the log as a table between two texts. */
    public static void showMessages(Frame owner, String before, MessageLog messageLog, String after, String title, int messageType)
    {
        ErrorDialogs.showTableDialog(owner, before, messageLog, after, title, messageType);
    }
}
