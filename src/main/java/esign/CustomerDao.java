/*
 * Stores and reads customer rows of the CUSTOMER table through JDBC connections from
 * HsqlDatabaseManager. Each public method opens its own connection, closes it in a finally block,
 * and logs SQL errors instead of throwing them. addCustomer inserts a row and then reads back the
 * generated id; getCustomer maps a found row through read.
 */
package esign;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Data-Access-Object for Customer */
public final class CustomerDao {
    private static Logger log = Logger.getLogger("com.belretra.commerce.order.HSqlCustomerDAO");


    /**
     * Builds a Customer from the current row by column name, so the order of the SELECT columns
     * does not matter.
     */
    private static Customer read(ResultSet resultSet) throws SQLException {
        return new Customer(resultSet.getInt("CUST_ID"), resultSet.getString("FIRST_NAME"), resultSet.getString("TITLE"),
                            resultSet.getString("LAST_NAME"), resultSet.getString("MIDDLE_NAME"), resultSet.getString("STREET"),
                            resultSet.getString("CITY"), resultSet.getString("POSTAL_CODE"), resultSet.getString("STATE"),
                            resultSet.getString("COUNTRY"), resultSet.getString("PHONE"), resultSet.getString("MOBILE"),
                            resultSet.getString("EMAIL"), resultSet.getString("WEBSITE"), resultSet.getString("NOTES"),
                            resultSet.getString("FAX"));
    }


    /** Stores a new customer and sets its id. */
    public final boolean addCustomer(Customer data) {
        Connection connection = HsqlDatabaseManager.getConnection();
        // Without a connection nothing is stored and the id is left unchanged.
        if(connection==null) return false;

        try{
            PreparedStatement pInsert = connection.prepareStatement("INSERT INTO CUSTOMER VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            // A null last name is stored as an empty string; the other fields go in as they are,
            // nulls included.
            String[] values = { data.firstName, data.title, (data.lastName==null?"":data.lastName), data.middleName, data.street,
                                data.city, data.postalCode, data.state, data.country, data.phone, data.mobile, data.email,
                                data.website, data.notes, data.fax };
            // The first column, the id, is sent as null, and the id is then read back with
            // IDENTITY().
            pInsert.setObject(1,null);
            // The 15 values fill parameters 2 to 16.
            for(int i=0; i<values.length; i++) pInsert.setString(i+2,values[i]);
            pInsert.executeUpdate();
            // IDENTITY() reads the last generated id on this connection, so it must run before the
            // connection is closed.
            ResultSet resultSet = connection.createStatement().executeQuery("CALL IDENTITY();");
            resultSet.next();
            data.id = resultSet.getInt(1);
        }
        catch(SQLException e) {
            log.log(Level.SEVERE,"SQL-Error while adding Customer! ",e);
            return false;
        }
        finally {try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}}
        return true;
    }


    public final Customer getCustomer(int id) {
        Customer data = null;
        Connection connection = HsqlDatabaseManager.getConnection();
        if(connection==null) return null;
        try{
            ResultSet resultSet = connection.createStatement().executeQuery("SELECT * FROM CUSTOMER WHERE CUST_ID='"+id+"';");
            // Only the first matching row is read; with no match the result stays null.
            if(resultSet.next()) data = read(resultSet);
        }
        catch(SQLException e) {
            log.log(Level.SEVERE,"SQL-Error while getting Customer! (SQL-Error:"+e.getSQLState()+")",e);
        }
        finally {try{connection.close();}catch(SQLException ce){log.log(Level.SEVERE,"Error while closing connection!",ce);}}
        return data;
    }
}
