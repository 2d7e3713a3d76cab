/*
 * Holds one bar of a room (an index, an item number, a numeric type and a bounding rectangle) and
 * converts these to XML attributes and back. writeAttributes emits the fields after the superclass
 * attributes, and parseAttributes reads the same attribute names, so a written bar parses back to
 * the same values. The item number is written under the attribute name "material".
 */
package com.belretra.eroom;

import com.belretra.xml.XMLWriter;

import esign.DoubleRectangle;

import java.io.IOException;
import java.util.Hashtable;

public class Bar extends RoomObject
{
    public int m_index;
    public String itemNumber;
    public int type;
    public DoubleRectangle barBounds = new DoubleRectangle();

    /**
     * Defaults are index -1, no item number, type 0 and a new empty rectangle.
     */
    public Bar()
    {
        this(-1, null, 0, new DoubleRectangle());
    }

    /**
     * The copy gets its own rectangle with the source's values copied into it, so later changes to
     * either bar's bounds do not reach the other.
     */
    public Bar(Bar bar)
    {
        this(bar.getIndex(), bar.getItemnumber(), bar.getType(), new DoubleRectangle());
        barBounds.copyFrom(bar.getBarBounds());
    }

    /**
     * Stores the given rectangle itself rather than a copy, so the caller and this bar share it
     * from then on.
     */
    public Bar(int index, String itemnumber, int type,
        DoubleRectangle barBounds)
    {
        super();
        this.m_index = index;
        this.itemNumber = itemnumber;
        this.type = type;
        this.barBounds = barBounds;
    }

    public int getIndex()
    {
        return m_index;
    }

    public void setIndex(int row)
    {
        this.m_index = row;
    }

    public String getItemnumber()
    {
        return itemNumber;
    }

    public void setItemnumber(String itemnumber)
    {
        this.itemNumber = itemnumber;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public DoubleRectangle getBarBounds()
    {
        return barBounds;
    }

    /**
     * Copies values into the existing rectangle instead of replacing it, so a reference taken
     * earlier from getBarBounds still shows this bar's bounds.
     */
    public void setBarBounds(DoubleRectangle bounds)
    {
        barBounds.copyFrom(bounds);
    }

    public String getXMLTagName()
    {
        return "Bar";
    }

    public void writeAttributes(XMLWriter writer) throws IOException
    {
        super.writeAttributes(writer);
        writer.writeAttribute("index", Integer.toString(m_index));
        writer.writeAttribute("material", itemNumber);
        writer.writeAttribute("type", Integer.toString(type));
        writer.writeAttribute("x", Double.toString(barBounds.x));
        writer.writeAttribute("y", Double.toString(barBounds.y));
        writer.writeAttribute("width", Double.toString(barBounds.width));
        writer.writeAttribute("height", Double.toString(barBounds.height));
    }

    /**
     * Each field changes only when its attribute is present; absent ones keep their current
     * values. Numeric text that does not parse, such as "1,5" for x, throws NumberFormatException
     * before the later fields are read. The result is whatever the superclass parse returns.
     */
    public boolean parseAttributes(Hashtable attributes)
    {
        String str;
        if ((str = (String) attributes.get("index")) != null)
        {
            m_index = Integer.valueOf(str).intValue();
        }
        if ((str = (String) attributes.get("material")) != null)
        {
            itemNumber = str;
        }
        if ((str = (String) attributes.get("type")) != null)
        {
            type = Integer.valueOf(str).intValue();
        }
        if ((str = (String) attributes.get("x")) != null)
        {
            barBounds.x = Double.valueOf(str).doubleValue();
        }
        if ((str = (String) attributes.get("y")) != null)
        {
            barBounds.y = Double.valueOf(str).doubleValue();
        }
        if ((str = (String) attributes.get("width")) != null)
        {
            barBounds.width = Double.valueOf(str).doubleValue();
        }
        if ((str = (String) attributes.get("height")) != null)
        {
            barBounds.height = Double.valueOf(str).doubleValue();
        }
        return super.parseAttributes(attributes);
    }
}
