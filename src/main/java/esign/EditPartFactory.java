package esign;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Creates the parts of the palette entries: a toggle button for a tool, a separator, or a bar for a drawer.
 */
public class EditPartFactory {

	public EditPart createEditPart(ToolRegistry.ToolBarButton context, Object model) {
		ToolPaletteBase palette = (ToolPaletteBase) context.getHost();
		JComponent button = model instanceof PaletteSeparator ? new JToolBar.Separator()
				: model instanceof PaletteRoot ? (JComponent) palette.getComponent()
				: model instanceof Drawer ? new JToolBar() : new JToggleButton();
		ToolRegistry.ToolBarButton part = new ToolRegistry.ToolBarButton((Tool) model, button);
		palette.buttons.put(model, part);
		return part;
	}
}
