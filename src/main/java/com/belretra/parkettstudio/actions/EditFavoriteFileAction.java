/*
 * An edit-list action bound to the "EditFavoriteAction" key and the "favorites" path resolved with
 * AppFolders.resolvePath(35, ...).
 */
package com.belretra.parkettstudio.actions;

import com.belretra.util.AppFolders;

public class EditFavoriteFileAction extends AbstractEditFileListAction
{
    public EditFavoriteFileAction()
    {
		super("EditFavoriteAction", AppFolders.resolvePath(35, "favorites"));
    }
}
