package esign;

import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.AbstractUndoableAction;

/**
 * An action which selects a given workspace and saves the previous workspace.
 */
public final class SelectWorkspaceAction extends AbstractUndoableAction {

    /**
     * The client whose workspace is changed.
     */
    public ParkettstudioClient client;

    /**
     * The workspace to select.
     */
    public String workspaceName;

    /**
     * The previously active workspace.
     */
    public String previousWorkspace;

    public SelectWorkspaceAction(final ParkettstudioClient client,
            final String workspaceName) {
        this.client = client;
        this.workspaceName = workspaceName;
    }

    @Override
    public final String getDescription() {
        return getString("SelectWorkspaceAction.undoDescription");
    }

    @Override
    public final Object undo() throws Exception {
        client.setState(previousWorkspace);
        setUndone(true);
        return null;
    }

    @Override
    public final Object execute(final boolean first) throws Exception {
        if (!isUndone()) {
            previousWorkspace = client.getMode();
        }
        client.setState(workspaceName);
        super.execute(first);
        setUndone(false);
        return null;
    }
}
