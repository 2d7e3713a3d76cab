package esign;

import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.actions.AddRoomTemplateFileAction;
import com.belretra.parkettstudio.actions.EditRoomTemplateFileAction;
import com.belretra.util.AppFolders;

public final class RoomTemplateActions extends FileFolderList {

    public RoomTemplateActions() {
        super(AppFolders.resolvePath(35, "templates"), (EditRoomTemplateFileAction)BaseAction.getAction(EditRoomTemplateFileAction.class));
        fileAction.owner = this;
        AddRoomTemplateFileAction action = (AddRoomTemplateFileAction)BaseAction.getAction(AddRoomTemplateFileAction.class);
        action.owner = this;
    }
}
