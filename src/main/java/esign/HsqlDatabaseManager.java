/*
 * Starts an HSQLDB database, either as a local server or in file mode, and hands out JDBC
 * connections to it. When any expected table is missing, it creates the schema from an install
 * script. It also exposes a fixed set of DAO instances. startDatabase fills the static connection
 * properties and mode that openConnection reads, so it must run before any connection is
 * requested; until then openConnection returns null. Startup then checks the tables with
 * listTables and hasAllTables, and if needed runs readScript and runInstallScript, finally reading
 * the version row for the log.
 */
package esign;

import com.belretra.util.AppFolders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hsqldb.Server;

public final class HsqlDatabaseManager extends DaoFactory
{
    /**
     * Liste aller verfügbaren Tabellen.
     */
    public static final String[] TABLE_NAMES = new String[]
    { "QUOTE", "CUSTOMER", "SALES_REPRESENTATIVE", "BUILDING_PROJECT", "QUOTE_LINE", "QUOTE_SECTION" };

    /**
     * Logging-Device.
     */
    private static Logger log = Logger.getLogger("com.belretra.commerce.order.HSqlDAOFactory");

    /**
     * Verbindungs-Properties auf die Datenbank (für alle Verbindungen gleich).
     */
    private static Properties connectionProperties;

    /**
     * Datenbank-Modus (Server (1) oder Stand-Alone (2)).
     */
    private static int databaseMode;

    /**
     * Wahr, wenn Datenbank gestartet.
     */
    public static boolean running = false;

    /**
     * Inkrementelle Verbindungszählung seit DB-Start.
     */
    public static int connectionCount = 0;

    /**
     * Allgemeine DAOs.
     */
    public QuoteDao dataAccess;
    /**
     * These three stores are created once per manager, and the getters below return these same
     * instances.
     */
    private CustomerDao quoteStore = new CustomerDao();
    private SalesRepresentativeDao customerStore = new SalesRepresentativeDao();
    private BuildingProjectDao projectStore = new BuildingProjectDao();

    /**
     * Default-Konstruktor.
     */
    public HsqlDatabaseManager()
    {
        // Field initializers run before this body, so the three stores are already non-null when
        // the QuoteDao receives them; the QuoteDao and the getters therefore share the same
        // objects.
        this.dataAccess = new QuoteDao(customerStore, quoteStore, projectStore);
    }

    /**
     * Startet die HSQL-Datenbank.
     * 
     * Fehlen Tabellen, wird das Install-Script sql/QuoteDB-Install.sql ausgeführt.
     * 
     * @param dbMode - Art der Verbindung (Serverbetrieb oder Standalone-Zugriff).
     * @return - true wenn Datenbank gestartet.
     */
    public boolean startDatabase(final int dbMode)
    {
        // The properties are rebuilt on every start and are shared by every later connection,
        // whichever mode is chosen.
        connectionProperties = new Properties();
        connectionProperties.setProperty("user", "sa");
        connectionProperties.setProperty("password", "");
        // Mode 1 starts an in-process server, mode 2 only records the mode, and any other value
        // leaves running false so the method returns false without touching the tables.
        if (dbMode == 1)
            try
            {
                log.log(Level.INFO, "Starting up database (server) ...");
                databaseMode = dbMode;
                final Server server = new Server();
                server.setAddress("localhost");
                server.setDatabaseName(0, "quotedb");
                server.setDatabasePath(0, AppFolders.resolvePath(35, "database/quotedb"));
                server.setSilent(true);
                server.setLogWriter(null);
                server.start();

                // running is set only after server.start() returns; an exception there returns
                // false and leaves the flag unchanged.
                running = true;
            } catch (final Exception e)
            {
                log.log(Level.SEVERE, "Database-server could not be startet ...", e);
                return false;
            }
        else if (dbMode == 2)
        {
            log.log(Level.INFO, "Starting up database (standalone) ...");
            databaseMode = dbMode;

            running = true;
        }
        else
        {
            log.log(Level.SEVERE, "HSQL-database can't be startet! Invalid database-mode: (" + dbMode + ")");
            running = false;
        }
        if (running)
            if (!hasAllTables()) // Datenbank-Tabellen sind noch nicht vorhanden
            {
                // The path is relative, so it resolves against the process working directory.
                final boolean installed = runInstallScript(new File("sql/QuoteDB-Install.sql"));
                if (!installed)
                {
                    log.log(Level.SEVERE, "Database could not be created completely!");
                    return false;
                }
                log.log(Level.INFO, "Database tables have been created! Version: "
                        + readDatabaseProperty("VERSION_NUMBER"));
            }
        return running;
    }

    /**
     * Fährt die Datenbank herunter.
     */
    public static void shutdownDatabase()
    {
        // The count is logged before getConnection increments it, so the shutdown connection is
        // not included.
        log.log(Level.INFO, "Shutting down database ... (" + connectionCount + " connections)");
        final Connection connection = getConnection();
        if (connection != null)
        {
            try
            {
                final Statement statement = connection.createStatement();
                statement.executeQuery("SHUTDOWN");
            } catch (final SQLException e)
            {
                e.printStackTrace();
            }
        }
        // The flag is cleared even when no connection could be opened or SHUTDOWN failed, so later
        // openConnection calls return null.
        running = false;
    }

    /**
     * Gibt eine Connection zu der Datenbank zurueck. Jede Verbindung ist autocommit!
     * 
     * @return ConnectionObject, das die Verbindung repräsentiert.
     */
    public static Connection getConnection()
    {
        return openConnection(true);
    }

    /**
     * Gibt eine Connection zu der Datenbank zurueck.
     * 
     * @param autoCommit - Autocommit an-/ausschalten.
     * @return ConnectionObject, das die Verbindung repräsentiert.
     */
    public static Connection openConnection(final boolean autoCommit)
    {
        // The counter grows on every call, including calls that then return null because the
        // database is not running.
        connectionCount++;
        if (!running)
        {
            log.log(Level.SEVERE, "Connection cannot be established! Database does not seem to be running!");
            return null;
        }
        Connection connection = null;
        try
        {
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (final Exception e)
        {
            log.log(Level.SEVERE, "HSQL-Driver could not be loaded! ", e);
            return null;
        }
        try
        {
            // The URL is chosen from the static mode written by startDatabase: mode 1 uses the
            // server alias and mode 2 uses the file path.
            if (databaseMode == 1) // Server-Verbindung;
                connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/quotedb", connectionProperties);
            else if (databaseMode == 2)
                try
                {
                    // Any exception here is only printed, so connection stays null and the method
                    // returns null.
                    connection = DriverManager.getConnection("jdbc:hsqldb:file:"
                            + AppFolders.resolvePath(35, "database/") + "quotedb",
                            connectionProperties);
                } catch (final Exception e)
                {
                    e.printStackTrace();
                }
            else
                return null;
            // Auto-commit is applied only to a real connection; getConnection always asks for
            // true.
            if (connection != null)
                connection.setAutoCommit(autoCommit);
            return connection;
        } catch (final SQLException e)
        {
            log.log(Level.SEVERE, "HSQL-Connection could not be established! ", e);
            return null;
        }
    }

    /**
     * Führt das benutzte Install-Skript aus.
     * 
     * @param scriptFile - sql-script als File-Object.
     * @return true wenn die Tabellen angelegt wurden.
     */
    private boolean runInstallScript(final File scriptFile)
    {
        if (!scriptFile.exists())
        {
            log.log(Level.SEVERE, "Database installation-script could not be found! (" + scriptFile.getPath() + ")");
            return false;
        }
        final String sql = readScript(scriptFile);
        boolean installed = false;
        Statement statement = null;
        // Auto-commit is off so that the script runs and commits as one unit at
        // connection.commit().
        final Connection connection = openConnection(false);
        if (connection != null)
        {
            log.log(Level.INFO, "Creating database ...");
            // readScript returns null on a read error and "" for an empty file; both cases stop
            // the install here.
            if (sql == null || sql.equalsIgnoreCase(""))
            {
                log.log(Level.SEVERE, "Database tables could not be created, due to an empty sql-statement!");
                return false;
            }
            try
            {
                statement = connection.createStatement();
                // The whole script text is passed as a single executeUpdate call, not split into
                // separate statements.
                statement.executeUpdate(sql);
                connection.commit();
                connection.close();
                installed = true;
            } catch (final SQLException e)
            {
                log.log(Level.SEVERE, "SQL-Error!", e);
            }
        }
        // The result is true only if the execute, commit and close all succeeded; an SQLException
        // is logged and leaves it false.
        return installed;
    }

    /**
     * Liest das Script aus der File aus.
     * 
     * @param sqlFile - Install-File.
     * @return Inhalt des Scripts oder null bei Lesefehler.
     */
    private static String readScript(final File sqlFile)
    {
        // Every line is appended with a trailing newline, so lines "A" and "B" give "A\nB\n".
        String sql = "";
        BufferedReader reader = null;
        String buffer;

        try
        {
            reader = new BufferedReader(new FileReader(sqlFile)); // Script-File wird geöffnet.
            while ((buffer = reader.readLine()) != null)
                sql += buffer + "\n";
        } catch (final FileNotFoundException e)
        {
            log.log(Level.SEVERE, "SQL-FILE \"" + sqlFile + "\" could not be found!", e);
            return null;
        } catch (final IOException e)
        {
            log.log(Level.SEVERE, "Read-Access-Error (\"" + sqlFile + "\")!", e);
            return null;
        }
        return sql;
    }

    /**
     * Liefert alle Tabellennamen.
     * 
     * @return Tabellennamen.
     */
    private static ArrayList listTables()
    {
        final Connection con = HsqlDatabaseManager.getConnection();

        final ArrayList tableNameList = new ArrayList();
        // Without a connection the list is empty, so hasAllTables reports missing tables and an
        // install is attempted.
        if (con == null)
            return tableNameList;
        try
        {
            final String[] types =
            { "TABLE" };
            // Only plain tables are requested; all catalog, schema and name filters are null, so
            // no filter is applied.
            final ResultSet tables = con.getMetaData().getTables(null, null, null, types);

            while (tables.next())
            {
                // Column 3 of the JDBC getTables result is TABLE_NAME.
                final String table_name = tables.getString(3);
                tableNameList.add(table_name);
            }
        } catch (final SQLException e)
        {
            e.printStackTrace();
        }
        return tableNameList;
    }

    /**
     * Überpruefung, ob alle Tabellen vorhanden sind.
     * 
     * @return true wenn alle benoetigten Tabellen vorhanden sind.
     */
    private boolean hasAllTables()
    {
        // contains compares exact strings, so each entry in TABLE_NAMES must match the spelling
        // that the metadata reports.
        final ArrayList tables = listTables();
        for (int i = 0; i < TABLE_NAMES.length; i++)
            if (!tables.contains(TABLE_NAMES[i]))
            {
                log.warning("table \"" + TABLE_NAMES[i] + "\" not found!");
                // The check stops at the first missing name, so only that one table is logged.
                return false;
            }
        return true;
    }

    /**
     * Ermöglicht den Zugriff auf die einzelnen Datenbankeinträge.
     * 
     * @param key - PropertyKey.
     * @return PropertyWert.
     */
    private static String readDatabaseProperty(final String key)
    {
        // Reads the key as a column name. The loop walks every row, so the value from the last row
        // wins; if an SQLException occurs, the result stays null and the error is dropped.
        final Connection connection = getConnection();
        String value = null;
        Statement statement;
        try
        {
            statement = connection.createStatement();
            final ResultSet resultSet = statement.executeQuery("SELECT * FROM DATABASE_PROPERTIES");
            while (resultSet.next())
                value = resultSet.getString(key);
        } catch (final SQLException e)
        {}
        return value;
    }

    /**
     * Returns the shared CustomerDao instance that the constructor also passed into the QuoteDao.
     */
    @Override
    public CustomerDao getQuoteStore()
    {
        return quoteStore;
    }

    @Override
    public BuildingProjectDao getProjectStore()
    {
        return projectStore;
    }

    @Override
    public QuoteDao getDataAccess()
    {
        return dataAccess;
    }

    @Override
    public SalesRepresentativeDao getCustomerStore()
    {
        return customerStore;
    }
}
