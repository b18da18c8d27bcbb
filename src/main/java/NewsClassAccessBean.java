/*
 * Reads and writes rows of the NEWSCLASSES table through the connection getConnection returns for
 * the request, copying its seven columns to and from NewsClassBean. Lookups by id or by name
 * return a new bean that stays unfilled when no row matches, and the class list comes back sorted
 * by NEWSCLASS. An insert takes its id from get_nextid, one past the largest CLASS_ID. Insert and
 * update write dates as literals whose form depends on dbtype. SQLException is rethrown unchanged.
 */
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class NewsClassAccessBean extends BaseDataAccess
{

	/**
	 * Builds one bean per row in NEWSCLASS order; an empty table gives an empty list.
	 */
	public ArrayList get_classlist(HttpServletRequest request)
    throws Exception
    {
        ArrayList classlist = new ArrayList();
        StringBuffer sqlbuff = new StringBuffer();
        sqlbuff.append("SELECT * FROM NEWSCLASSES ");
        sqlbuff.append("ORDER BY NEWSCLASS ");
        try {
			PreparedStatement pstmt = getConnection(request).prepareStatement(sqlbuff.toString());
			ResultSet rset = pstmt.executeQuery();
			
			while ((rset.next()))
			{
				NewsClassBean tmpbean = new NewsClassBean();
				tmpbean.set_class_id(rset.getLong("CLASS_ID"));
				tmpbean.set_newsclass(rset.getString("NEWSCLASS"));
				tmpbean.set_description(rset.getString("DESCRIPTION"));
				tmpbean.set_created_by(rset.getLong("CREATED_BY"));
				tmpbean.set_create_date(rset.getDate("CREATE_DATE"));
				tmpbean.set_updated_by(rset.getLong("UPDATED_BY"));
				tmpbean.set_update_date(rset.getDate("UPDATE_DATE"));
				classlist.add(tmpbean);
			}
			rset.close();
			pstmt.close();
        } 
        catch (SQLException sqle)
        {
            throw sqle;
        }
        return classlist;
    }

	/**
	 * The id is written into the SQL text as a number. If several rows matched, the last one's
	 * values would remain in the bean.
	 */
	public NewsClassBean get_newsclass(HttpServletRequest request, long class_id)
	throws Exception
	{
		NewsClassBean classbean = new NewsClassBean();
        StringBuffer sqlbuff = new StringBuffer();
        sqlbuff.append("SELECT * FROM NEWSCLASSES ");
        sqlbuff.append("WHERE CLASS_ID=" + class_id);
        try {
			PreparedStatement pstmt = getConnection(request).prepareStatement(sqlbuff.toString());
			ResultSet rset = pstmt.executeQuery();
			
			while ((rset.next()))
			{
				classbean.set_class_id(rset.getLong("CLASS_ID"));
				classbean.set_newsclass(rset.getString("NEWSCLASS"));
				classbean.set_description(rset.getString("DESCRIPTION"));
				classbean.set_created_by(rset.getLong("CREATED_BY"));
				classbean.set_create_date(rset.getDate("CREATE_DATE"));
				classbean.set_updated_by(rset.getLong("UPDATED_BY"));
				classbean.set_update_date(rset.getDate("UPDATE_DATE"));
			}
			rset.close();
			pstmt.close();
        } 
        catch (SQLException sqle)
        {
            throw sqle;
        }
        return classbean;
	}
	
	/**
	 * The name is bound as a parameter, so quotes or other special characters in it are matched
	 * literally and not read as SQL.
	 */
	public NewsClassBean get_newsclass(HttpServletRequest request, String class_name)
	throws Exception
	{
		NewsClassBean classbean = new NewsClassBean();
        StringBuffer sqlbuff = new StringBuffer();
        sqlbuff.append("SELECT * FROM NEWSCLASSES ");
        sqlbuff.append("WHERE NEWSCLASS=?");
        try {
			PreparedStatement pstmt = getConnection(request).prepareStatement(sqlbuff.toString());
			pstmt.setString(1, class_name);
			ResultSet rset = pstmt.executeQuery();
			
			while ((rset.next()))
			{
				classbean.set_class_id(rset.getLong("CLASS_ID"));
				classbean.set_newsclass(rset.getString("NEWSCLASS"));
				classbean.set_description(rset.getString("DESCRIPTION"));
				classbean.set_created_by(rset.getLong("CREATED_BY"));
				classbean.set_create_date(rset.getDate("CREATE_DATE"));
				classbean.set_updated_by(rset.getLong("UPDATED_BY"));
				classbean.set_update_date(rset.getDate("UPDATE_DATE"));
			}
			rset.close();
			pstmt.close();
        } 
        catch (SQLException sqle)
        {
            throw sqle;
        }
        return classbean;
	}
	
	
	/**
	 * The new id is stored into the caller's bean before the insert runs, so the caller can read
	 * it afterwards. dbtype must not be null, because compareToIgnoreCase is called on it.
	 */
	public synchronized void insert_newsclass(HttpServletRequest request, NewsClassBean classbean, String dbtype)
    throws Exception
    {
        try
        {
            classbean.set_class_id(get_nextid(request));
            StringBuffer insertbuf = new StringBuffer();
            insertbuf.append("INSERT INTO NEWSCLASSES ( CLASS_ID, NEWSCLASS, DESCRIPTION, CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE )" );
            insertbuf.append("VALUES ( ");
            insertbuf.append(classbean.get_class_id());
            insertbuf.append(", ?");
            insertbuf.append(", ?");
            insertbuf.append(", " + classbean.get_created_by());
            // Dates are formatted as yyyy/MM/dd, which drops the time of day. Oracle wraps them in
            // TO_DATE with the matching mask, ODBC wraps them in # signs, and any other dbtype
            // quotes them as a string.
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String createtimbuf = formatter.format(classbean.get_create_date());
	        if (dbtype.compareToIgnoreCase("Oracle")==0)
           		insertbuf.append(", TO_DATE('" + createtimbuf + "', 'YYYY/MM/DD')");
	        else if (dbtype.compareToIgnoreCase("ODBC")==0)
           		insertbuf.append(", #" + createtimbuf + "#");
            else
           		insertbuf.append(", '" + createtimbuf + "'");
            insertbuf.append(", " + classbean.get_updated_by());
            String updatetimbuf = formatter.format(classbean.get_update_date());
	        if (dbtype.compareToIgnoreCase("Oracle")==0)
           		insertbuf.append(", TO_DATE('" + updatetimbuf + "', 'YYYY/MM/DD')");
	        else if (dbtype.compareToIgnoreCase("ODBC")==0)
           		insertbuf.append(", #" + updatetimbuf + "#");
            else
           		insertbuf.append(", '" + updatetimbuf + "'");
            insertbuf.append(")");
            PreparedStatement pStmt = getConnection(request).prepareStatement(insertbuf.toString());
            // Parameters 1 and 2 follow the order of the two question marks: the class name first,
            // then the description.
            pStmt.setString(1, classbean.get_newsclass());
            pStmt.setString(2, classbean.get_description());
            pStmt.executeUpdate();
            pStmt.close();
        }
        catch (SQLException sqle)
        {
            throw sqle;
        }
    }

    /**
     * Rewrites the name, description, updater and update date of the row with the bean's CLASS_ID.
     * The date follows the same dbtype rules as the insert, and a CLASS_ID with no row simply
     * updates nothing.
     */
    public void update_newsclass(HttpServletRequest request, NewsClassBean classbean, String dbtype)
    throws Exception
    {
        StringBuffer sqlbuff = new StringBuffer();
        sqlbuff.append("UPDATE NEWSCLASSES SET ");
        sqlbuff.append("NEWSCLASS=?");
        sqlbuff.append(", DESCRIPTION=?");
        sqlbuff.append(", UPDATED_BY=" + classbean.get_updated_by());
        String updatetimbuf = null;
       	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
       	updatetimbuf = formatter.format(classbean.get_update_date());
        if (dbtype.compareToIgnoreCase("Oracle")==0)
            sqlbuff.append(", UPDATE_DATE=TO_DATE('" + updatetimbuf + "', 'YYYY/MM/DD') ");
        else if (dbtype.compareToIgnoreCase("ODBC")==0)
            sqlbuff.append(", UPDATE_DATE=#" + updatetimbuf + "# ");
        else
            sqlbuff.append(", UPDATE_DATE='" + updatetimbuf + "' ");
        sqlbuff.append("WHERE CLASS_ID=" + classbean.get_class_id());
        try {
			PreparedStatement pstmt =getConnection(request).prepareStatement(sqlbuff.toString());
			pstmt.setString(1, classbean.get_newsclass());
			pstmt.setString(2, classbean.get_description());
			pstmt.executeUpdate();
			pstmt.close();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		} 
    }

   	/**
   	 * Removes the row with this id; an id that matches no row deletes nothing.
   	 */
   	public void delete_newsclass(HttpServletRequest request, long class_id)
    throws Exception
    {
        StringBuffer sqlbuff = new StringBuffer();
        sqlbuff.append("DELETE FROM NEWSCLASSES ");
        sqlbuff.append("WHERE CLASS_ID= " + class_id);
        try {
			PreparedStatement pstmt =getConnection(request).prepareStatement(sqlbuff.toString());
			pstmt.executeUpdate();
			pstmt.close();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		} 
    }
    
    /**
     * Returns one past the largest CLASS_ID; for example, ids 3 and 7 give 8. An empty table has a
     * COUNT of 0, so its NULL maximum is never read and the result is 1.
     */
    protected synchronized long get_nextid(HttpServletRequest request)
    throws Exception
	{
    	long max_id = 0;
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT MAX(CLASS_ID) AS MAX_ID, COUNT(*) AS COUNT ");
        buffer.append(" FROM NEWSCLASSES ");
		try {
			PreparedStatement pstmt = getConnection(request).prepareStatement(buffer.toString());
			ResultSet rs = pstmt.executeQuery();
			while(rs.next())
				if (rs.getLong("COUNT")!= 0)max_id = rs.getLong("MAX_ID");
			rs.close();
			pstmt.close();
		} catch (SQLException sqle) {
			throw sqle;
		}
		return max_id + 1;
	}
}
