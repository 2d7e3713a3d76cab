/*
 * Reads and writes rows of the SALES_REPRESENTATIVE table over JDBC, taking a fresh connection
 * from HsqlDatabaseManager in each method and closing it in a finally block. The add, delete and
 * update methods return false when no connection is available or any SQLException occurs, after
 * logging it. They also return false unless the statement changed exactly one row. Reads go
 * through the shared executeQuery helper and turn each row into a SalesRepresentative built from
 * its SR_ID, TITLE, FIRST_NAME, LAST_NAME and MEMO columns.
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

/** Data-Access-Object for SalesRepresentative */
public final class SalesRepresentativeDao {
    private static Logger log = Logger.getLogger("com.belretra.commerce.order.HSqlSalesRepresentativeDAO");


    /**
     * Returns null when no connection is available or when the query throws; the SQLException is
     * logged, not rethrown, so callers must check for null.
     */
    private static ResultSet executeQuery(String query) {
        Statement statement = null;
        ResultSet resultSet = null;
        Connection connection = HsqlDatabaseManager.getConnection();
        if(connection==null) return null;
        try{
            statement = connection.createStatement();
            resultSet = statement.executeQuery(query);
        }
        catch(SQLException e) {
            log.log(Level.SEVERE,"SQL-Error while getting SalesRepresentative-Array! ",e);
        }
        finally{
            try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}
        }

        return resultSet;
    }


    /**
     * On success the generated key is written back into data.id, so the same object can later be
     * passed to deleteRepresentative or updateRepresentative.
     */
    public final boolean addRepresentative(SalesRepresentative data) {
        final int MAX_UPDATENUMBER = 1;
        int affectedRows;
        PreparedStatement pInsert;

        Connection connection = HsqlDatabaseManager.getConnection();
        if(connection==null) return false;

        try{
            pInsert = connection.prepareStatement("INSERT INTO SALES_REPRESENTATIVE VALUES (?, ?, ?, ?, ?);");
            // The first column gets null so the database assigns the key itself; CALL IDENTITY()
            // below reads that key back.
            pInsert.setObject      (1,null);
            pInsert.setString      (2,data.title);
            pInsert.setString      (3,data.firstName);
            // A null last name is stored as an empty string, while null title, first name or memo
            // are passed through as SQL nulls.
            pInsert.setString      (4,(data.lastName==null?"":data.lastName));
            pInsert.setString      (5,data.memo);
            affectedRows = pInsert.executeUpdate();

            // Accepts only affectedRows == 1: for example 0 fails the first test and 2 fails 2 <
            // 2, and both reach the thrown SQLException, which the catch below turns into a false
            // return.
            if(affectedRows>0 && affectedRows<(MAX_UPDATENUMBER+1)) {
                ResultSet identity = connection.createStatement().executeQuery("CALL IDENTITY();");
                // Moves to the single row of the IDENTITY() result before reading its first
                // column.
                identity.next(); data.id = identity.getInt(1);
                if(log.isLoggable(Level.FINE)) log.info("SalesRepresentative \""+data.firstName+"\",\""+data.lastName+"\" added");
            }
            else throw new SQLException("Query affected more or less then "+MAX_UPDATENUMBER+" row! (Rows:"+affectedRows);
        }
        catch(SQLException e) {
             log.log(Level.SEVERE,"SQL-Error while adding SalesRepresentative! ",e);
            return false;
        }
        finally {if(connection!=null) try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}}
        return true;
    }


    /**
     * Matches the row only by data.id, which is inserted into the SQL text; the name fields are
     * used only in the log message.
     */
    public final boolean deleteRepresentative(SalesRepresentative data) {
        final int MAX_UPDATENUMBER = 1;
        int affectedRows;
        Statement statement = null;

        Connection connection = HsqlDatabaseManager.getConnection();
        if(connection==null) return false;
        String query = "DELETE FROM SALES_REPRESENTATIVE WHERE (SR_ID='"+data.id+"');";

        try{
            statement = connection.createStatement();
            affectedRows=statement.executeUpdate(query);
            // The same exactly-one-row rule as in addRepresentative: deleting an id that has no
            // row returns false.
            if(affectedRows>0 && affectedRows<(MAX_UPDATENUMBER+1)) {
                if(log.isLoggable(Level.FINE)) log.info("SalesRepresentative "+data.id+",\""+data.firstName+"\",\""+data.lastName+"\" deleted");
            }
            else throw new SQLException("Query affected more or less then "+MAX_UPDATENUMBER+" row! (Rows:"+affectedRows);
        }
        catch(SQLException e) {
             log.log(Level.SEVERE,"SQL-Error while removing SalesRepresentative! ",e);
            return false;
        }
        finally {if(connection!=null) try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}}
        return true;
    }


    /**
     * Overwrites the title, names and memo of the row whose SR_ID equals data.id; the id itself is
     * never changed.
     */
    public final boolean updateRepresentative(SalesRepresentative data) {
        final int MAX_UPDATENUMBER = 1;
        int affectedRows;
        PreparedStatement pUpdate;

        Connection connection = HsqlDatabaseManager.getConnection();
        if(connection==null) return false;

        try{
            pUpdate = connection.prepareStatement("UPDATE SALES_REPRESENTATIVE SET"+
                " TITLE=?, FIRST_NAME=?, LAST_NAME=?, MEMO=? WHERE SR_ID='"+data.id+"';");
            pUpdate.setString      (1,data.title);
            pUpdate.setString      (2,data.firstName);
            // Null last names are stored as empty strings, the same as on insert.
            pUpdate.setString      (3,(data.lastName==null?"":data.lastName));
            pUpdate.setString      (4,data.memo);
            affectedRows=pUpdate.executeUpdate();

            if(affectedRows>0 && affectedRows<(MAX_UPDATENUMBER+1)) {
                if(log.isLoggable(Level.FINE)) log.info("SalesRepresentative "+data.id+",\""+data.firstName+"\",\""+data.lastName+"\" updated");
            }
            else throw new SQLException("Query affected more or less then "+MAX_UPDATENUMBER+" row! (Rows:"+affectedRows);
        }
        catch(SQLException e) {
             log.log(Level.SEVERE,"SQL-Error while updateing SalesRepresentative! ",e);
            return false;
        }
        finally {if(connection!=null) try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}}
        return true;
    }


    /** @return an ArrayList of all saved SalesRepresentatives */
    public final ArrayList listRepresentatives() {
        // Rows are kept in the order the database returns them, since the query has no ORDER BY.
        ResultSet resultSet;
        ArrayList sortedArrayList = new ArrayList();
        int counter = 0;

        String query="SELECT * FROM SALES_REPRESENTATIVE;";
        resultSet = executeQuery(query);

        try{
            // A null result set from executeQuery ends the loop at once, so a missing connection
            // or failed query yields an empty list rather than an exception.
            while(resultSet!=null && resultSet.next()) {
                sortedArrayList.add(new SalesRepresentative(resultSet.getInt("SR_ID"),
                                                            resultSet.getString("TITLE"),
                                                            resultSet.getString("FIRST_NAME"),
                                                            resultSet.getString("LAST_NAME"),
                                                            resultSet.getString("MEMO")
                                                            ));
                counter++;
            }
        }
        catch(SQLException e) {
             // If reading fails partway, the rows already added are still returned.
             log.log(Level.SEVERE,"SQL-Error while getting SalesRepresentative-Vector! ",e);
        }

        // When no row was read, a new empty list is returned.
        if(counter==0) return new ArrayList();
        else return sortedArrayList;
    }


    /**
     * Returns the first row whose SR_ID equals id, or null when there is no such row, no
     * connection, or an SQL error.
     */
    public final SalesRepresentative findRepresentative(int id) {
        SalesRepresentative data = null;
        ResultSet resultSet;
        String query;

        try{
            query = "SELECT * FROM SALES_REPRESENTATIVE WHERE SR_ID='"+id+"';";
            resultSet = executeQuery(query);

            if(resultSet!=null && resultSet.next()) data = new SalesRepresentative(resultSet.getInt("SR_ID"),
                                                                resultSet.getString("TITLE"),
                                                                resultSet.getString("FIRST_NAME"),
                                                                resultSet.getString("LAST_NAME"),
                                                                resultSet.getString("MEMO")
                                                                );
        }
        catch(SQLException e) {
             log.log(Level.SEVERE,"SQL-Error while getting BuildingProject! (SQL-Error:"+e.getSQLState()+")",e);
        }
        return data;
    }
}
