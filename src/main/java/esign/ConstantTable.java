package esign;

import java.util.Hashtable;

/**
 * Table of named constants of an evaluation context.
 */
public class ConstantTable extends Hashtable {
}
