/*
 * Builds a file list over the favorites folder and sets the fileList of the edit action and the
 * add action, both fetched through BaseAction.getInstance, to this list.
 */
package esign;

import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.actions.AddFavoriteFileAction;
import com.belretra.parkettstudio.actions.EditFavoriteFileAction;
import com.belretra.util.AppFolders;

public final class FavoritesAction extends FileList {

  public FavoritesAction() {
    super(AppFolders.resolvePath(35, "favorites"),
        (EditFavoriteFileAction) BaseAction.getInstance(EditFavoriteFileAction.class));
    this.editAction.fileList = this;
    AddFavoriteFileAction addAction = (AddFavoriteFileAction) BaseAction.getInstance(AddFavoriteFileAction.class);
    addAction.fileList = this;
  }

}
