package esign;

/**
 * A named variable of a {@link ScriptScope}.
 */
public class Variable {
    public final String name;
    public Object value;

    public Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
