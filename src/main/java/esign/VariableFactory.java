package esign;

/**
 * Creates the variables of a {@link ScriptScope}.
 */
public class VariableFactory {
    public Variable createVariable(String name, Object value) {
        return new Variable(name, value);
    }
}
