/*
 * Room object written under the XML tag "Product"; it declares no fields of its own.
 */
package com.belretra.eroom;

/**
 * Product item
 */
public class Product extends RoomObject {

    public Product( String identifier ) {
    }

    /**
     * @see RoomObject#getXMLTagName()
     */
    public String getXMLTagName() {
        return "Product";
    }
}
