package esign;

import java.util.Hashtable;

/**
 * Table of named operators of an evaluation context.
 */
public class OperatorTable extends Hashtable {
}
