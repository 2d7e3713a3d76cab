/*
 * Exposes a loader node as a PointSource by reading and writing its "choice" node list and
 * "whichChoice" integer through the node's field lookup. setChoices keeps the viewer panel in step
 * with the scene: when the node is live, the old choices are unregistered before the list changes
 * and the new ones are registered afterwards.
 */
package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.MFNode;
import com.sun.j3d.loaders.vrml97.impl.SFInt32;

import esign.TypedNamed;
import esign.PointSource;

public class Switch extends X3DNode implements PointSource
{
    public Switch(BaseNode node, Java3DBrowser browser)
    {
        super(node, browser);
    }

    @Override
    public final TypedNamed[] getChoices()
    {
        // Stays null rather than an empty array when the node has no choices.
        TypedNamed retval[] = null;
        checkInitialized();

        BaseNode choice[];
        if ((choice = ((MFNode) node.b("choice")).b) != null && choice.length > 0)
            retval = createNodes(choice, browser);
        return retval;
    }

    @Override
    public final int getWhichChoice()
    {
        return ((SFInt32) node.b("whichChoice")).value;
    }

    @Override
    public final void setChoices(TypedNamed inodes[])
    {
        // Liveness is read once, before any change, so unregistering and registering follow the
        // same decision.
        boolean flag = node.a().isLive();

        MFNode descendants;
        BaseNode basenodes[];
        // take the current choices out of the live scene before replacing them
        if ((basenodes = (descendants = (MFNode) node.b("choice")).b) != null && basenodes.length > 0 && flag)
            browser.viewerPanel.unregisterNodes(basenodes);
        
        // A null or empty argument clears the list; the old nodes were already unregistered above.
        if (inodes == null || inodes.length == 0) {
            descendants.clear();
            node.a("choice", 0.0d);
        } 
        else {
            basenodes = toBaseNodes(inodes);
            descendants.c(basenodes);
            if (flag)
                browser.viewerPanel.registerNodes(basenodes);
        }
    }

    @Override
    public final void setWhichChoice(int choice)
    {
        ((SFInt32) node.b("whichChoice")).setValue(choice);
    }
}
