/*
 * Reads and writes rows of the USERS table for the user screens and the login servlet, and every
 * method takes its JDBC connection from getConnection(request) in the base class. The three
 * single-user lookups fill a UserBean column by column. When no row matches, they return a bean
 * that still holds its default user_id of -1, and callers treat that as not found. insert_user
 * first takes a new id from get_nextid and then builds its INSERT as one literal string;
 * insert_user and update_user both double single quotes in strings and write dates in a form
 * chosen by the dbname argument. Any SQLException goes back to the caller unchanged.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

//--------------------------------------------------
//クラス定義 - 管理者ユーザ情報
//--------------------------------------------------
//**********************************************
// Class       : UserAccessBean（管理者ユーザ）
// Relation    : UserBean
// Access Table: USERS
//**********************************************
public class UserAccessBean extends BaseDataAccess {

  //****************************************
  // 管理者ユーザ表示（一般ユーザログイン時：ユーザ名）
  //****************************************
  public UserBean get_userinfor(HttpServletRequest request, String username)
  throws Exception {
    // Starting from the UserBean defaults means a username with no row comes back with user_id -1,
    // which the id check in UserLoginServlet.doPost rejects.
    UserBean tmpBean;
    tmpBean = new UserBean();
    
    StringBuffer SqlQuery = new StringBuffer();
    
    SqlQuery.append("SELECT USER_ID, EMPLOYEE_NUMBER, USERNAME, ");
    SqlQuery.append("PASSWORD, FIRSTNAME, LASTNAME, E_MAIL, DEPARTMENT_ID, ");
    SqlQuery.append("PRIVILEGE, CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE FROM USERS ");
    // The username is bound as a parameter, so it needs no quote doubling here, unlike the strings
    // built into insert_user and update_user.
    SqlQuery.append("WHERE USERNAME=?");
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      pstmt.setString(1, username);
      ResultSet rs = pstmt.executeQuery();
      
      // If several rows share the username, each one overwrites the bean and the last row read
      // wins.
      while(rs.next()){
        // For a SQL NULL, getLong gives 0 and getString gives null; the UserBean setters for
        // employee number, names and e-mail turn null into an empty string, while username,
        // password and privilege keep it.
        tmpBean.set_user_id(rs.getLong("USER_ID"));
        tmpBean.set_employee_number(rs.getString("EMPLOYEE_NUMBER"));
        tmpBean.set_username(rs.getString("USERNAME"));
        tmpBean.set_password(rs.getString("PASSWORD"));
        tmpBean.set_firstname(rs.getString("FIRSTNAME"));
        tmpBean.set_lastname(rs.getString("LASTNAME"));
        tmpBean.set_email(rs.getString("E_MAIL"));
        tmpBean.set_department_id(rs.getLong("DEPARTMENT_ID"));
        tmpBean.set_privilege(rs.getString("PRIVILEGE"));
        tmpBean.set_created_by(rs.getLong("CREATED_BY"));
        tmpBean.set_create_date(rs.getDate("CREATE_DATE"));
        tmpBean.set_updated_by(rs.getLong("UPDATED_BY"));
        tmpBean.set_update_date(rs.getDate("UPDATE_DATE"));
      }
      rs.close(); pstmt.close();
      
      return tmpBean;
      
    } catch (SQLException sqle) {
      // Logs the exception to standard output before rethrowing, which none of the other methods
      // here do.
      System.out.println(sqle.getClass().getName() + " " + sqle.getMessage());
      
      throw sqle;
    }
  }
  
  
  
  //****************************************
  // ユーザリスト表示（ユーザ一覧）
  //****************************************
  public ArrayList get_userlist(HttpServletRequest request) throws Exception {
    // Returns a raw list holding one UserBean per row in USERNAME order; an empty table gives an
    // empty list, not null.
    ArrayList tmpArray = new ArrayList();
    
    StringBuffer SqlQuery = new StringBuffer();
    
    SqlQuery.append("SELECT * FROM USERS ORDER BY USERNAME ");
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      ResultSet rs = pstmt.executeQuery();
      
      UserBean tmpBean;
      while (rs.next()) {
        // A new bean per row is needed, because reusing one would make every list entry the same
        // object holding the last row.
        tmpBean = new UserBean();
        
        tmpBean.set_user_id(rs.getLong("USER_ID"));
        tmpBean.set_employee_number(rs.getString("EMPLOYEE_NUMBER"));
        tmpBean.set_username(rs.getString("USERNAME"));
        tmpBean.set_password(rs.getString("PASSWORD"));
        tmpBean.set_firstname(rs.getString("FIRSTNAME"));
        tmpBean.set_lastname(rs.getString("LASTNAME"));
        tmpBean.set_email(rs.getString("E_MAIL"));
        tmpBean.set_department_id(rs.getLong("DEPARTMENT_ID"));
        tmpBean.set_privilege(rs.getString("PRIVILEGE"));
        tmpBean.set_created_by(rs.getLong("CREATED_BY"));
        tmpBean.set_create_date(rs.getDate("CREATE_DATE"));
        tmpBean.set_updated_by(rs.getLong("UPDATED_BY"));
        tmpBean.set_update_date(rs.getDate("UPDATE_DATE"));
        
        tmpArray.add(tmpBean);
      }
      rs.close();
      pstmt.close();
      
      return tmpArray;
      
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  
  
  //****************************************
  // ユーザ情報表示（ユーザID：ユーザ詳細）
  //****************************************
  public UserBean get_user(HttpServletRequest request, long user_id)
  throws Exception {
    UserBean tmpBean;
    tmpBean = new UserBean();
    
    StringBuffer SqlQuery = new StringBuffer();
    
    // The id is a long, so concatenating it can only put digits and an optional minus sign into
    // the statement.
    SqlQuery.append("SELECT * FROM USERS WHERE USER_ID= " + user_id);
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      ResultSet rs = pstmt.executeQuery();
      
      // USER_ID is read as unique; with no match the returned bean keeps user_id -1.
      while (rs.next()) {
        tmpBean.set_user_id(rs.getLong("USER_ID"));
        tmpBean.set_employee_number(rs.getString("EMPLOYEE_NUMBER"));
        tmpBean.set_username(rs.getString("USERNAME"));
        tmpBean.set_password(rs.getString("PASSWORD"));
        tmpBean.set_firstname(rs.getString("FIRSTNAME"));
        tmpBean.set_lastname(rs.getString("LASTNAME"));
        tmpBean.set_email(rs.getString("E_MAIL"));
        tmpBean.set_department_id(rs.getLong("DEPARTMENT_ID"));
        tmpBean.set_privilege(rs.getString("PRIVILEGE"));
        tmpBean.set_created_by(rs.getLong("CREATED_BY"));
        tmpBean.set_create_date(rs.getDate("CREATE_DATE"));
        tmpBean.set_updated_by(rs.getLong("UPDATED_BY"));
        tmpBean.set_update_date(rs.getDate("UPDATE_DATE"));
      }
      rs.close();
      pstmt.close();
      
      return tmpBean;
      
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  
  
// ****************************************
// ユーザ情報表示（ユーザ名：ユーザ詳細）
// ****************************************
 public UserBean get_user(HttpServletRequest request, String strUsername)
  throws Exception {
    UserBean tmpBean;
    tmpBean = new UserBean();
    
    StringBuffer SqlQuery = new StringBuffer();
    
    // Gives the same result as get_userinfor but uses SELECT *, so every column name read below
    // must exist in USERS.
    SqlQuery.append("SELECT * FROM USERS WHERE USERNAME=?");
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      pstmt.setString(1, strUsername);
      ResultSet rs = pstmt.executeQuery();
      
      while (rs.next()) {
        tmpBean.set_user_id(rs.getLong("USER_ID"));
        tmpBean.set_employee_number(rs.getString("EMPLOYEE_NUMBER"));
        tmpBean.set_username(rs.getString("USERNAME"));
        tmpBean.set_password(rs.getString("PASSWORD"));
        tmpBean.set_firstname(rs.getString("FIRSTNAME"));
        tmpBean.set_lastname(rs.getString("LASTNAME"));
        tmpBean.set_email(rs.getString("E_MAIL"));
        tmpBean.set_department_id(rs.getLong("DEPARTMENT_ID"));
        tmpBean.set_privilege(rs.getString("PRIVILEGE"));
        tmpBean.set_created_by(rs.getLong("CREATED_BY"));
        tmpBean.set_create_date(rs.getDate("CREATE_DATE"));
        tmpBean.set_updated_by(rs.getLong("UPDATED_BY"));
        tmpBean.set_update_date(rs.getDate("UPDATE_DATE"));
      }
      rs.close();
      pstmt.close();
      
      return tmpBean;
      
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  //****************************************
  // 管理者ユーザ追加（ユーザ新規作成）
  //****************************************
  public synchronized void insert_user(HttpServletRequest request, UserBean tmpBean, String dbname)
  throws Exception {
    DateFormat sdf = null;
    
    try {
      // The id is taken before any SQL is built and overwrites whatever id the caller put in
      // tmpBean, so after the call the bean carries the inserted row's id. Both this method and
      // get_nextid lock on this object, so two inserts through the same instance cannot read the
      // same MAX(USER_ID); the lock does not order calls made through separate instances.
      tmpBean.set_user_id(get_nextid(request));
      
      StringBuffer SqlQuery = new StringBuffer();
      
      SqlQuery.append("INSERT INTO USERS ( USER_ID, EMPLOYEE_NUMBER, USERNAME, ");
      SqlQuery.append("PASSWORD, FIRSTNAME, LASTNAME, E_MAIL, DEPARTMENT_ID, ");
      SqlQuery.append("PRIVILEGE, CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE )");
      // The id is a number and goes into VALUES unquoted; the order of VALUES must match the
      // column list above.
      SqlQuery.append("VALUES ( " + tmpBean.get_user_id());
      
      
      // 文字列値は単一引用符を二重化してリテラルに埋め込む
      String tmpStr;
      tmpStr = tmpBean.get_employee_number();
      // Null and empty both become SQL NULL, so an empty employee number is stored as NULL, not as
      // ''. With quote doubling, the text it's is written as 'it''s'.
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      tmpStr = tmpBean.get_username();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      tmpStr = tmpBean.get_password();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      tmpStr = tmpBean.get_firstname();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      tmpStr = tmpBean.get_lastname();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      tmpStr = tmpBean.get_email();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      // The long is appended as plain digits, so the bean default of 0 is written as 0, not NULL.
      SqlQuery.append(", " + tmpBean.get_department_id());
      
      tmpStr = tmpBean.get_privilege();
      if (tmpStr != null && tmpStr.length() != 0)
        SqlQuery.append(", '" + tmpStr.replace("'", "''") + "'");
      else
        SqlQuery.append(", NULL");
      
      // 日付形式をDB毎に変更：Date形式 ⇒ 検索クエリ用に変換
      String str_date = "yyyy/MM/dd";
      // yyyy/MM/dd matches the 'YYYY/MM/DD' mask passed to TO_DATE for Oracle, so the two must
      // change together.
      sdf = new SimpleDateFormat(str_date);
      
      SqlQuery.append(", " + tmpBean.get_created_by());
      // format throws NullPointerException when get_create_date() is null, so both dates must be
      // set on the bean before the call.
      str_date = sdf.format(tmpBean.get_create_date());
      // dbname must be non-null and is compared ignoring case: "oracle" selects
      // TO_DATE('yyyy/MM/dd', 'YYYY/MM/DD'), "odbc" wraps the value as #yyyy/MM/dd#, and any other
      // name gets a quoted 'yyyy/MM/dd' that the database must parse itself.
      if (dbname.compareToIgnoreCase("Oracle") == 0)
        SqlQuery.append(", TO_DATE('" + str_date + "', 'YYYY/MM/DD')");
      else if (dbname.compareToIgnoreCase("ODBC") == 0)
        SqlQuery.append(", #" + str_date + "#");
      else
        SqlQuery.append(", '" + str_date + "'");
      
      SqlQuery.append(", " + tmpBean.get_updated_by());
      // UPDATE_DATE uses the same encoding as the create date and must also be non-null.
      str_date = sdf.format(tmpBean.get_update_date());
      if (dbname.compareToIgnoreCase("Oracle") == 0)
        SqlQuery.append(", TO_DATE('" + str_date + "', 'YYYY/MM/DD')");
      else if (dbname.compareToIgnoreCase("ODBC") == 0)
        SqlQuery.append(", #" + str_date + "#");
      else
        SqlQuery.append(", '" + str_date + "'");
      
      SqlQuery.append(")");
      Connection con = getConnection(request);
      // The statement has no ? placeholders, so it is prepared and run exactly as built.
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  
  
  //****************************************
  // ユーザ情報更新（ユーザ詳細変更）
  //****************************************
  public void update_user(HttpServletRequest request, UserBean tmpBean, String dbname)
  throws Exception {
    SimpleDateFormat sdf = null;
    
    StringBuffer SqlQuery = new StringBuffer();
    
    // Every listed column except PASSWORD is rewritten, so the bean must hold the full current
    // row, because an empty string clears a column to NULL instead of leaving it alone. CREATED_BY
    // and CREATE_DATE are not touched.
    SqlQuery.append("UPDATE USERS SET ");
    
    
    // 文字列値は単一引用符を二重化してリテラルに埋め込む
    String tmpStr;
    tmpStr = tmpBean.get_employee_number();
    // EMPLOYEE_NUMBER must stay first, because it is the only assignment without a leading comma
    // and every later one starts with ', '.
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(" EMPLOYEE_NUMBER='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(" EMPLOYEE_NUMBER=NULL ");
    
    tmpStr = tmpBean.get_username();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", USERNAME='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", USERNAME=NULL ");
    
    // An empty password keeps the stored one; the user edit page does not send it.
    tmpStr = tmpBean.get_password();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", PASSWORD='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", PASSWORD=PASSWORD ");
    
    tmpStr = tmpBean.get_firstname();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", FIRSTNAME='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", FIRSTNAME=NULL ");
    
    tmpStr = tmpBean.get_lastname();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", LASTNAME='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", LASTNAME=NULL ");
    
    tmpStr = tmpBean.get_email();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", E_MAIL='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", E_MAIL=NULL");
    
    SqlQuery.append(", DEPARTMENT_ID=" + tmpBean.get_department_id());
    
    tmpStr = tmpBean.get_privilege();
    if (tmpStr != null && tmpStr.length() != 0)
      SqlQuery.append(", PRIVILEGE='" + tmpStr.replace("'", "''") + "'");
    else
      SqlQuery.append(", PRIVILEGE=NULL ");
    
    // 日付形式をDB毎に変更：Date形式 ⇒ 検索クエリ用に変換
    SqlQuery.append(", UPDATED_BY=" + tmpBean.get_updated_by());
    String str_date = "yyyy/MM/dd";
    sdf = new SimpleDateFormat(str_date);
    // A null update date throws here before any SQL runs; the Oracle, ODBC and default forms are
    // the same as in insert_user.
    str_date = sdf.format(tmpBean.get_update_date());
    if (dbname.compareToIgnoreCase("Oracle") == 0)
      SqlQuery.append(", UPDATE_DATE=TO_DATE('" + str_date + "', 'YYYY/MM/DD') ");
    else if (dbname.compareToIgnoreCase("ODBC") == 0)
      SqlQuery.append(", UPDATE_DATE=#" + str_date + "# ");
    else
      SqlQuery.append(", UPDATE_DATE='" + str_date + "' ");
    
    // If no row has this USER_ID, the update changes nothing and raises no error; a bean with the
    // default id -1 matches no row, since generated ids start at 1.
    SqlQuery.append("WHERE USER_ID=" + tmpBean.get_user_id());
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  
  
  //****************************************
  // ユーザ削除
  //****************************************
  public void delete_user(HttpServletRequest request, long id)
  throws Exception {
    StringBuffer SqlQuery = new StringBuffer();
    
    SqlQuery.append("DELETE FROM USERS ");
    // Removes at most the row with this id; an unknown id removes nothing and is not reported.
    SqlQuery.append("WHERE USER_ID=" + id);
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      pstmt.executeUpdate();
      pstmt.close();
    } catch (SQLException sqle) {
      throw sqle;
    }
  }
  
  
  
  //****************************************
  // 新規情報追加（テーブル）のため、次のIDを出力
  //****************************************
  protected synchronized long get_nextid(HttpServletRequest request)
  throws Exception {
    long next_id = 0L;
    
    StringBuffer SqlQuery = new StringBuffer();
    
    // COUNT is read alongside MAX because MAX(USER_ID) is NULL on an empty table.
    SqlQuery.append("SELECT MAX(USER_ID) AS MAX_ID, COUNT(*) AS COUNT  FROM USERS ");
    
    try {
      Connection con = getConnection(request);
      PreparedStatement pstmt = con.prepareStatement(SqlQuery.toString());
      ResultSet rs = pstmt.executeQuery();
      
      // The aggregate returns one row; when COUNT is 0, next_id stays 0 and the NULL maximum is
      // never read.
      while(rs.next())
        if (rs.getLong("COUNT") != 0)
          next_id = rs.getLong("MAX_ID");
      
      rs.close();
      pstmt.close();
      
    } catch (SQLException sqle) {
      throw sqle;
    }
    // Returns the highest id plus one, so ids 3 and 7 give 8 and an empty table gives 1; gaps
    // below the highest id are not filled.
    return next_id + 1L;
  }
  
}
