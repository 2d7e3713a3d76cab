/*
 * Limits a Hashtable to String keys and PostfixCommand values by casting in put and get, so other
 * types throw ClassCastException.
 */
package esign;

import java.util.Hashtable;

public final class StringKeyedTable extends Hashtable {
	public final Object put2(java.lang.String arg1, PostfixCommand arg2) {
		return super.put(arg1,arg2);
	}

	public final Object put(Object arg1, Object arg2) {
		return put2((java.lang.String)arg1,(esign.PostfixCommand)arg2);
	}

	public final PostfixCommand get2(java.lang.String arg1) {
		return (esign.PostfixCommand)super.get(arg1);
	}

	public final Object get(Object arg1) {
		return get2((java.lang.String)arg1);
	}
}
