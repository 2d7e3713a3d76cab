/*
 * An add-to-list action bound to the "AddRoomTemplateAction" key and the "templates" path resolved
 * with AppFolders.resolvePath(35, ...).
 */
package com.belretra.parkettstudio.actions;

import com.belretra.util.AppFolders;

public class AddRoomTemplateFileAction extends AbstractAddFileToListAction
{
    public AddRoomTemplateFileAction()
    {
		super("AddRoomTemplateAction", AppFolders.resolvePath(35, "templates"));
    }
}
