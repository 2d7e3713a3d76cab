/*
 * Holds the names of five parser node types in fixed order.
 */
package esign;

/* node type names */
public interface NodeNameConstants {
	static final String[] jjtNodeName = {
		"Start",
		"void",
		"FunNode",
		"VarNode",
		"Constant",
	};
};
