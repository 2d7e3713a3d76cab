/*
 * Holds a fixed public array of six name strings.
 */
package esign;

public final class NameTable {

    public static final String[] names = new String[] {
        "albers",
        "objectflor",
        "jaso",
        "interface",
        "naturokork",
        "lopark"
    };
}
