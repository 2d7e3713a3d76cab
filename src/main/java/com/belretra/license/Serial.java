/*
 * Holds the customer and license details of one serial, all as public strings, in a form Java
 * serialization can write and read. The constructor sets every field except serialNumber to an
 * empty string, so serialNumber stays null until assigned. toString shows only the serial number
 * and owner.
 */
package com.belretra.license;

import java.io.Serializable;
import java.util.Vector;

public class Serial implements Serializable
{ 
    public String serialNumber;
    public String  owner;
    public String  address;
    public String  phone;
    public String  company;
    public String  city;
    public String  postalCode;
    public String  country;
    public String  street;
    public String  contactPerson;
    public String  issueDate;
    public String  version;
    public String  comment;
    public String  note;

    public Serial()
    {
        new Vector();
        owner = new String();
        address = new String();
        phone = new String();
        company = new String();
        city = new String();
        postalCode = new String();
        country = new String();
        street = new String();
        contactPerson = new String();
        issueDate = new String();
        version = new String();
        comment = new String();
        note = new String();
    }

	public String toString()
	{
	    // Two spaces separate the parts; an unset serialNumber prints as "null" by string
	    // concatenation.
	    return serialNumber + "  " + owner;
	}
}
