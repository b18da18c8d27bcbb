/*
 * Holds database settings and opens JDBC connections from them. Each getConnection overload first
 * loads the driver class chosen by dbtype. It then connects with either the stored URL, user and
 * password or the ones passed in; when dbtype is odbc, only the URL is used. The transaction
 * overloads also set auto-commit and isolation, and close the connection if either step fails.
 * getDataModule hands out one shared instance, so setter changes reach every caller that uses it.
 */
import com.borland.dx.dataset.DataModule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DataModule for database connection
 */
public class NcsDm implements DataModule {
   /**
    * Created on the first getDataModule call and returned by every later call.
    */
   private static NcsDm myDM;
   /**
    * These defaults serve the overloads that take no URL; the setters replace them on this
    * instance.
    */
   private String dbtype = "oracle";
   private String dburl = "jdbc:oracle:thin:@db.example:1521:orcl";
   private String dbusr = "ncs";
   private String dbpas = "<DB_PASSWORD>";

   /**
     *  Constructor
     */
   public NcsDm() {
        // loadDriver already ignores a missing driver class, so this catch reports only other
        // exceptions from initialisation.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
   }
   private void jbInit() throws Exception {
        loadDriver();
   }
   /**
     *  get a NcsDm instance
     *  @return myDM return a NcsDm instance
     */
   public static NcsDm getDataModule(){
        if (myDM == null) {
            myDM = new NcsDm();
        }
        return myDM;
   }
   /**
     *  Load Driver by database type
     */
   private void loadDriver() {
        // An unrecognised dbtype loads nothing, and a missing class is ignored. Connecting then
        // depends on whatever drivers DriverManager already has registered.
        try {
            if(dbtype.equalsIgnoreCase("oracle")) {
                Class.forName("oracle.jdbc.driver.OracleDriver");
            }
            else if(dbtype.equalsIgnoreCase("mssql")) {
                Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
            }
            else if(dbtype.equalsIgnoreCase("odbc")) {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            }
        }
        catch( ClassNotFoundException e) {
        }
   }
   /**
     *  Get database Connection
     *  @return connection return database Connection
     */
   public Connection getConnection() throws Exception {

        Connection connection = null;

        // The driver is loaded again on every call, so a type changed through setDBType takes
        // effect on the next connection.
        loadDriver();
        try {
            if(dbtype.equalsIgnoreCase("odbc")) {
                connection =  DriverManager.getConnection(dburl);
            }
            else {
                connection =  DriverManager.getConnection(dburl,dbusr,dbpas);
            }
        }
        catch(SQLException e) {
            throw e;
        }
        return connection;
   }
   /**
     *  Get database Connection
     *  @return connection return database Connection
     */
   public Connection getConnection(String jdbcUrl,String username,String password) throws Exception {

        Connection connection = null;

        // Uses the caller's URL and credentials, but dbtype still decides whether the credentials
        // are passed.
        loadDriver();
        try {
            if(dbtype.equalsIgnoreCase("odbc")) {
                connection =  DriverManager.getConnection(jdbcUrl);
            }
            else {
                connection =  DriverManager.getConnection(jdbcUrl,username,password);
            }
        }
        catch(SQLException e) {
            throw e;
        }
        return connection;
   }
   /**
     *  Get database Connection
     *  @return connection return database Connection
     */
   public Connection getConnection(boolean autocommit, int transactionIsolation) throws Exception {

        Connection connection = null;

        loadDriver();
        try {
            if(dbtype.equalsIgnoreCase("odbc")) {
                connection =  DriverManager.getConnection(dburl);
            }
            else {
                connection =  DriverManager.getConnection(dburl,dbusr,dbpas);
            }
            // If either setting throws, the opened connection is closed before the SQLException is
            // rethrown, so the caller never gets a partly configured connection.
            connection.setAutoCommit(autocommit);
            connection.setTransactionIsolation(transactionIsolation);
        }
        catch(SQLException e) {
            System.out.println(e.getMessage());
            if(connection != null) connection.close();
            throw e;
        }
        return connection;
   }
   /**
     *  Get database Connection
     *  @return connection return database Connection
     */
   public Connection getConnection(String jdbcUrl,String username,String password, boolean autocommit, int transactionIsolation) throws Exception {

        Connection connection = null;

        // Combines the caller's URL and credentials with the same auto-commit, isolation and
        // close-on-failure handling.
        loadDriver();
        try {
            if(dbtype.equalsIgnoreCase("odbc")) {
                connection =  DriverManager.getConnection(jdbcUrl);
            }
            else {
                connection =  DriverManager.getConnection(jdbcUrl,username,password);
            }
            connection.setAutoCommit(autocommit);
            connection.setTransactionIsolation(transactionIsolation);
        }
        catch(SQLException e) {
            System.out.println(e.getMessage());
            if(connection != null) connection.close();
            throw e;
        }
        return connection;
   }
   /**
     *  Close database Connection
     */
   public void closeConnection(Connection connection) throws Exception {
      try {
         connection.close();
      }
      catch(SQLException e) {
         throw e;
      }
   }
   /**
     *  Set database type
     */
   public void setDBType(String dbtype) {
        // Only oracle, mssql and odbc, compared ignoring case, select a driver. Any other value is
        // stored but loads none.
        this.dbtype = dbtype;
   }
   /**
     *  Set database url
     */
   public void setDBUrl(String dburl) {
        this.dburl = dburl;
   }
   /**
     *  Set database User
     */
   public void setDBUser(String dbusr) {
        this.dbusr = dbusr;
   }
   /**
     *  Set database Password
     */
   public void setDBPassword(String dbpas) {
        this.dbpas = dbpas;
   }
   public String getDBType() {
        return dbtype;
   }

}
