package esign;

import java.util.Hashtable;

/**
 * Variables and constants by name, shared by the expressions parsed in it.
 */
public class ScriptScope extends Hashtable {
    private final VariableFactory factory;

    public ScriptScope(VariableFactory factory) {
        this.factory = factory;
    }

    public Variable getVariable(String name) {
        return (Variable) get(name);
    }

    /** Sets the value of a variable, creating it when it is new. */
    public Variable define(String name, Object value) {
        Variable v = getVariable(name);
        if (v == null)
            put(name, v = factory.createVariable(name, value));
        else
            v.setValue(value);
        return v;
    }

    public Variable addConstant(String name, Object value) {
        return define(name, value);
    }
}
