/*
 * Base for classes that read or write an assortment DOM. attachDocument stores the Document and a
 * fresh XPathFactory in public fields for subclasses and returns the same document. findCellById
 * is a static lookup of a Cell element by its id attribute.
 */
package com.belretra.assortment.xml;

import java.util.logging.Logger;

import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base AssortmentTransformer
 */
public abstract class AssortmentTransformer {

    private static Logger log = Logger.getLogger(AssortmentTransformer.class.getName());
    public Document document;
    public XPathFactory xPathFactory;

    /**
     * Attaches a Document and creates the XPathFactory.
     * @param document the document to attach
     */
    public Document attachDocument(Document document) {
        this.document = document;
        this.xPathFactory = XPathFactory.newInstance();
        return document;
    }

    public static Element findCellById(Element rowElement, String id) {
        // getElementsByTagName matches Cell elements at any depth below the row, in document
        // order. The loop returns the first one whose id equals the argument, and null if none
        // does.
        NodeList matDims = rowElement.getElementsByTagName("Cell");
        for (int i = 0; i < matDims.getLength(); i++) {
            Element cell = (Element) matDims.item(i);
            if (cell.getAttribute("id").equals(id)) {
                return cell;
            }
        }
        return null;
    }
}
