package com.belretra.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Class for load localized resources from java properties.
 * It will also resolve references between resources.
 */
public class LocaleProperties extends Properties
{
	/**
	 * The Locale for which this property set was loaded.
	 */
	public Locale locale;

	/**
	 * Load string properties.
	 * <UL>
	 *    <LI>Load the basename</LI>
	 *    <LI>Then, each if found: 
	 *       <UL>
	 *          <LI>Load basename_xx.<br>
	 *          <LI>Load basename_xx_YY.<br>
	 *          <LI>Load basename_xx_YY_ZZ.<br>
	 *       </UL>
	 *    </LI>
	 * </UL>
	 * Localized properties will be ignored if not found!
	 * <P>
	 * If a key is missing, getProperty returns null as value. 
	 * @param basename Basename is the 'directory path'.<br>
	 *                 ie. /com/belretra/source/client/Globals
	 * @param locale The locale
	 */
	public LocaleProperties( String basename, Locale locale )
    {
		super();
		try 
		{
			InputStream stream;

			// first load the keys from default locale.
			stream = Utilities.getResourceAsStream(basename + ".properties");
			// Each later load overwrites earlier keys, so the most specific file wins. If the base
			// file fails to load, the localized files and the ENCODING step are all skipped.
			load(stream);
			stream.close();
			
			// If needed, load language specific strings.
			// This is the "_xx" section.
			try
			{
			   stream = Utilities.getResourceAsStream(basename + "_" + locale.getLanguage() + ".properties" );
			   load(stream);
			   stream.close();
			}
			catch(Exception ignored) {}
	
			// If needed, load country specific strings.
			// This is the "_xx_YY" section.
			try
			{
			   stream = Utilities.getResourceAsStream(basename + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties");
			   load(stream);
			   stream.close();
			}
			catch(Exception ignored) {}
			
			// If needed, load variant specific strings.
			// This is the "_xx_YY_ZZ" section.
			try
			{
			   // With an empty country or variant the name becomes e.g. Globals_de__.properties,
			   // which is normally absent and so skipped.
			   stream = Utilities.getResourceAsStream(basename + "_" + locale.getLanguage() + "_" + locale.getCountry()
			   		+ "_" + locale.getVariant() + ".properties");
			   load(stream);
			   stream.close();
			}
			catch(Exception ignored) {}

			// determine ENCODING
			String encoding = getProperty("ENCODING");
			// Properties.load reads ISO-8859-1, so turning the values back into bytes and decoding
			// them with the ENCODING charset recovers text such as UTF-8. An unknown charset name
			// throws UnsupportedEncodingException, which is caught below and leaves the keys
			// partly converted.
			if (encoding != null)
			{
				// re-decode encoding
				Enumeration list = keys();
				while (list.hasMoreElements())
				{
					Object key = list.nextElement();
					String name = (String)get(key);
					put(key, new String(name.getBytes("ISO-8859-1"), encoding));
				}
			}
		}
		catch (java.io.IOException e)
		{
			System.out.println("LocaleProperties " + basename + " konnten nicht geladen werden\n" + e.toString());
		}
		this.locale = locale;
    }

	/**
	 * This helper will return the value of a key as String.
	 * @param key The key for which the value should be returned.
	 * @return Value of the key as string, or null.
	 */
	public final String getString( String key ) 
	{
	   return getProperty(key);
	}
	
	public synchronized void load(InputStream s) throws IOException 
	{
		// References are resolved after every load. A resolved key keeps its value even if a later
		// file changes the target, while unresolved ones stay "$name$" and are retried.
		super.load(s);
		resolveReferences();
	}
	
	/**
	 * Resolve string references.<br>
	 * <UL>
	   *    <LI>A value that begins with "$" and ends with "$" is interpreted as a reference.</LI>
	   *    <LI>The name between the "$" is taken as a link to a different translation.</LI>
	   *    <LI>References that cannot be resolved are left unchanged.</LI>
	 * </UL>
	 * Example: Assumed, you want to re-use strings. 
	 * So you can store thats:<br>
	 * menu.file=File<br>
	 * filemenu.browse=$menu.file$<br>
	 * filemenu.new=$menu.file$<br>
	 * filemenu.open=$menu.file$<br>
	 * filemenu.save=$menu.file$<br>
	 * 
	 * And so on. In this example, the "File" string can be found and changed
	 * at one location. This will change the complete menu structure,
	 * because all menu topics links to this one.
	 * 
	 * In this case, the hash table will store the "File" string four times,
	 * but you are only have to install the "File" string in one location
	 * and one translation.
	 */
	@SuppressWarnings("unchecked")
	public final void resolveReferences()
	{
		new Hashtable<String, String>(); 
		Enumeration propertyKeys = keys();
		while (propertyKeys.hasMoreElements()) 
		{
			String propertyKey = (String)propertyKeys.nextElement();
			// Only one pass is made, so chained references (a=$b$, b=$c$) may leave a as "$c$",
			// depending on hash order. A lone "$" is not a reference; "$$" refers to the empty
			// key.
			String propertyValue = (String)get(propertyKey);
			
			// is the property a reference name?
			if (propertyValue != null && propertyValue.length() >= 2 * "$".length()
					&& propertyValue.startsWith("$") && propertyValue.endsWith("$")) 
			{
				// Get reference name
				String reference = propertyValue.substring("$".length(), propertyValue.length() - "$".length());
				// replace string from definition
				String resolvedValue = (String)get(reference);
				// if string was found, then simply replace
				if (resolvedValue != null)
				{
					Log.info("key '" + propertyKey + "': replacing '" + propertyValue + "' with '" + resolvedValue + "'");
					put(propertyKey, resolvedValue);
				}
			}
		}
	}
}
