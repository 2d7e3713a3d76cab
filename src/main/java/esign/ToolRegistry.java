/*
 * Tool palette shown as a JToolBar. It mirrors a PaletteRoot through a tree of ToolBarButton edit
 * parts, each tied to a Swing button. setRootSource builds the part tree under a fixed root part.
 * Attaching a child part wires its button to call back into setSelectedItem. Selecting a tool
 * marks its button and notifies the registered listeners. A null selection falls back to the root
 * source's paletteStack.
 */
package esign;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class ToolRegistry extends ToolPaletteBase {
    /**
     * The tool whose button is shown as selected; it is null until setSelectedItem runs.
     */
    public PaletteTool selectedItem = null;
    private List listeners = new ArrayList();
    /**
     * The palette model on display; setSelectedItem reads its paletteStack when given null.
     */
    private PaletteRoot rootSource = null;

    public ToolRegistry() {
        ToolManager manager1;
        (manager1 = new ToolManager()).resetTool();
        manager1.setToolSet(this);
        this.editPartFactory = new EditPartFactory();
        this.setRootPart(new ToolBarButton((Tool) null, (JComponent) null));
    }

    public static int getDisplayMode() {
        // Fixed at 2, so attach always takes the icon-or-label branch.
        return 2;
    }

    public final void addListener(Listener toolListener) {
        if (this.listeners != null) {
            // Listeners are kept in registration order; adding one twice means it is notified
            // twice.
            this.listeners.add(toolListener);
        }

    }

    private void notifyListeners() {
        if (this.listeners == null) {
            return;
        }
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((Listener) this.listeners.get(i)).stateChanged();
        }

    }

    private ToolBarButton getButton(PaletteTool tool) {
        // buttons is the inherited map from palette items to their parts. A tool with no entry
        // yields null.
        return (ToolBarButton) this.buttons.get(tool);
    }

    public final void removeListener(Listener toolListener) {
        this.listeners.remove(toolListener);
    }

    public final void setSelectedItem(PaletteTool tool) {
        // Falling back to paletteStack requires a non-null root source to have been set first.
        if (tool == null) {
            tool = this.rootSource.paletteStack;
        }
        // The old button is cleared before the new one is marked. Listeners are notified even when
        // the same tool is chosen again.
        if (this.selectedItem != null) {
            this.getButton(this.selectedItem).setSelected2(false);
        }
        this.selectedItem = tool;
        if (this.selectedItem != null) {
            ToolBarButton button = this.getButton(this.selectedItem);
            button.setSelected2(true);
        }
        this.notifyListeners();
    }

    public final void setRootSource(PaletteRoot rs) {
        // Only a different root causes work. The factory builds a part for the new root, and
        // setPeer swaps it in under the root part. Passing null stores null but leaves the earlier
        // peer attached.
        if (rs != this.rootSource) {
            this.rootSource = rs;
            if (this.rootSource != null) {
                EditPart ep;
                this.rootPart
                        .setPeer(ep =
                                         this.editPartFactory.createEditPart(
                                                 this.rootPart,
                                                 this.rootSource
                                         )
                        );
            }
        }
    }

    @Override
    public final Component buildComponent(Container container) {
        JToolBar tb;
        // The toolbar is added to the container first, and then populate fills it from the part
        // tree.
        container.add(tb = new JToolBar());
        this.populate(tb);
        return tb;
    }

    @Override
    public final EditPart collectMatching(
            Position position, Collection collection,
            ItemFilter filter
    ) {
        throw new RuntimeException("not yet implemented");
    }

    /**
     * Edit part that ties one palette model to a Swing component. The root instance holds, as its
     * peer, the part built for the palette root.
     */
    public static final class ToolBarButton extends AbstractEditPart
            implements Node,
                       ActionListener {
        private EditPart peer;
        private Canvas2 host;
        public JComponent button;

        public ToolBarButton(Tool model, JComponent button) {
            this.setModel(model);
            this.button = button;
        }

        @Override
        public final EditPart getPeer() {
            return this.peer;
        }

        @Override
        public final void setPeer(EditPart peer) {
            if (this.peer != null) {
                this.removePeer(this.peer);
            }
            this.peer = peer;
            if (this.peer != null) {
                ((ToolBarButton) this.peer).button =
                        (JComponent) this.getHost().getComponent();
                this.addChild(this.peer, -1);
            }
        }

        @Override
        public final void setHost(Canvas2 canvas2) {
            this.host = canvas2;
        }

        @Override
        public final Canvas2 getHost() {
            // A part without its own host uses the host of its parent.
            return this.host != null ?
                   this.host :
                   this.getParentNode().getHost();
        }

        @Override
        public final Node getParentNode() {
            // A part with no parent returns itself, which is where the host lookup stops.
            return this.parentNode == null ?
                   this :
                   super.getParentNode();
        }

        private JComponent getComponent() {
            // A hosted part uses the host's component; otherwise it uses the component given to
            // the constructor.
            return this.host != null ?
                   (JComponent) this.host.getComponent() :
                   this.button;
        }

        public final void setSelected2(boolean flag) {
            // Components that are not buttons ignore selection.
            if (this.button instanceof AbstractButton) {
                ((AbstractButton) this.button).setSelected(flag);
            }
        }

        @Override
        public final void attach(EditPart editPart, int position) {
            JComponent jc;
            if ((
                           jc =
                                   (
                                           (ToolBarButton) editPart
                                   ).getComponent()
            ) instanceof AbstractButton) {
                AbstractButton absButton;
                (
                        absButton = (AbstractButton) jc
                ).addActionListener((ActionListener) editPart);
                PaletteTool paletteTool =
                        ((ToolBarButton) editPart).getItem();

                int displayMode = ToolRegistry.getDisplayMode();
                // In mode 2 the tool's image replaces the text; a tool with no image shows its
                // label.
                if (displayMode == 2) {
                    if (paletteTool.image != null) {
                        absButton.setIcon(
                                new ImageIcon(paletteTool.image)
                        );
                    } else {
                        absButton.setText(paletteTool.label);
                    }
                } else {
                    absButton.setText(paletteTool.label);
                }

                if (paletteTool.getDescription() != null) {
                    absButton.setToolTipText(paletteTool.getDescription());
                }

                // Clicking the button then does not move keyboard focus to it.
                absButton.setFocusable(false);
            }

            if (this.button != null) {
                this.button.add(jc, position);
            }

        }

        @Override
        public final void onInit() {
        }

        @Override
        public final void detach(EditPart editPart) {
            JComponent jc;
            if ((
                        jc = ((ToolBarButton) editPart).getComponent()
                ) instanceof AbstractButton) {
                ((AbstractButton) jc).removeActionListener(
                        (ActionListener) editPart
                );
            }

            if (this.button != null) {
                this.button.remove(jc);
            }

        }

        @Override
        public final Refreshable2 createFigure() {
            return null;
        }

        @Override
        public final java.util.List getChildren() {
            if (this.getModel() instanceof Drawer) {
                ArrayList children =
                        new ArrayList(
                                (
                                        (Drawer) this.getModel()
                                ).children
                        );
                Tool item = null;
                Iterator childrenIterator = children.iterator();
                while (childrenIterator.hasNext()) {
                    Tool tool;
                    if (!(
                            tool = (Tool) childrenIterator.next()
                    ).visible) {
                        childrenIterator.remove();
                    } else {
                        if (tool instanceof PaletteSeparator && item == null) {
                            childrenIterator.remove();
                        } else {
                            if (tool instanceof PaletteSeparator && item instanceof PaletteSeparator) {
                                childrenIterator.remove();
                            } else {
                                // item is the last entry kept so far, which is what lets leading
                                // and repeated separators be detected.
                                item = tool;
                            }
                        }
                    }
                }

                // If the last kept entry is a separator, it is dropped as well.
                if (item instanceof PaletteSeparator) {
                    children.remove(item);
                }

                return children;
            } else {
                // Models that are not drawers have no children.
                return Collections.EMPTY_LIST;
            }
        }

        private PaletteTool getItem() {
            return (PaletteTool) this.getModel();
        }

        private ToolRegistry getToolRegistry() {
            return (ToolRegistry) this.getHost();
        }

        @Override
        public final void actionPerformed(ActionEvent actionEvent) {
            this.getToolRegistry().setSelectedItem(this.getItem());
        }
    }
}
