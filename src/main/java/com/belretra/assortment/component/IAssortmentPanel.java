/*
 * Contract for a panel that loads its layout from an XML element, shows an Assortment in one or
 * more tables, and exposes those tables, its message resources and its editing state.
 */
package com.belretra.assortment.component;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.model.Assortment;
import com.belretra.util.MessageResources;
import com.belretra.xml.Element;

import java.util.List;

/**
 * Interface of an assortment panel.
 */
public interface IAssortmentPanel extends AssortmentConstants {

    void load(List list, Element element, String label);

    boolean isAutoResize();

    boolean isInteractive();

    MessageResources getMessages();

    void cancelEditing();

    void display(Assortment assortment);

    AbstractAssortmentTable[] getTables();

    AbstractAssortmentTable getTable(String id);
}
