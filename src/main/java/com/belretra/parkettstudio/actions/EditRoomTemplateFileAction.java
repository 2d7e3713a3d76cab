/*
 * An edit-list action bound to the "EditRoomTemplateAction" key and the "templates" path resolved
 * with AppFolders.resolvePath(35, ...).
 */
package com.belretra.parkettstudio.actions;

import com.belretra.util.AppFolders;

public class EditRoomTemplateFileAction extends AbstractEditFileListAction
{
    public EditRoomTemplateFileAction()
    {
		super("EditRoomTemplateAction", AppFolders.resolvePath(35, "templates"));
    }
}
