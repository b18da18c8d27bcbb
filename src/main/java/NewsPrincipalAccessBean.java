/*
 * Reads and writes rows of the PRINCIPALS table through JDBC, mapping each row to a
 * NewsPrincipalBean, including the created and updated fields it inherits. Every method takes its
 * connection from getConnection with the current request. Name and description go through
 * prepared-statement placeholders, while ids are appended as numbers and dates as literals whose
 * syntax is picked by the dbVender argument. insert_principal asks get_nextid for the next id
 * first, and both methods synchronize on the same instance.
 */
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class NewsPrincipalAccessBean extends BaseDataAccess {


public NewsPrincipalAccessBean(){
	
}

/**
 * Returns every principal ordered by the PRINCIPAL column; an empty table yields an empty list
 * rather than null.
 */
public ArrayList get_principallist(HttpServletRequest req) throws Exception{
	PreparedStatement ps;
	NewsPrincipalBean principaldata;
	ArrayList principallist = new ArrayList();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRINCIPALS ORDER BY PRINCIPAL ");

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 
					
			// A fresh bean per row keeps the list entries from sharing one object.
			principaldata = new NewsPrincipalBean();
			
						
			principaldata.set_principal_id(result.getLong("PRINCIPAL_ID"));
			principaldata.set_principal(result.getString("PRINCIPAL"));
			principaldata.set_description(result.getString("DESCRIPTION"));
			principaldata.set_created_by(result.getLong("CREATED_BY"));
			principaldata.set_create_date(result.getDate("CREATE_DATE"));
			principaldata.set_updated_by(result.getLong("UPDATED_BY"));
			principaldata.set_update_date(result.getDate("UPDATE_DATE"));

			principallist.add(principaldata);
		}
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return principallist;
}

/**
 * Looks up one row by id. With no matching row the returned bean keeps its field defaults such as
 * id 0 and empty strings; if several rows matched, the loop would leave the last row's values.
 */
public NewsPrincipalBean get_principal(HttpServletRequest req, long id) throws Exception{
	PreparedStatement ps;
	NewsPrincipalBean principaldata = new NewsPrincipalBean();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRINCIPALS WHERE PRINCIPAL_ID=" + id);

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 

			principaldata.set_principal_id(result.getLong("PRINCIPAL_ID"));
			principaldata.set_principal(result.getString("PRINCIPAL"));
			principaldata.set_description(result.getString("DESCRIPTION"));
			principaldata.set_created_by(result.getLong("CREATED_BY"));
			principaldata.set_create_date(result.getDate("CREATE_DATE"));
			principaldata.set_updated_by(result.getLong("UPDATED_BY"));
			principaldata.set_update_date(result.getDate("UPDATE_DATE"));

		}
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return principaldata;
}

/**
 * Matches the name exactly through a bound parameter and maps the row like the id lookup; no match
 * returns a bean with default fields.
 */
public NewsPrincipalBean get_principal(HttpServletRequest req, String principal) throws Exception{
	PreparedStatement ps;
	NewsPrincipalBean principaldata = new NewsPrincipalBean();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRINCIPALS WHERE PRINCIPAL=?");

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
		  	ps.setString(1, principal);
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 

			principaldata.set_principal_id(result.getLong("PRINCIPAL_ID"));
			principaldata.set_principal(result.getString("PRINCIPAL"));
			principaldata.set_description(result.getString("DESCRIPTION"));
			principaldata.set_created_by(result.getLong("CREATED_BY"));
			principaldata.set_create_date(result.getDate("CREATE_DATE"));
			principaldata.set_updated_by(result.getLong("UPDATED_BY"));
			principaldata.set_update_date(result.getDate("UPDATE_DATE"));

		}
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return principaldata;
}

public synchronized void insert_principal(HttpServletRequest req, NewsPrincipalBean principaldata, String dbVender) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();
	try {
			// The new id is stored on the caller's bean before the insert runs, so the caller can
			// read the assigned id afterwards.
			principaldata.set_principal_id(get_nextid(req));
			
			sqlbuf.append("INSERT INTO PRINCIPALS ( PRINCIPAL_ID, PRINCIPAL, DESCRIPTION, CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE )" );
			sqlbuf.append("VALUES ("+principaldata.get_principal_id());
			// These two placeholders are bound below as 1 = PRINCIPAL and 2 = DESCRIPTION;
			// inserting another ? ahead of them would shift both indexes.
			sqlbuf.append(", ?");
			sqlbuf.append(", ?");

			sqlbuf.append(", "+principaldata.get_created_by());				

			// date literal syntax depends on the database vendor
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			String createdate = df.format(principaldata.get_create_date());
			// compareToIgnoreCase treats "oracle" and "ORACLE" alike. Oracle gets TO_DATE with a
			// matching YYYY/MM/DD mask, ODBC gets #...# delimiters, and any other vendor a quoted
			// string; dbVender must be non-null or the comparison throws.
			if (dbVender.compareToIgnoreCase("Oracle")==0){
				sqlbuf.append(", TO_DATE('" +createdate + "', 'YYYY/MM/DD')");
			}else{
				if (dbVender.compareToIgnoreCase("ODBC")==0){
					sqlbuf.append(", #" +createdate + "#");	
				}else{					
					sqlbuf.append(", '" +createdate + "'");	
				}
			}

			sqlbuf.append(", "+principaldata.get_updated_by());				

			String updatedate = df.format(principaldata.get_update_date());
			if (dbVender.compareToIgnoreCase("Oracle")==0){
				sqlbuf.append(", TO_DATE('" +updatedate + "', 'YYYY/MM/DD')");
			}else{
				if (dbVender.compareToIgnoreCase("ODBC")==0){				
					sqlbuf.append(", #" +updatedate + "#");	
				}else{					
					sqlbuf.append(", '" +updatedate + "'");	
				}
			}

			sqlbuf.append(")");

			ps = getConnection(req).prepareStatement(sqlbuf.toString());
			ps.setString(1, principaldata.get_principal());
			ps.setString(2, principaldata.get_description());
		  
			ps.executeUpdate();

			ps.close();		
	} catch(SQLException e) { throw e;}
}


/**
 * Rewrites name, description, updated-by and update date of the row whose id is on the bean;
 * created fields stay as stored, and an id with no row changes nothing without raising an error.
 */
public void update_principal(HttpServletRequest req, NewsPrincipalBean principaldata, String dbVender) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("UPDATE PRINCIPALS SET ");
	sqlbuf.append("PRINCIPAL=?");
	sqlbuf.append(", DESCRIPTION=?");
	sqlbuf.append(", UPDATED_BY=" + principaldata.get_updated_by());				

	String updatedate = new SimpleDateFormat("yyyy/MM/dd").format(principaldata.get_update_date());	

	if (dbVender.compareToIgnoreCase("Oracle")==0){
		sqlbuf.append(", UPDATE_DATE=" + "TO_DATE('" + updatedate + "', 'YYYY/MM/DD') ");
	}else{
		if (dbVender.compareToIgnoreCase("ODBC")==0){				
			sqlbuf.append(", UPDATE_DATE=" + "#" + updatedate + "# ");
		}else{					
			sqlbuf.append(", UPDATE_DATE=" + "'" + updatedate + "' ");
		}
	}	

	// The date literal appended just before ends with a space, which keeps it apart from WHERE.
	sqlbuf.append("WHERE PRINCIPAL_ID=" + principaldata.get_principal_id());
	
	try {
		ps = getConnection(req).prepareStatement(sqlbuf.toString());
		ps.setString(1, principaldata.get_principal());
		ps.setString(2, principaldata.get_description());

		ps.executeUpdate();

		ps.close();		
	} catch(SQLException e) { throw e;}
}

/**
 * Removes the row with this id; an id with no row affects nothing and raises no error by itself.
 */
public void delete_principal(HttpServletRequest req, long id) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("DELETE FROM PRINCIPALS ");
	sqlbuf.append("WHERE PRINCIPAL_ID=" + id);

	try {
		ps = getConnection(req).prepareStatement(sqlbuf.toString());

		ps.executeUpdate();

		ps.close();		
	} catch(SQLException e) { throw e;}
}

/**
 * Returns one more than the largest existing id, or 1 for an empty table: ids 3 and 7 give 8. The
 * COUNT test keeps nextid at 0 when MAX_ID is NULL because the table has no rows.
 */
protected synchronized long get_nextid(HttpServletRequest req) throws Exception{
	PreparedStatement ps;
	long nextid = 0;

	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT MAX(PRINCIPAL_ID) AS MAX_ID, COUNT(*) AS COUNT ");
	sqlbuf.append(" FROM PRINCIPALS ");

	try {
		ps = getConnection(req).prepareStatement(sqlbuf.toString());

		ResultSet result = ps.executeQuery();
		
		while(result.next()) { 
			if ( result.getLong("COUNT") != 0){
				nextid = result.getLong("MAX_ID");
			}
		}
			
		
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return nextid+1;
}

}
