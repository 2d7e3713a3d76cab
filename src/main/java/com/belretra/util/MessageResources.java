package com.belretra.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

public abstract class MessageResources {
	public Locale defaultLocale = Locale.getDefault();
	public HashMap formatCache = new HashMap();
	public boolean returnNull = false;
	

	public MessageResources(String resources, boolean returnNull) {
		this.returnNull = returnNull;
	}

	/**
	 * Gibt den text zu einer Message Node Id zureck, oder null falls nicht vorhanden
	 */
	public final String getMessageOrNull(String key) {
		if (returnNull) return getMessage(key);
		returnNull = true;
		String rc = getMessage(key);
		returnNull = false;
		return rc;
	}

	/**
	 * Gibt den text zu einer Message Node Id zureck
	 */
	public final String getMessage(String key) {
		return lookup(null, key);
	}

	/**
	 * Gibt den text zu einer Message Node Id mit internen Parameter {} zureck
	 */
	public final String getMessage(String key, Object param1) {
		return formatOne(null, key, param1);
	}

	/**
	 * Gibt den text zu einer Message Node Id mit internen Parameter {} zureck
	 */
	public final String getMessage(String key, Object param1, Object param2) {
		return formatTwo(null, key, param1, param2);
	}

	public abstract String lookup(Locale locale, String key);
	
	public final String formatMessage(Locale locale, String key, Object args[]) {
		MessageFormat format = null;
		
		if (locale == null) locale = defaultLocale;
		String cacheKey = null;
		synchronized (formatCache) {
			cacheKey = cacheKey(locale, key);
			format = (MessageFormat)formatCache.get(cacheKey);
			if (format == null) {
				String resourceKey = lookup(locale, key);
				if (resourceKey == null) {
					// kein Eintrag: null oder ???-Platzhalter
					if (returnNull) return null;
					return "???" + cacheKey + "???";
				}
				format = new MessageFormat(escape(resourceKey) );
				formatCache.put(cacheKey, format);
			}
		}
		return format.format(args);
	}

	public final String formatOne(Locale locale, String key, Object param1) {
		Object[] args = new Object[1];
		args[0] = param1;
		return formatMessage(locale, key, args);
	}

	public final String formatTwo(Locale locale, String key, Object param1,
			Object param2) {
		Object[] args = new Object[2];
		args[0] = param1;
		args[1] = param2;

		return formatMessage(locale, key, args);
	}

	public static String escape(String message) {
		// looks like MessageFormat recognize quoted strings -- we need to
		// escape single quoted text explicitly
		if (message == null || message.indexOf('\'') < 0)
			return message;
		int len = message.length();
		StringBuffer sb = new StringBuffer(len);
		char ch;
		for(int i = 0; i < len; ++i){
			ch = message.charAt(i);
			if (ch == '\'')
				sb.append('\'');
			sb.append(ch);
		}
		return sb.toString();		
	}

	/**
	 * Returns the Locale as a string via Locale.toString(). A null locale
	 * returns the string "".
	 * 
	 * @param locale
	 *            The Locale to convert/return as a string.
	 * @return The Locale as a string, "" for null.
	 */
	public static String localeToString(Locale locale) {
		return (locale == null) ? "" : locale.toString();
	}

	public final String cacheKey(Locale locale, String key) {
		return localeToString(locale) + "." + key;
	}

}// MessageResources
