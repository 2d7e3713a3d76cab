/*
 * An add-to-list action bound to the "AddFavoriteAction" key and the "favorites" path resolved
 * with AppFolders.resolvePath(35, ...).
 */
package com.belretra.parkettstudio.actions;

import com.belretra.util.AppFolders;

public class AddFavoriteFileAction extends AbstractAddFileToListAction
{
    public AddFavoriteFileAction()
    {
		super("AddFavoriteAction", AppFolders.resolvePath(35, "favorites"));
    }
}
