/*
 * Lists the files of the templates folder and points both the edit action held by FileList and the
 * add room-template action back at this list.
 */
package esign;

import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.actions.AddRoomTemplateFileAction;
import com.belretra.parkettstudio.actions.EditRoomTemplateFileAction;
import com.belretra.util.AppFolders;

public final class RoomTemplateActions extends FileList {

    public RoomTemplateActions() {
        super(AppFolders.resolvePath(35, "templates"), (EditRoomTemplateFileAction)BaseAction.getInstance(EditRoomTemplateFileAction.class));
        editAction.fileList = this;
        AddRoomTemplateFileAction action = (AddRoomTemplateFileAction)BaseAction.getInstance(AddRoomTemplateFileAction.class);
        action.fileList = this;
    }
}
