package com.belretra.util;

import java.util.Locale;

/**
* MessageResources backed by the localised strings of an ApplicationConfig.
*/

public class DefaultMessageResources extends MessageResources {
	public ApplicationConfig config;

	public DefaultMessageResources(ApplicationConfig config) {
		super(null, false);
		this.config = config;
	}

	@Override
	public String lookup(Locale locale, String key) {
		return config.getLocalizedStringM(key, true);
	}
}
