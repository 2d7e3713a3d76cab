/*
 * Builds a prepared statement, with its parameters bound, on the caller's connection.
 */
package esign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface StatementBinder {
	PreparedStatement bindStatement(Connection con)	throws SQLException;
}
