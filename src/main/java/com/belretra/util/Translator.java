package com.belretra.util;

/**
* Base of the translators of installer strings (NSISTranslator); its users
* call no members of it.
*/

public class Translator {
}
