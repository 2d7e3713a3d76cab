/*
 * Stores and loads BusinessPartner records in the BUILDING_PROJECT table, using connections from
 * HsqlDatabaseManager. Each write method opens its own connection and runs one statement that must
 * affect exactly one row. It then closes the connection in a finally block, and failures are
 * logged and reported as false. The two finders share executeQuery and map each row to a
 * BusinessPartner in column order. insert writes the generated key back into bp.id, which delete
 * and update then use to pick the row.
 */
package esign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BuildingProjectDao {
	/** The default logger of this class. */
	private static Logger log = Logger
			.getLogger("com.belretra.commerce.order.HSqlBuildingProjectDAO");

	/**
	 * Returns null when no connection is available or the statement throws SQLException, and
	 * otherwise the query's ResultSet. The connection is closed in every case before the method
	 * returns.
	 */
	private static ResultSet executeQuery(String query) {
		ResultSet resultSet = null;
		Connection connection = HsqlDatabaseManager.getConnection();
		if (connection == null) {
			return null;
		}

		try {
			Statement statement = connection.createStatement();
			resultSet = statement.executeQuery(query);
		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while getting BuildingProject-Array! ", e);
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
		}

		return resultSet;
	}

	/**
	 * Returns false when no connection is available or any SQL step fails. On success bp.id holds
	 * the key the database generated.
	 */
	public final boolean insert(BusinessPartner bp) {
		Connection connection = HsqlDatabaseManager.getConnection();
		if (connection == null) {
			return false;
		}

		try {
			String query = "INSERT INTO BUILDING_PROJECT VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";

			PreparedStatement sqlStatement = connection
					.prepareStatement(query);
			// The first column gets null so the database generates the key. The other placeholders
			// follow the table's column order, and a null name is stored as an empty string.
			sqlStatement.setObject(1, null);
			sqlStatement.setString(2, bp.externalId);
			sqlStatement.setString(3, (bp.name != null ? bp.name : ""));
			sqlStatement.setString(4, bp.street);
			sqlStatement.setString(5, bp.postalCode);
			sqlStatement.setString(6, bp.city);
			sqlStatement.setString(7, bp.state);
			sqlStatement.setString(8, bp.country);
			sqlStatement.setString(9, bp.memo);

			int rows = sqlStatement.executeUpdate();
			// Exactly one row must change. A count of 0, or of 2 or more, becomes an SQLException
			// so it takes the same logged, return-false path as driver errors.
			if (rows <= 0 || rows >= 2) {
				throw new SQLException(
						"Query affected more or less then 1 row! (Rows:" + rows);
			}
			// CALL IDENTITY() returns the last identity generated on this connection, so it must
			// run on the same connection before it is closed. If the insert created key 42, bp.id
			// becomes 42.
			ResultSet identity = connection.createStatement().executeQuery("CALL IDENTITY();");
			identity.next();
			bp.id = identity.getInt(1);

			if (log.isLoggable(Level.FINE)) {
				log.info("BuildingProject " + bp.id + ",\"" + bp.name + "\",\""
						+ bp.street + "\" added");
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while adding BuildingProject! ", e);
			return false;
		} finally {
			// Runs after both the success path and the return in the catch, so the connection is
			// closed either way. A close failure is only logged and does not change the result.
			try {
				connection.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
		}

		return true;
	}

	/**
	 * Only bp.id selects the row; the other fields appear only in the log message. Returns false
	 * when no row or more than one row matched.
	 */
	public final boolean delete(BusinessPartner bp) {
		Connection connection = HsqlDatabaseManager.getConnection();
		if (connection == null) {
			return false;
		}

		// The id is embedded in quotes, so id 7 gives DELETE FROM BUILDING_PROJECT WHERE
		// (BP_ID='7');
		String query = "DELETE FROM BUILDING_PROJECT WHERE (BP_ID="
				+ "'" + bp.id + "'" + ");";

		try {
			Statement sqlStatement = connection.createStatement();
			int rows = sqlStatement.executeUpdate(query);
			if (rows <= 0 || rows >= 2) {
				throw new SQLException(
						"Query affected more or less then 1 row! (Rows:" + rows);
			}

			if (log.isLoggable(Level.FINE)) {
				log.info("BuildingProject " + bp.id + ",\"" + bp.name + "\",\""
						+ bp.street + "\" deleted");
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while removing BuildingProject! ", e);
			return false;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
		}

		return true;
	}

	/**
	 * Overwrites every column except BP_ID in the row keyed by bp.id. As in insert, a null name is
	 * written as an empty string, and any count other than one row counts as failure.
	 */
	public final boolean update(BusinessPartner bp) {
		Connection connection = HsqlDatabaseManager.getConnection();
		if (connection == null) {
			return false;
		}

		try {
			// Only the WHERE key is concatenated. The eight column values are bound by indexes 1
			// to 8 in the order of the SET list.
			final String query = "UPDATE BUILDING_PROJECT SET " + "EXTERNAL_ID="
					+ "?, " 
					+ "NAME=?, "
					+ "STREET=?, "
					+ "POSTAL_CODE=?, " 
					+ "CITY=?, " 
					+ "STATE=?, " 
					+ "COUNTRY=?, "
					+ "MEMO=? "
					+ "WHERE BP_ID='" + bp.id + "';";

			PreparedStatement sqlStatement = connection
					.prepareStatement(query);

			sqlStatement.setString(1, bp.externalId);
			sqlStatement.setString(2, (bp.name != null ? bp.name : ""));
			sqlStatement.setString(3, bp.street);
			sqlStatement.setString(4, bp.postalCode);
			sqlStatement.setString(5, bp.city);
			sqlStatement.setString(6, bp.state);
			sqlStatement.setString(7, bp.country);
			sqlStatement.setString(8, bp.memo);

			int rows = sqlStatement.executeUpdate();
			if (rows <= 0 || rows >= 2) {
				throw new SQLException(
						"Query affected more or less then 1 row! (Rows:" + rows);
			}

			if (log.isLoggable(Level.FINE)) {
				log.info("BuildingProject " + bp.id + ",\"" + bp.name + "\",\""
						+ bp.street + "\" updated");
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while updateing BuildingProject! ", e);
			return false;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Error while closing connection!", e);
			}
		}

		return true;
	}

	/**
	 * Returns an untyped list holding one BusinessPartner per table row. A missing connection
	 * gives an empty list, and an SQLException keeps the rows mapped so far.
	 */
	public final ArrayList findAll() {
		ArrayList resultArray = new ArrayList();
		String query = "SELECT * FROM BUILDING_PROJECT;";
		ResultSet resultSet = executeQuery(query);
		int rows = 0;

		try {
			// The null check turns executeQuery's failure result into zero iterations. rows counts
			// the records mapped.
			for (; resultSet != null && resultSet.next(); rows++) {
				resultArray.add(new BusinessPartner(resultSet.getInt("BP_ID"),
						resultSet.getString("EXTERNAL_ID"), resultSet
								.getString("NAME"), resultSet
								.getString("STREET"), resultSet
								.getString("POSTAL_CODE"), resultSet
								.getString("CITY"), resultSet.getString("STATE"), resultSet.getString("COUNTRY"),
								resultSet.getString("MEMO")));
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while getting BuildingProject! ", e);
		}

		// With zero rows the list is replaced by a new empty one, so the caller always gets a
		// non-null list.
		if (rows == 0) {
			resultArray = new ArrayList();
		}

		return resultArray;
	}

	/**
	 * Returns the row whose BP_ID equals key, reading only the first match. Returns null when
	 * there is no connection, no matching row, or an SQLException.
	 */
	public final BusinessPartner findById(int key) {
		BusinessPartner bPartner = null;

		try {
			String query = "SELECT * FROM BUILDING_PROJECT WHERE BP_ID='" + key
					+ "';";

			ResultSet resultSet = executeQuery(query);
			// Both the null from a failed query and an empty result end here with null.
			if (resultSet == null || !resultSet.next()) {
				return null;
			}

			bPartner = new BusinessPartner(resultSet.getInt("BP_ID"),
					resultSet.getString("EXTERNAL_ID"), resultSet.getString("NAME"),
					resultSet.getString("STREET"), resultSet
							.getString("POSTAL_CODE"), resultSet
							.getString("CITY"), resultSet.getString("STATE"),
					resultSet.getString("COUNTRY"), resultSet.getString("MEMO"));

		} catch (SQLException e) {
			log.log(Level.SEVERE,
					"SQL-Error while getting BuildingProject! (SQL-Error:"
							+ e.getSQLState() + ")", e);
		}

		return bPartner;
	}

}
