/*
 * Reads and writes rows of the PRIORITIES table through JDBC, mapping each row to a
 * NewsPriorityBean with its inherited created and updated fields. Each method obtains its
 * connection from getConnection with the current request. Priority text and description are bound
 * as statement parameters; ids are appended as numbers and dates as literals whose form depends on
 * the dbVender argument. insert_priority gets its id from get_nextid, and both methods synchronize
 * on the same instance.
 */
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class NewsPriorityAccessBean extends BaseDataAccess {


public NewsPriorityAccessBean(){
	
}

/**
 * Returns all priorities ordered by the PRIORITY column; with no rows the list is empty, not null.
 */
public ArrayList get_prioritylist(HttpServletRequest req) throws Exception{
	PreparedStatement ps = null;
	NewsPriorityBean prioritydata;
	ArrayList prioritylist = new ArrayList();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRIORITIES ORDER BY PRIORITY ");

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 
					
			// One new bean per row so the list entries stay independent.
			prioritydata = new NewsPriorityBean();
			
						
			prioritydata.set_priority_id(result.getLong("PRIORITY_ID"));
			prioritydata.set_priority(result.getString("PRIORITY"));
			prioritydata.set_description(result.getString("DESCRIPTION"));
			prioritydata.set_created_by(result.getLong("CREATED_BY"));
			prioritydata.set_create_date(result.getDate("CREATE_DATE"));
			prioritydata.set_updated_by(result.getLong("UPDATED_BY"));
			prioritydata.set_update_date(result.getDate("UPDATE_DATE"));

			prioritylist.add(prioritydata);
		}
		result.close();
	} catch(SQLException e) { throw e;}
	finally { if (ps != null) ps.close(); }
	return prioritylist;
}

/**
 * Looks up one row by id; with no match the bean keeps its defaults such as id 0, and with several
 * rows the last row's values remain.
 */
public NewsPriorityBean get_priority(HttpServletRequest req, long id) throws Exception{
	PreparedStatement ps;
	NewsPriorityBean prioritydata = new NewsPriorityBean();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRIORITIES WHERE PRIORITY_ID=" + id);

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 

			prioritydata.set_priority_id(result.getLong("PRIORITY_ID"));
			prioritydata.set_priority(result.getString("PRIORITY"));
			prioritydata.set_description(result.getString("DESCRIPTION"));
			prioritydata.set_created_by(result.getLong("CREATED_BY"));
			prioritydata.set_create_date(result.getDate("CREATE_DATE"));
			prioritydata.set_updated_by(result.getLong("UPDATED_BY"));
			prioritydata.set_update_date(result.getDate("UPDATE_DATE"));

		}
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return prioritydata;
}

/**
 * Matches the priority text exactly through a bound parameter; no match returns a bean with
 * default fields.
 */
public NewsPriorityBean get_priority(HttpServletRequest req, String priority) throws Exception{
	PreparedStatement ps;
	NewsPriorityBean prioritydata = new NewsPriorityBean();
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT * FROM PRIORITIES WHERE PRIORITY=?");

	try {
		  	ps = getConnection(req).prepareStatement(sqlbuf.toString());
		  	ps.setString(1, priority);
      	ResultSet result = ps.executeQuery();
      
		while(result.next()) { 

			prioritydata.set_priority_id(result.getLong("PRIORITY_ID"));
			prioritydata.set_priority(result.getString("PRIORITY"));
			prioritydata.set_description(result.getString("DESCRIPTION"));
			prioritydata.set_created_by(result.getLong("CREATED_BY"));
			prioritydata.set_create_date(result.getDate("CREATE_DATE"));
			prioritydata.set_updated_by(result.getLong("UPDATED_BY"));
			prioritydata.set_update_date(result.getDate("UPDATE_DATE"));

		}
		result.close();
		ps.close();		
	} catch(SQLException e) { throw e;}
	return prioritydata;
}

public synchronized void insert_priority(HttpServletRequest req, NewsPriorityBean prioritydata, String dbVender) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();
	try {
			// The assigned id is written onto the passed bean before the insert, so the caller
			// sees the stored id.
			prioritydata.set_priority_id(get_nextid(req));
			
			sqlbuf.append("INSERT INTO PRIORITIES ( PRIORITY_ID, PRIORITY, DESCRIPTION, CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE ) " );

			sqlbuf.append("VALUES ( "+prioritydata.get_priority_id() );
			// These placeholders are bound below as 1 = PRIORITY and 2 = DESCRIPTION; any ? added
			// before them would shift those indexes.
			sqlbuf.append(", ?");
			sqlbuf.append(", ?");


			
			// date literal syntax depends on the database vendor
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			sqlbuf.append(", "+prioritydata.get_created_by());
			String createdate = df.format(prioritydata.get_create_date());
		
			// The vendor match ignores case. Oracle gets TO_DATE with a YYYY/MM/DD mask, ODBC gets
			// #...# delimiters and any other value a quoted string; a null dbVender makes the
			// comparison throw.
			if (dbVender.compareToIgnoreCase("Oracle")==0){
				sqlbuf.append(", TO_DATE('" +createdate + "', 'YYYY/MM/DD')");
			}else{
				if (dbVender.compareToIgnoreCase("ODBC")==0){
					sqlbuf.append(", #" +createdate + "#");	
				}else{					
					sqlbuf.append(", '" +createdate + "'");	
				}
			}
				
			sqlbuf.append(", "+prioritydata.get_updated_by());				

			String updatedate = df.format(prioritydata.get_update_date());			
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
			ps.setString(1, prioritydata.get_priority());
			ps.setString(2, prioritydata.get_description());
		  
			ps.executeUpdate();

			ps.close();		
	} catch(SQLException e) {
		throw e;
	}
}


/**
 * Overwrites priority text, description, updated-by and update date for the bean's id; created
 * fields are untouched and a missing id updates nothing without error.
 */
public void update_priority(HttpServletRequest req, NewsPriorityBean prioritydata, String dbVender) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();
	
	sqlbuf.append("UPDATE PRIORITIES SET ");
	sqlbuf.append("PRIORITY=?");
	sqlbuf.append(", DESCRIPTION= ?");
	sqlbuf.append(", UPDATED_BY=" + prioritydata.get_updated_by());		
	
	String updatedate = new SimpleDateFormat("yyyy/MM/dd").format(prioritydata.get_update_date());
	if (dbVender.compareToIgnoreCase("Oracle")==0){
		sqlbuf.append(", UPDATE_DATE=" + "TO_DATE('" + updatedate + "', 'YYYY/MM/DD') ");
	}else{
		if (dbVender.compareToIgnoreCase("ODBC")==0){				
			sqlbuf.append(", UPDATE_DATE=" + "#" + updatedate + "# ");
		}else{					
			sqlbuf.append(", UPDATE_DATE=" + "'" + updatedate + "' ");
		}
	}	
	
	// The leading space here and the trailing space on the date literal both separate it from
	// WHERE.
	sqlbuf.append(" WHERE PRIORITY_ID=" + prioritydata.get_priority_id());

	try {
		ps = getConnection(req).prepareStatement(sqlbuf.toString());
		ps.setString(1, prioritydata.get_priority());
		ps.setString(2, prioritydata.get_description());

		ps.executeUpdate();

		ps.close();		
	} catch(SQLException e) { throw e;}
}


/**
 * Removes the row with the given id; a missing id affects nothing and raises no error by itself.
 */
public void delete_priority(HttpServletRequest req, long id) throws Exception{
	PreparedStatement ps;
	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("DELETE FROM PRIORITIES ");
	sqlbuf.append("WHERE PRIORITY_ID=" + id);

	try {
		ps = getConnection(req).prepareStatement(sqlbuf.toString());

		ps.executeUpdate();

		ps.close();		
	} catch(SQLException e) { throw e;}
}

/**
 * Returns one above the largest PRIORITY_ID, or 1 when the table is empty: ids 2 and 5 give 6. The
 * COUNT check leaves nextid at 0 when MAX_ID is NULL on an empty table.
 */
protected synchronized long get_nextid(HttpServletRequest req) throws Exception{
	PreparedStatement ps;
	long nextid = 0;

	StringBuffer sqlbuf = new StringBuffer();

	sqlbuf.append("SELECT MAX(PRIORITY_ID) AS MAX_ID, COUNT(*) AS COUNT ");
	sqlbuf.append(" FROM PRIORITIES ");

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
