package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.PropertiesPanel;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.representation.Representation;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoManager;
import com.belretra.util.Utilities;

import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Abstract baseclass of all commands.
 */
public abstract class Command {

	/**
	 * The commandpanel
	 */
	public CommandPanel commandPanel;

	/**
	 * Boolean indicating whether or not this command requires a target when invoked.
	 */
	public boolean requiresTarget = false;
    
	/**
	 * Set if the command stops once the mouse is released.
	 */
    public boolean stopOnRelease = false;

	/**
	 * Reference to the component used for execution of the command.
	 */
	public JComponent component;

	/**
	 * Description of the command.
	 */
	public String description;
	
	/**
	 * The RoomObject implementation class
	 */
	public Class objectClass;
	
	/**
	 * The representation implementation classes if not the default
	 */
	public Class[] representationClasses;
	
	/**
	 * The constructor argument if required
	 */
	public Object constructorArgument = null;
	
	/**
	 * Checks that the given classes are RoomObject and Representation subclasses and stores them.
	 */
	public Command(String description, Class objectClass, Class[] representationClasses) {
		if (objectClass != null && !Utilities.isSubclassOf(RoomObject.class, objectClass))
			throw new RuntimeException(objectClass + " is no subclass of RoomObject");
		if (representationClasses != null) {
			for (int i=0; i<representationClasses.length; i++) {
				if (!Utilities.isSubclassOf(Representation.class, representationClasses[i]))
					throw new RuntimeException(representationClasses[i] + " is no subclass of Representation");
			}
		}
		this.description = description;
		this.objectClass = objectClass;
		this.representationClasses = representationClasses;
	}

	/**
	 * Returns the description of this command.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the commandpanel.
	 */
	public void setCommandPanel(CommandPanel commandPanel) {
		this.commandPanel = commandPanel;
	}
	
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Saves a reference of the component used for the execution of the command.
	 * @param jcomponent The component representing this command.
	 */
	public void setComponent(JComponent jcomponent) {
		component = jcomponent;
	}

	/**
	 * Attaches the properties panel to the command.
	 * @param attach <code>true</code> if the panel will be changed to
	 * assume this command as its target.
	 */
	public final void updatePropertiesTarget(boolean attach) {
		PropertiesPanel props = commandPanel.getRoom().getPropertiesPanel();
		if (props != null) {
			if (attach) {
				props.setTarget(this);
			} else {
				props.setTarget((Command) null);
			}
		}
	}
	
	/**
	 * Returns the extra user interface components
	 */
	public JComponent getUI() {
		return null;
	}
	
	/**
	 * Informs the command that an moveEvent has occured
	 */
	public void moveEvent(MouseEvent e, double x, double y, RoomObject target) {
	}
	
	/**
	 * Informs the command that an dragEvent has occured
	 */
	public void dragEvent(MouseEvent e, double x, double y) {
	}
	
	/**
	 * Informs the command that a press event has occured
	 * @param e mouse event
	 * @param x mouse x position
	 * @param y mouse y position
	 * @param doubleClick set if this was a double click press
	 * @param target target Room object
	 */
	public void pressEvent(MouseEvent e, double x, double y, boolean doubleClick, RoomObject target) {
	}
	
	/**
	 * Informs the command that an releaseEvent has occured
	 */
	public void releaseEvent() {
        if (stopOnRelease) stop();
	}
	
    /**
	 * Informs the command of a click event on the selected room
	 * @param doubleClick set if this was a double click press
	 */
    public void clickEvent(boolean doubleClick) {
        
    }
    
    public boolean needTarget() {
        return requiresTarget;
    }
    
	/**
	 * If required, use the stored RoomObject class and constructor argument
	 * to construct a RoomObject for the Command to work with.
	 */
	public RoomObject constructObject() {
		RoomObject object = null;
		try {
			if (constructorArgument != null) {
				Constructor constructor = objectClass.getConstructor(new Class[] { constructorArgument.getClass() });
				object = (RoomObject) constructor.newInstance(new Object[] { constructorArgument });
			} else {
				object = (RoomObject) objectClass.newInstance();
			}
			if (representationClasses != null) {
				Class[] args = new Class[] { object.getClass() };
				Object[] values = new Object[] { object };
				
				for (int i=0; i<representationClasses.length; i++) {
					Constructor constructor = representationClasses[i].getConstructor(args);
					Representation representation = (Representation) constructor.newInstance(values);
					object.addRepresentation(representation);
				}
			} else {
				// no representations created yet, ask factory to create them
				RepresentationFactory.getInstance().createRepresentations(object);
			}
		} catch (Exception e) {
			Log.d(e);
		}
		return object;
	}

	public void start() {
		commandPanel.getRoom().setCommand(this);
        stopOnRelease = false;
		UndoManager.getInstance().setEnabled(false);
		setUndoEnabled(false);
	}

	public void stop() {
		setUndoEnabled(true);
		commandPanel.stop();
		commandPanel.getRoom().setCommand(null);
	}
    
    public void stopAfterRelease() {
        stopOnRelease = true;
    }
	
	public static void setUndoEnabled(boolean enabled) {
		UndoManager.getInstance().setEnabled(enabled);
	}
	
	public static String getString(String key) {
		return ApplicationConfig.getLocalizedString(key);
	}
	
	public static ImageIcon loadIcon(String key) {
		return new ImageIcon(ApplicationConfig.instance.getResource(key));
	}
}
