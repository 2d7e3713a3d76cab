/*
 * Builds a scrollable Swing panel of editors for the parameters of a RoomObject, or shows a
 * Command's own UI while a command is set. setTarget(RoomObject) copies the expanded state of
 * collapsible groups back into their ParameterGroups, calls processRemoval on the old editors and
 * rebuilds everything through createGroup. createGroup walks the Parameter list recursively:
 * groups become nested panels, and other parameters get an Editor chosen from the return type of
 * the target's reflective get<name> method. New editors collect in pendingEditors and then move
 * into editors, which update() refreshes, guarded by the updating flag against re-entry.
 */
package com.belretra.eroom;

import com.belretra.eroom.command.Command;
import com.belretra.eroom.editor.ArrayListEditor;
import com.belretra.eroom.editor.BooleanEditor;
import com.belretra.eroom.editor.ColorEditor;
import com.belretra.eroom.editor.DoubleEditor;
import com.belretra.eroom.editor.Editor;
import com.belretra.eroom.editor.KeyValueEditor;
import com.belretra.eroom.editor.StringArrayEditor;
import com.belretra.eroom.editor.StringEditor;
import com.belretra.eroom.editor.UnitValueEditor;
import com.belretra.eroom.editor.VoidEditor;
import com.belretra.eroom.representation.PropertiesRepresentation;
import com.belretra.unit.UnitValue;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import esign.CollapsibleGroupPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A component that shows the properties of the selected room object,
 * allows editing of these properties.
 */
public class PropertiesPanel extends JScrollPane {
    /**
     * While non-null, setTarget(RoomObject) only records the target and returns without
     * rebuilding, because editorPanel holds this command's UI.
     */
    public Command currentCommand;
    public RoomObject target;
    public PropertiesRepresentation representation;
    public JPanel editorPanel;
    /**
     * Added to editorPanel whenever there is no target, so the panel is never empty.
     */
    public JLabel nothingLabel = new JLabel(ApplicationConfig.getLocalizedString("PropertiesPanel.nothing"));

    /**
     * Editors of the current build; each one gets processRemoval before the array is replaced on
     * the next setTarget(RoomObject).
     */
    public Editor[] editors;
    /**
     * Filled by createGroup during one build and emptied once its contents are copied into
     * editors.
     */
    public Vector pendingEditors = new Vector();
    /**
     * Maps each top-level CollapsibleGroupPanel to its ParameterGroup, so the user's
     * expand/collapse choice can be written back before the panels are discarded.
     */
    public Hashtable groupPanels = new Hashtable();
    /**
     * True while editors are being updated; update() returns at once in that state, so an editor
     * whose update triggers update() does not recurse.
     */
    private boolean updating = false;

    public PropertiesPanel() {
        this(false, true);
    }

    public PropertiesPanel(boolean isDoubleBuffered, boolean vertical) {
        super();

        editorPanel = new JPanel();
        
        // editorPanel sits at NORTH of a BorderLayout so it keeps its preferred height instead of
        // being stretched to fill the viewport.
        JPanel areaPanel = new JPanel(new BorderLayout());
        areaPanel.add(editorPanel, BorderLayout.NORTH);
        this.setViewportView(areaPanel);

        // Scrolling moves one text line vertically and one widest character horizontally.
        FontMetrics fm = getFontMetrics(getFont());
        JScrollBar vsb = getVerticalScrollBar();
        vsb.setUnitIncrement(fm.getHeight());

        JScrollBar hsb = getHorizontalScrollBar();
        hsb.setUnitIncrement(fm.getMaxAdvance());
        // A non-GridBag layout makes createGroup add top-level components directly, one under the
        // other.
        editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));

        editorPanel.add(nothingLabel);
    }

    /**
    * Gets the representation.
    * @return com.belretra.eroom.representation.PropertiesRepresentation
    */
    public PropertiesRepresentation getRepresentation() {
        // Created lazily on first use.
        if (representation == null) {
            representation = new PropertiesRepresentation(this);
        }

        return representation;
    }

    public void setTarget(Command command) {
        // If no command was active, setTarget(null) saves group states and disposes the editors;
        // the old target is then restored so it survives while the command is shown.
        if (target != null) {
            RoomObject oldTarget = target;
            setTarget((RoomObject) null);
            target = oldTarget;
        }

        currentCommand = command;
        editorPanel.removeAll();
        // A null command means leaving command mode, so the editors for the remembered target are
        // rebuilt.
        if (currentCommand != null) {
            editorPanel.add(currentCommand.getUI());
        } else {
            setTarget(target);
        }
        // Children changed, so the layout is redone and the panel repainted.
        invalidate();
        validate();
        repaint();
    }

    
    /**
     * Rebuild all Panels and their components according to target
     * @param object the target, or null.
     */
    public void setTarget(RoomObject object) {
		// The target is stored even in command mode, so setTarget(Command) with null can rebuild
		// it later.
		target = object;

		if( currentCommand != null ) return;
		
        getRepresentation().setTarget(target);

        // Save expanded state of groups back to their parameters

        Enumeration groupsKeys = groupPanels.keys();

        // Only top-level groups are registered, so only those states are saved; the next build
        // reads them back through isExpanded.
        while (groupsKeys.hasMoreElements()) {
            CollapsibleGroupPanel panel = (CollapsibleGroupPanel) groupsKeys.nextElement();
            ParameterGroup parameter = (ParameterGroup) groupPanels.get(panel);
            parameter.setExpanded(panel.expanded);
        }

        // Cleared before the rebuild, which registers the new group panels.
        groupPanels.clear();
        editorPanel.removeAll();

		if (editors != null) {
			for (int i = 0; i < editors.length; i++) {
				editors[i].processRemoval();
			}
		}
		editors = null;
		if (target != null) {
			RoomObject tmp = target;
			// For a MultiSelection the getter lookup and enabled flags come from the first
			// selected object, while the parameter list and the editors use the selection itself.
			if (target instanceof MultiSelection) {
				tmp = ((MultiSelection) target).first();
			}
		
			List paramList = target.getParameters();

            createGroup(tmp, editorPanel, paramList);
            
			// The editors created by this build become the live set; pendingEditors is emptied for
			// the next build.
			editors = (Editor[]) Utilities.toArray(pendingEditors, Editor.class);
			pendingEditors.removeAllElements();
		} else {
			editorPanel.add(nothingLabel);
		}
		invalidate();
		validate();
		repaint();
	}

    /**
     * Ceate a Panel for the parameterlist and add it to container
     * @return the size of the newly created group
     */
    public Dimension createGroup(RoomObject object, Container container, List parameters) {

        // x and y are the grid column and row for the next parameter, maxY is the row at which a
        // new column starts, and indent is the left inset in pixels.
        int x = 0, y = 0, maxY = 0, indent = 0;
        Dimension groupSize = new Dimension();
        Vector componentList = new Vector();

		// Bitmask tested against each parameter's controlType; for example flags 5 and controlType
		// 2 give 5 & 2 = 0, so that editor is disabled, and a controlType of 0 always gives 0.
		int enabledFlags = object.getEnabled();
        
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = (Parameter) parameters.get(i);
            JLabel[] ul = new JLabel[1];
            boolean isGroup = false;
            
            // Create GridBagConstraints for label and component
            GridBagConstraints constraints = new GridBagConstraints();
            // Each parameter gets its own constraints object, because the stored constraints are
            // rewritten later during row compaction.
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets.left  = indent;
            constraints.insets.right = 5;
            constraints.gridheight = 1;
            constraints.gridwidth  = 1;

            Component representation;
            
            if (parameter instanceof ParameterGroup) {
                
                ParameterGroup grp = (ParameterGroup) parameter;
                CollapsibleGroupPanel groupPanel = null;
                JPanel panel;
                
                // Only groups placed directly in editorPanel become collapsible and are
                // remembered; deeper groups get a plain panel with a titled etched border.
                if (container == (Container) editorPanel) {
                    groupPanel = new CollapsibleGroupPanel(new GridBagLayout(), getString(parameter));
                    panel = groupPanel;
                    
                    // remember pairs of panels and groups. We have to refresh the expanded property in the
                    // setTarget() method, to make it "stick" between panel regenerations
                    groupPanels.put(groupPanel, parameter);
                } else {
                    // create a plain JPanel
                    panel = new JPanel(new GridBagLayout());
                    panel.setBorder(new TitledBorder(new EtchedBorder(), getString(parameter)));
                }

                // The recursion returns the number of rows the subgroup used; the group covers
                // those rows plus one, so a 3-row subgroup gets gridheight 4 and y advances by 4
                // in total with the y++ below.
                Dimension retSize = createGroup(object, panel, grp.getParameters());

                constraints.gridheight = retSize.height + 1;
                constraints.gridwidth = 2;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                y += retSize.height;
                isGroup = true;
                representation = panel;

                if (groupPanel != null) {
                    // Restores the state saved from the previous panel in setTarget.
                    groupPanel.setExpanded(grp.isExpanded());
                }
            } else {
            	Method method = null;
                
                try {
                    // The getter must be public and take no arguments; a lookup failure is only
                    // logged and method stays null.
                    method = object.getClass().getMethod("get" + parameter.name, (Class[]) null);
                } catch(Exception e) {
                   Log.d(e);
                }

				Editor editor = createEditor(parameter, method, ul);
				pendingEditors.addElement(editor);
				// Keeps the editor's first update from running update() on all editors.
				updating = true;
				editor.update();
				updating = false;
				representation = editor.getComponent();
				// Disabled when enabledFlags and controlType share no bit.
				int controllflag = (enabledFlags & parameter.controlType);
				if (controllflag == 0) {
					editor.setEnabled(false);
				}

                // A labelled editor puts its label in column x and itself in x+1; without a label
                // the editor spans both columns.
                if (ul[0] != null) {
                    container.add(ul[0], constraints);
                    constraints.gridx = x + 1;
                } else {
                    constraints.gridwidth = 2;
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                }
                
                constraints.fill = GridBagConstraints.HORIZONTAL;
            }
            
            // groupSize.height tracks the largest row count seen, which the caller uses as this
            // group's height.
            y++;
            if (groupSize.height < y) {
               groupSize.height = y;
            }

            // layout hints: 1 new column, 2 exclusive row, 4 fill column, 8 exclusive element
            if (parameter.layoutHint == 1) {
                // Hint 1 (see Parameter.setLayoutHint): parameters after this one start two grid
                // columns to the right at row maxY, indented 6 pixels; a non-group element also
                // gets a 4 pixel top inset.
                if (!isGroup) {
                    constraints.insets.top = 4;
                }
                indent = 6;
                x += 2;
                y = maxY;
            } else if (parameter.layoutHint == 2) {
                // Hint 2: gridwidth 0 (REMAINDER) makes the element end its row, and the following
                // parameters start on the next free row, which also becomes maxY.
                constraints.gridwidth = 0;
                y = ++maxY;
            } else if (parameter.layoutHint == 4) {
                // Hint 4: gridheight 0 (REMAINDER) fills to the last row, which the compaction
                // below treats as spanning to groupSize.height - 1; the next parameter starts a
                // new column.
                constraints.gridheight = 0;
                constraints.fill = GridBagConstraints.BOTH;
                indent = 6;
                x += 2;
                y = maxY;
            } else if (parameter.layoutHint == 8) {
                // Hint 8: this element replaces everything in the container and the loop stops, so
                // later parameters are not shown and the layout is no longer GridBag, which skips
                // the compaction.
                container.removeAll();
                container.setLayout(new BorderLayout());
                container.add(representation, BorderLayout.CENTER);
                break;
            }
            
            if (!(container.getLayout() instanceof GridBagLayout)) {
                // Use BoxLayout or BorderLayout for the groups
                container.add(representation);
            } else {
                // Save the component & constraints to build the GridBagLayout after computing
                // the number of lines in the group panel
                componentList.addElement(new Object[]{representation, constraints});
            }
        }
        
        // Rows whose set of covering constraints matches the previous row merge into one grid row.
        // Example: group G at rows 0-3 in one column, P0 and P1 at rows 0 and 1 in the next: the
        // row sets {G,P0}, {G,P1}, {G}, {G} get indexes 0, 1, 2, 2, so G ends with gridy 0 and
        // gridheight 3.
        if (container.getLayout() instanceof GridBagLayout) {
            // Put one component in each GridBagLayout position
            // 1st, compute column sizes
            Vector[] columns = new Vector[groupSize.height];
            int[] groupIndex = new int[groupSize.height];
            
            // Records each constraint in every row it covers, indexed by row.
            for (int i = 0; i < componentList.size(); i++) {
                Object[] obj = (Object[]) componentList.elementAt(i);
                GridBagConstraints cstr = (GridBagConstraints) obj[1];
                int beg, end;
                beg = end = cstr.gridy;

                if (cstr.gridheight > 1) {
                    end = cstr.gridy + cstr.gridheight - 1;
                } else if (cstr.gridheight == 0) {
                    end = groupSize.height - 1;
                }

                // Add cstr to all columns specified by cstr.gridy & cstr.gridheight
                for (int j = beg; j <= end; j++) {
                    if (columns[j] == null) {
                        columns[j] = new Vector();
                    }
                    columns[j].addElement(cstr);
                }
            }

            // Compare columns
            int group = 0;
            // Starting from columns[0] gives row 0 index 0.
            Vector lastColumn = columns.length > 0 ? columns[0] : null;
            for (int i = 0; i < columns.length; i++) {
                if (!containsSameElements(columns[i], lastColumn)) {
                    group++;
                }
                groupIndex[i] = group;
                lastColumn = columns[i];
            }

            // Replace original group gridy with sequential values
            for (int i = 0; i < componentList.size(); i++) {
                Object[] obj = (Object[]) componentList.elementAt(i);
                Component comp = (Component) obj[0];
                GridBagConstraints cstr = (GridBagConstraints) obj[1];
                // j is the original row, mapped through groupIndex to the compacted row.
                int j = cstr.gridy;
                cstr.gridy = groupIndex[j];

                // Fix the gridheight of components spanning several rows
                if (cstr.gridheight > 1) {
                    // A spanning height becomes the distance between the compacted first and last
                    // rows, plus one.
                    cstr.gridheight = groupIndex[j + cstr.gridheight - 1] + 1 - cstr.gridy;
                }

                // Components enter the GridBagLayout only now, with their compacted constraints.
                container.add(comp, cstr);
            }
        }

        // Only the height is set; the width stays 0.
        return groupSize;
    }

	/**
	 * Returns whether both vectors have the same size and every element
	 * of the first one is contained in the second one.
	 */
	public static boolean containsSameElements(Vector columnOne,
			Vector columnTwo) {
		// Order does not matter, and duplicates are not counted, since only size and containment
		// are compared.
		if (columnOne.size() != columnTwo.size()) {
			return false;
		}
		Enumeration enumeration = columnOne.elements();
		while (enumeration.hasMoreElements()) {
			if (!columnTwo.contains(enumeration.nextElement())) {
				return false;
			}
		}
		return true;
	}

	public void update() {
		// Skips nested calls made while editors are already updating.
		if (updating)
			return;

		updating = true;

		if (editors != null) {
			for (int i = 0; i < editors.length; i++) {
				editors[i].update();
			}
		}
		updating = false;
	}

	public Editor createEditor(Parameter parameter, Method method,
			JLabel[] labelContainer) {
		// The editor class is chosen by the getter's exact return type; labelContainer[0] receives
		// a label with the localized name, set back to null for editors that show their own text
		// (void, boolean, read-only String); an unmatched type returns null.
		Editor representation = null;
		Class resultClass = method.getReturnType();
		labelContainer[0] = new JLabel(getString(parameter));
		
		if (resultClass == void.class) {
			representation = new VoidEditor(target, parameter, method, getString(parameter));
			labelContainer[0] = null;
		} else if (resultClass == UnitValue.class) {
			representation = new UnitValueEditor(target, parameter, method);
		} else if (resultClass == double.class) {
			representation = new DoubleEditor(target, parameter, method);
		} else if (resultClass == boolean.class) {
			representation = new BooleanEditor(target, parameter, method, getString(parameter));
			labelContainer[0] = null;
		} else if (resultClass == String.class) {
			StringEditor se;
			representation = se = new StringEditor(target, parameter, method);
			if (se.isReadOnly()) {
				labelContainer[0] = null;
			}
		} else if (resultClass == String[].class) {
			representation = new StringArrayEditor(target, parameter, method);
		} else if (resultClass == Vector.class) {
			representation = new KeyValueEditor(target, parameter, method);
		} else if (resultClass == ArrayList.class) {
			representation = new ArrayListEditor(target, parameter, method);
		} else if (resultClass == Color.class) {
			representation = new ColorEditor(target, parameter, method);
		}

		return representation;
	}

   /** returns the localized name */
   public static String getString(Parameter parameter) {
      // A description is used as is; otherwise prefix + name is looked up as a localization key,
      // for example prefix "Wall." and name "Height" give the key "Wall.Height".
      String rv;
      String name = parameter.name;
      if (parameter.description != null) {
         rv = parameter.description;
      } else {
         String kp;
         if ((kp = parameter.getPrefix()) != null) {
            kp += name;
         } else {
            kp = name;
         }
         rv = ApplicationConfig.getLocalizedString(kp);
      }
      return rv;
   }
}
