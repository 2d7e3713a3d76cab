/*
 * Declares no members of its own; all behaviour is inherited from Translator.
 */
package com.belretra.util;

public class NSISTranslator extends Translator {
}
