/*
 * Builds a sample room: a wall carrying a window, a door and a niche, plus a floor region. It also
 * builds parameter groups that list the settings offered for editing. Each parameter name pairs
 * with a get/set method below. Each setter forwards to the room object, then reads back the value
 * the object holds and stores it as a string in properties under a config key. saveToConfig copies
 * every stored entry into ApplicationConfig. The frieze-width, default-border and cut-width
 * setters ignore values that convert to a negative internal length.
 */
package com.belretra.eroom;

import com.belretra.unit.UnitValue;
import com.belretra.util.ApplicationConfig;

import esign.LengthUnits;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConfigurationObject extends RoomObject
{
    /**
     * Maps config keys such as "Wall.height" to string values. The setters below fill it, and
     * saveToConfig reads it.
     */
    public Hashtable properties = new Hashtable();

    public Wall wall;
    public Window window;
    public Door door;
    public Niche niche;
    public FloorRegion floorRegion;

    /**
     * Objects are built before the wall.add calls and the parameter groups, so every accessor
     * works as soon as construction ends.
     */
    public ConfigurationObject()
    {
        // setup wall
        wall = new Wall();
        wall.movePoint(1, 15000, 0);

        // setup window
        window = new Window();

        // setup door 
        door = new Door();

        niche = new Niche();

        // setup floor
        new Floor(null, false);

        //setup frieze
        floorRegion = new FloorRegion();

        // add object to wall
        wall.add(window, 0);
        wall.add(door, 5000);
        wall.add(niche, 10000);

        ParameterGroup parameterGroup;

        // wall parameters
        parameterGroup = new ParameterGroup("ParameterGroup");
        parameterGroup.setPrefix("Wall.param.");
        parameterGroup.setControllType(1);
        parameters.add(parameterGroup);

        // Each Parameter name matches an accessor pair, for example WallHeight with getWallHeight
        // and setWallHeight, so a rename on one side should be mirrored on the other. The second
        // argument is a localized label looked up through getString.
        Parameter parameter = new Parameter("WallHeight",
            getString("Wall.param.Height"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WallDepth",
            getString("Wall.param.Depth"));
        parameterGroup.add(parameter);
        // FrontTextures and FrontColor get no localized label, unlike the size parameters above.
        parameter = new Parameter("FrontTextures");
        parameterGroup.add(parameter);
        parameter = new Parameter("FrontColor");
        parameterGroup.add(parameter);

        // door parameters
        parameterGroup = new ParameterGroup("ParameterGroup", 1);
        parameterGroup.setPrefix("Door.param.");
        parameterGroup.setControllType(1);
        parameters.add(parameterGroup);

        parameter = new Parameter("DoorWidth",
            getString("Door.param.Width"));
        parameterGroup.add(parameter);
        parameter = new Parameter("DoorHeight",
            getString("Door.param.Height"));
        parameterGroup.add(parameter);
        parameter = new Parameter("DoorTypes");
        parameterGroup.add(parameter);

        // window parameters
        parameterGroup = new ParameterGroup("ParameterGroup");
        parameterGroup.setPrefix("Window.param.");
        parameterGroup.setControllType(1);
        parameters.add(parameterGroup);

        parameter = new Parameter("WindowPositionY",
            getString("Window.param.PositionY"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WindowWidth",
            getString("Window.param.Width"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WindowHeight",
            getString("Window.param.Height"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WindowFrontNiche",
            getString("Window.param.FrontNiche"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WindowBackNiche",
            getString("Window.param.BackNiche"));
        parameterGroup.add(parameter);
        parameter = new Parameter("WindowNicheHeight",
            getString("Window.param.NicheHeight"));
        parameterGroup.add(parameter);

        // niche parameters
        parameterGroup = new ParameterGroup("ParameterGroup", 1);
        parameterGroup.setPrefix("Niche.param.");
        parameterGroup.setControllType(1);
        parameters.add(parameterGroup);

        parameter = new Parameter("NicheWidth",
            getString("Niche.param.Width"));
        parameterGroup.add(parameter);
        parameter = new Parameter("NicheFrontNiche",
            getString("Niche.param.FrontNiche"));
        parameterGroup.add(parameter);
        parameter = new Parameter("NicheBackNiche",
            getString("Niche.param.BackNiche"));
        parameterGroup.add(parameter);
        parameter = new Parameter("NicheNicheHeight",
            getString("Niche.param.NicheHeight"));
        parameterGroup.add(parameter);

        // frieze parameters
        parameterGroup = new ParameterGroup("ParameterGroup");
        // Of the five groups, only the frieze group gets a localized description.
        parameterGroup.description = getString("ConfigurationObject.param."
            + "ParameterGroup");
        parameterGroup.setPrefix("FloorRegion.param.");
        parameterGroup.setControllType(1);
        parameters.add(parameterGroup);

        parameter = new Parameter("FriezeWidth");
        parameterGroup.add(parameter);

        parameter = new Parameter("DefaultBorder");
        parameterGroup.add(parameter);
        
        parameter = new Parameter("CutWidth");
        parameterGroup.add(parameter);
    }

    public String getXMLTagName()
    {
        return "ConfigurationObject";
    }

    //
    // getters and setters

    public String getString(String str)
    {
        // Every label in the constructor goes through this lookup, keyed by the prefixed resource
        // name.
        return ApplicationConfig.getLocalizedString(str);
    }

    public void saveToConfig()
    {
        // Hashtable enumeration order is unspecified, so properties are written in no fixed order.
        // The String casts hold because every setter stores a String; anything else put into the
        // public map would throw ClassCastException here.
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            ApplicationConfig.setProperty(key, (String) properties.get(key));
        }
    }

    public UnitValue getWallHeight()
    {
        return wall.getHeight();
    }

    public void setWallHeight(UnitValue value)
    {
        wall.setHeight(value);
        // The wall's internal height is stored, not the UnitValue as entered. For example, an
        // internal height of 2500 is stored as "2500.0".
        properties.put("Wall.height", Double.toString(
            wall.getHeightInternal()));
    }

    public UnitValue getWallDepth()
    {
        return wall.getDepth();
    }

    public void setWallDepth(UnitValue value)
    {
        wall.setDepth(value);
        properties.put("Wall.depth", Double.toString(
            wall.getDepthInternal()));
    }

    public Vector getFrontTextures()
    {
        return wall.getFrontTextures();
    }

    public int getFrontTexturesChoice()
    {
        return wall.getFrontTexturesChoice();
    }

    public void setFrontTexturesChoice(int value)
    {
        wall.setFrontTexturesChoice(value);
        // Stores the wall's resulting front texture, not the chosen index. Door types below store
        // the index instead.
        properties.put("Wall.frontTexture", wall.getFrontTexture());
    }

    public Color getFrontColor()
    {
        return wall.getFrontColor();
    }

    public void setFrontColor(Color value)
    {
        wall.setFrontColor(value);
        // Reads the color back from the wall and writes it as "r,g,b". For example, red 255, green
        // 128, blue 0 gives "255,128,0"; alpha is dropped.
        Color color = wall.getFrontColor();
        String frontColor =
            color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        properties.put("Wall.frontColor", frontColor);
    }

    public UnitValue getDoorWidth()
    {
        return door.getWidth();
    }

    public void setDoorWidth(UnitValue value)
    {
        door.setWidth(value);
        // The width is read back from the door's front shape, so the stored value is what the door
        // actually applied.
        properties.put("Door.width", Double.toString(
            door.getFrontShape().width));
    }

    public UnitValue getDoorHeight()
    {
        return door.getHeight();
    }

    public void setDoorHeight(UnitValue value)
    {
        door.setHeight(value);
        properties.put("Door.height", Double.toString(
            door.getFrontShape().height));
    }

    public Vector getDoorTypes()
    {
        return door.getDoorTypes();
    }

    public int getDoorTypesChoice()
    {
        return door.getDoorTypesChoice();
    }

    public void setDoorTypesChoice(int value)
    {
        door.setDoorTypesChoice(value);
        // The index passed in is stored as given, for example 2 becomes "2".
        properties.put("Door.type", Integer.toString(value));
    }

    public UnitValue getWindowPositionY()
    {
        return window.getPositionY();
    }

    public void setWindowPositionY(UnitValue value)
    {
        window.setPositionY(value);
        // The position is saved under "Window.groundDistance" and read back from the front shape's
        // y.
        properties.put("Window.groundDistance", Double.toString(
            window.getFrontShape().y));
    }

    public UnitValue getWindowWidth()
    {
        return window.getWidth();
    }

    public void setWindowWidth(UnitValue value)
    {
        window.setWidth(value);
        properties.put("Window.width", Double.toString(
            window.getFrontShape().width));
    }

    public UnitValue getWindowHeight()
    {
        return window.getHeight();
    }

    public void setWindowHeight(UnitValue value)
    {
        window.setHeight(value);
        properties.put("Window.height", Double.toString(
            window.getFrontShape().height));
    }

    public UnitValue getWindowFrontNiche()
    {
        return window.getFrontNiche();
    }

    public void setWindowFrontNiche(UnitValue value)
    {
        window.setFrontNiche(value);
        // Across the window and niche setters, getNicheParams is read at index 1 for the front
        // niche, 0 for the back niche and 2 for the niche height.
        properties.put("Window.frontNiche", Double.toString(
            window.getNicheParams()[1]));
    }

    public UnitValue getWindowBackNiche()
    {
        return window.getBackNiche();
    }

    public void setWindowBackNiche(UnitValue value)
    {
        window.setBackNiche(value);
        properties.put("Window.backNiche", Double.toString(
            window.getNicheParams()[0]));
    }

    public UnitValue getWindowNicheHeight()
    {
        return window.getNicheHeight();
    }

    public void setWindowNicheHeight(UnitValue value)
    {
        window.setNicheHeight(value);
        properties.put("Window.nicheHeight", Double.toString(
            window.getNicheParams()[2]));
    }

    public UnitValue getNicheWidth()
    {
        return niche.getWidth();
    }

    public void setNicheWidth(UnitValue value)
    {
        niche.setWidth(value);
        properties.put("Niche.width", Double.toString(
            niche.getFrontShape().width));
    }

    public UnitValue getNicheFrontNiche()
    {
        return niche.getFrontNiche();
    }

    public void setNicheFrontNiche(UnitValue value)
    {
        niche.setFrontNiche(value);
        properties.put("Niche.frontNiche", Double.toString(
            niche.getNicheParams()[1]));
    }

    public UnitValue getNicheBackNiche()
    {
        return niche.getBackNiche();
    }

    public void setNicheBackNiche(UnitValue value)
    {
        niche.setBackNiche(value);
        properties.put("Niche.backNiche", Double.toString(
            niche.getNicheParams()[0]));
    }

    public UnitValue getNicheNicheHeight()
    {
        return niche.getNicheHeight();
    }

    public void setNicheNicheHeight(UnitValue value)
    {
        niche.setNicheHeight(value);
        properties.put("Niche.nicheHeight", Double.toString(
            niche.getNicheParams()[2]));
    }

    public UnitValue getFriezeWidth()
    {
        return floorRegion.getFriezeWidth();
    }

    public void setFriezeWidth(UnitValue value)
    {
        // The value is converted to internal units before the sign check. A negative result
        // returns without touching floorRegion or properties, so a rejected value leaves both
        // unchanged; zero is accepted.
        double friezeWidth
            = LengthUnits.getInstance().toInternal(value).doubleValue();

        // check if input units value is negative
        if (friezeWidth < 0)
        {
            return;
        }

        // Unlike the border and cut setters, this passes the UnitValue itself to floorRegion but
        // stores the converted double.
        floorRegion.setFriezeWidth(value);
        properties.put("FloorRegion.friezeWidth", Double.toString(
            friezeWidth));
    }

    /**
     * Reused by every getDefaultBorder call, so all callers share and see the same, overwritten
     * instance.
     */
    public UnitValue defaultBorderValue = new UnitValue(
        LengthUnits.getDefaultUnit());
    
    public UnitValue getDefaultBorder()
    {
        // The floor region's border is converted into defaultBorderValue, and that same object is
        // returned.
        LengthUnits.getInstance().toUnitValue(
            new BigDecimal(floorRegion.getDefaultBorder()), defaultBorderValue);
        return defaultBorderValue;
    }

    public void setDefaultBorder(UnitValue value)
    {
        double defaultBorder
            = LengthUnits.getInstance().toInternal(value).doubleValue();

        // check if input units value is negative
        if (defaultBorder < 0)
        {
            return;
        }

        floorRegion.setDefaultBorder(defaultBorder);
        properties.put("FloorRegion.defaultBorder", Double.toString(
            defaultBorder));
    }
    
    /**
     * Shared cache for getCutWidth, reused in the same way as defaultBorderValue.
     */
    public UnitValue cutWidthValue = new UnitValue(
        LengthUnits.getDefaultUnit());
    
    public UnitValue getCutWidth()
    {
        LengthUnits.getInstance().toUnitValue(
            new BigDecimal(floorRegion.getCutWidth()), cutWidthValue);
        return cutWidthValue;
    }

    public void setCutWidth(UnitValue value)
    {
        double cutWidth
            = LengthUnits.getInstance().toInternal(value).doubleValue();

        // Same rule as the other length setters: a negative internal value is ignored and zero is
        // kept.
        if (cutWidth < 0)
        {
            return;
        }

        floorRegion.setCutWidth(cutWidth);
        properties.put("FloorRegion.cutWidth", Double.toString(
            cutWidth));
    }
}
