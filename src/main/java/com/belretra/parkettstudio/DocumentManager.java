package com.belretra.parkettstudio;

import com.belretra.parkettstudio.ui.EditGalleryAction;

import esign.InteriorManager;
import esign.Product2;
import esign.UndoHistory;

/**
 * The room document of the client: whether it has changes, saving it and
 * committing its edits.
 */
public class DocumentManager
{
    public ParkettstudioClient client;
    /** the edits of the room; saved = committed since the last change */
    public UndoHistory document;

    public DocumentManager(ParkettstudioClient client)
    {
        this.client = client;
        document = client.clientDisplay;
    }

    public boolean hasChanges()
    {
        return client.getUndoManager().isModified();
    }

    public boolean save()
    {
        client.save();
        return !hasChanges();
    }

    /**
     * Saves the edited interiors and makes the chosen one the gallery's interior.
     */
    public void replaceInterior(Product2 interior, InteriorManager manager)
    {
        EditGalleryAction.saveInterior(manager);
        client.gallery.setDocument(interior);
    }

    public void commitChanges()
    {
        document.commit();
    }
}
