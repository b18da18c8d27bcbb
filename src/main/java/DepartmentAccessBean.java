/*
 * Reads and writes rows of the DEPARTMENTS table through a connection taken from getConnection for
 * each request, copying each row onto a DepartmentBean. The tree methods build one flat list in
 * depth-first order: get_department loads a node, get_childlist loads its direct children sorted
 * by CODE, and recursion puts each child's subtree right after that child, storing its depth
 * through set_level. insert_department takes a new id from get_nextid before it builds its
 * statement. Inserts and updates write empty text fields as SQL NULL, bind the other text fields
 * as parameters, and format dates to suit the database type string.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Classe DepartmentAccessBean.java<BR>
 * Acesso aos dados de Departamento.<BR>
 */
public class DepartmentAccessBean
	extends BaseDataAccess
{

	/**
	 * Retorna a arvore de departamentos a partir de parent_id,<br>
	 * descendo no maximo level niveis.
	 */
    public ArrayList get_departmentlist( HttpServletRequest req, long parent_id, int level )
		throws Exception
	{
            // Starts the recursion at depth 0. level limits how many generations below parent_id
            // are included, so level 0 returns only the root bean.
            return get_treelist( req, parent_id, level, 0 );
        }

    /**
     * Returns the node followed by its descendants in pre-order, with each child's whole subtree
     * appended before the next sibling. Example: root A has children B and C, and B has child D.
     * With level 2 the result is A(0), B(1), D(2), C(1); with level 1 it is A(0), B(1), C(1).
     */
    private ArrayList get_treelist( HttpServletRequest req, long parent_id, int level, int currlevel )
		throws Exception
	{
            DepartmentBean department = null;
		ArrayList current_list = new ArrayList();
		try
		{
			// get_department returns a bean even when no row matches, keeping the constructor's
			// department_id of -1, so an unknown parent_id still gives a one-entry list.
			department = get_department( req, parent_id );
			department.set_level( currlevel );
			current_list.add( department );
			if ( level > 0 )
			{
				// Children arrive sorted by CODE, so siblings appear in code order in the flat
				// list.
				ArrayList childs_list = get_childlist( req, parent_id );
				for ( int i = 0; i < childs_list.size(); i++ )
				{
					DepartmentBean child = (DepartmentBean)childs_list.get( i );
                               		// level counts the depth still allowed and goes down by one,
                               		// while currlevel is the depth written into each bean and goes
                               		// up by one.
                               		ArrayList tree_list = get_treelist( req, child.get_department_id(), level-1, currlevel+1 );
					for ( int j = 0; j < tree_list.size(); j++ )
					{
                                   		DepartmentBean child_tree = (DepartmentBean)tree_list.get( j );
                                   		current_list.add( child_tree );
					}
                            	}
                        }
                }
		catch( SQLException sql_e )
		{
			// SQLException is rethrown unchanged; other exceptions also reach the caller, as the
			// method declares throws Exception.
			throw sql_e;
		}
		return ( current_list );
        }

	/**
	 * Retorna a lista de departamentos com o  parent_id<br>
	 * recebido como parâmetro.
	 *
	 * @param parent_id ID do departamento superior
	 * @return lista de departamentos subordinados
	 * @throws SQLException
	 */
	public ArrayList get_childlist( HttpServletRequest req, long parent_id )
		throws Exception
	{
		DepartmentBean department = null;
		ArrayList deptlist = new ArrayList();

		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "SELECT * FROM DEPARTMENTS WHERE PARENT_ID=" );
		sql_string.append( parent_id );
		// This ordering fixes the sibling order used by both tree builders.
		sql_string.append( " ORDER BY CODE " );

		try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			ResultSet result = pstmt.executeQuery();
			// Each row becomes a new bean. JDBC getLong returns 0 for a NULL numeric column, so a
			// NULL MANAGER_ID or PARENT_ID reads as 0, and getDate returns null for a NULL date.
			while ( result.next() )
			{
				department = new DepartmentBean();
				department.set_department_id( result.getLong( "DEPARTMENT_ID" ));
				department.set_code( result.getString( "CODE" ));
				department.set_name( result.getString( "NAME" ));
				department.set_location( result.getString( "LOCATION" ));
				department.set_address( result.getString( "ADDRESS" ));
				department.set_phone_number( result.getString( "PHONE_NUMBER" ));
				department.set_manager_id( result.getLong( "MANAGER_ID" ));
				department.set_parent_id( result.getLong( "PARENT_ID" ));
				department.set_created_by( result.getLong( "CREATED_BY" ));
				department.set_create_date( result.getDate( "CREATE_DATE" ));
				department.set_updated_by( result.getLong( "UPDATED_BY" ));
				department.set_update_date( result.getDate( "UPDATE_DATE" ));
				deptlist.add( department );
			}
			// The result set is closed before its statement.
			result.close();
			pstmt.close();
		}
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
		return ( deptlist );
	}

	/**
	 * Retorna a arvore de departamentos a partir de parent_id,<br>
	 * omitindo o departamento exclude_id e seus subordinados.
	 */
        public ArrayList get_childexcludelist( HttpServletRequest req, long parent_id, long exclude_id )
		throws Exception
	{
		// Uses a depth limit of 100, so any levels deeper than 100 below parent_id are left out.
		return ( get_childexcludelist( req, parent_id, exclude_id, 100, 0 ));
	}

        /**
         * Does the same pre-order walk as get_treelist, but drops the node whose id equals
         * exclude_id together with its whole subtree. Example: A has children B and C, and B has
         * child D. Excluding B gives A(0), C(1), and D is never fetched.
         */
        private ArrayList get_childexcludelist( HttpServletRequest req, long parent_id, long exclude_id, int level, int currlevel )
		throws Exception
	{
            DepartmentBean department = null;
		ArrayList current_list = new ArrayList();
		try
		{
			// Handles the case where the caller passes the excluded id as the root, which returns
			// an empty list. Recursive calls never reach this case because the child check below
			// skips the excluded id first.
			if ( exclude_id != parent_id )
			{
				department = get_department( req, parent_id );
				department.set_level( currlevel );
				current_list.add( department );
				if ( level > 0 )
				{
					ArrayList childs_list = get_childlist( req, parent_id );
					for ( int i = 0; i < childs_list.size(); i++ )
					{
						DepartmentBean child = (DepartmentBean)childs_list.get( i );
						// Skipping here avoids querying the excluded node and everything below it.
						if ( child.get_department_id() != exclude_id )
						{
	                               			ArrayList tree_list = get_childexcludelist( req, child.get_department_id(), exclude_id, level-1, currlevel+1 );
							for ( int j = 0; j < tree_list.size(); j++ )
							{
                                   				DepartmentBean child_tree = (DepartmentBean)tree_list.get( j );
                                   				current_list.add( child_tree );
							}
						}
                           		 }
                           	}
                     }
                }
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
		return ( current_list );
        }

	/**
	 * Retorna a lista de departamentos.
	 *
	 * @return lista de departamentos
	 * @throws SQLException
	 */
	public ArrayList get_departmentlist( HttpServletRequest req )
		throws Exception
	{
		// Returns every row regardless of hierarchy. level stays at the constructor's -1 because
		// no depth is set.
		DepartmentBean department = null;
		ArrayList deptlist = new ArrayList();

		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "SELECT * FROM DEPARTMENTS " );
		sql_string.append( "ORDER BY CODE " );

		try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			ResultSet result = pstmt.executeQuery();
			while ( result.next() )
			{
				department = new DepartmentBean();
				department.set_department_id( result.getLong( "DEPARTMENT_ID" ));
				department.set_code( result.getString( "CODE" ));
				department.set_name( result.getString( "NAME" ));
				department.set_location( result.getString( "LOCATION" ));
				department.set_address( result.getString( "ADDRESS" ));
				department.set_phone_number( result.getString( "PHONE_NUMBER" ));
				department.set_manager_id( result.getLong( "MANAGER_ID" ));
				department.set_parent_id( result.getLong( "PARENT_ID" ));
				department.set_created_by( result.getLong( "CREATED_BY" ));
				department.set_create_date( result.getDate( "CREATE_DATE" ));
				department.set_updated_by( result.getLong( "UPDATED_BY" ));
				department.set_update_date( result.getDate( "UPDATE_DATE" ));
				deptlist.add( department );
			}
			result.close();
			pstmt.close();
		}
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
		return ( deptlist );
	}

	/**
	 * Retorna um departamento a partir do seu ID.
	 *
	 * @param department_id ID do departamento
	 * @return objeto departamento
	 * @throws SQLException
	 */
	public DepartmentBean get_department( HttpServletRequest req, long department_id )
		throws Exception
	{
		// The bean is created before the query, so when no row matches, the caller gets the
		// defaults: id -1 and empty strings.
		DepartmentBean department = new DepartmentBean();

		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "SELECT * FROM DEPARTMENTS WHERE DEPARTMENT_ID=" + department_id );

		try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			ResultSet result = pstmt.executeQuery();
			while ( result.next() )
			{
				department.set_department_id( result.getLong( "DEPARTMENT_ID" ));
				department.set_code( result.getString( "CODE" ));
				department.set_name( result.getString( "NAME" ));
				department.set_location( result.getString( "LOCATION" ));
				department.set_address( result.getString( "ADDRESS" ));
				department.set_phone_number( result.getString( "PHONE_NUMBER" ));
				department.set_manager_id( result.getLong( "MANAGER_ID" ));
				department.set_parent_id( result.getLong( "PARENT_ID" ));
				department.set_created_by( result.getLong( "CREATED_BY" ));
				department.set_create_date( result.getDate( "CREATE_DATE" ));
				department.set_updated_by( result.getLong( "UPDATED_BY" ));
				department.set_update_date( result.getDate( "UPDATE_DATE" ));
			}
			result.close();
			pstmt.close();
		}
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
		return ( department );
	}

	/**
	 * Retorna um departamento a partir do seu nome.
	 *
	 * @param department nome do departamento
	 * @return objeto departamento
	 * @throws SQLException
	 */
	public DepartmentBean get_department( HttpServletRequest req, String department )
		throws Exception
	{
		// If several rows share this NAME, each pass of the loop overwrites the fields, so the
		// last row returned is the one kept.
		DepartmentBean mydepartment = new DepartmentBean();

		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "SELECT * FROM DEPARTMENTS " );
		sql_string.append( "WHERE NAME=?" );

		try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			// The name is bound as the only parameter.
			pstmt.setString( 1, department );
			ResultSet result = pstmt.executeQuery();
			while ( result.next() )
			{
				mydepartment.set_department_id( result.getLong( "DEPARTMENT_ID" ));
				mydepartment.set_code( result.getString( "CODE" ));
				mydepartment.set_name( result.getString( "NAME" ));
				mydepartment.set_location( result.getString( "LOCATION" ));
				mydepartment.set_address( result.getString( "ADDRESS" ));
				mydepartment.set_phone_number( result.getString( "PHONE_NUMBER" ));
				mydepartment.set_manager_id( result.getLong( "MANAGER_ID" ));
				mydepartment.set_parent_id( result.getLong( "PARENT_ID" ));
				mydepartment.set_created_by( result.getLong( "CREATED_BY" ));
				mydepartment.set_create_date( result.getDate( "CREATE_DATE" ));
				mydepartment.set_updated_by( result.getLong( "UPDATED_BY" ));
				mydepartment.set_update_date( result.getDate( "UPDATE_DATE" ));
			}
			result.close();
			pstmt.close();
		}
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
		return ( mydepartment );
	}

	/**
	 * Insere um departamento.<br>
	 *
	 * @param department objeto departamento
	 */
	public synchronized void insert_department( HttpServletRequest req, DepartmentBean department, String strDatabaseType )
		throws Exception
	{
		// Both are declared outside the try so that the finally block can close the statement.
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			// The new id is set on the caller's bean before the SQL is built, so the bean carries
			// it after the insert. get_nextid is synchronized on the same instance, and Java locks
			// are reentrant, so the nested call does not block.
			department.set_department_id( get_nextid( req ));

			// params holds the text values in the same order as their ? placeholders, so entry i
			// binds to placeholder i+1 below.
			ArrayList params = new ArrayList();
			StringBuffer sql_string = new StringBuffer();
			sql_string.append( "INSERT INTO DEPARTMENTS ( DEPARTMENT_ID, CODE, NAME, " );
			sql_string.append( "LOCATION, ADDRESS, PHONE_NUMBER, MANAGER_ID, PARENT_ID, " );
			sql_string.append( "CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE ) " );
			sql_string.append( "VALUES ( " + department.get_department_id() );

			// A null or empty value is written as a literal NULL and adds no placeholder or param.
			// Example: id 7, code "D01" and an empty name give "VALUES ( 7, ?, NULL" and params
			// ["D01"].
			String helper = department.get_code();
			if (( helper == null ) || ( helper.length() == 0 ))
			{
				sql_string.append( ", NULL" );
			}
			else
			{
				sql_string.append( ", ?" );
				params.add( helper );
			}

			helper = department.get_name();
			if (( helper == null ) || ( helper.length() == 0 ))
			{
				sql_string.append( ", NULL" );
			}
			else
			{
				sql_string.append( ", ?" );
				params.add( helper );
			}

			helper = department.get_location();
			if (( helper == null ) || ( helper.length() == 0 ))
			{
				sql_string.append( ", NULL" );
			}
			else
			{
				sql_string.append( ", ?" );
				params.add( helper );
			}

			helper = department.get_address();
			if (( helper == null ) || ( helper.length() == 0 ))
			{
				sql_string.append( ", NULL" );
			}
			else
			{
				sql_string.append( ", ?" );
				params.add( helper );
			}

			  helper = department.get_phone_number();
			if (( helper == null ) || ( helper.length() == 0 ))
			{
				sql_string.append( ", NULL" );
			}
			else
			{
				sql_string.append( ", ?" );
				params.add( helper );
			}

			// Numeric ids go straight into the SQL text instead of being bound.
			sql_string.append( ", " + department.get_manager_id() );
			sql_string.append( ", " + department.get_parent_id() );

			// Both dates are formatted as year/month/day, so any time of day is dropped.
			// get_create_date and get_update_date must not be null, because format is called on
			// them.
			DateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd" );
			sql_string.append( ", " + department.get_created_by() );
			String strdate = formatter.format( department.get_create_date() );
			// The date literal depends on the database type, compared without regard to case:
			// Oracle gets TO_DATE with a matching pattern, ODBC gets the #...# form, and any other
			// value gets a quoted string. strDatabaseType must not be null.
			if (( strDatabaseType.compareToIgnoreCase( "Oracle" ) == 0 ))
				 sql_string.append( ", TO_DATE('" + strdate + "', 'YYYY/MM/DD')" );
			else if (( strDatabaseType.compareToIgnoreCase( "ODBC" ) == 0 ))
				 sql_string.append( ", #" + strdate + "#" );
			else
				sql_string.append( ", '" + strdate + "'" );

			sql_string.append( ", " + department.get_updated_by() );
			strdate = formatter.format( department.get_update_date() );
			if (( strDatabaseType.compareToIgnoreCase( "Oracle" ) == 0 ))
				 sql_string.append( ", TO_DATE('" + strdate + "', 'YYYY/MM/DD')" );
			else if (( strDatabaseType.compareToIgnoreCase( "ODBC" ) == 0 ))
				 sql_string.append( ", #" + strdate + "#" );
			else
				sql_string.append( ", '" + strdate + "'" );

			// Closes the VALUES list that was opened with the department id.
			sql_string.append( ")" );

			conn = getConnection( req );
			pstmt = conn.prepareStatement( sql_string.toString() );
			// Binds the collected text values in the order their placeholders were appended.
			for ( int i = 0; i < params.size(); i++ )
			{
				pstmt.setString( i + 1, (String)params.get( i ));
			}
			pstmt.executeUpdate();
		}
                catch( SQLException sql_e )
		{
			throw sql_e;
		}
		finally
		{
			// The statement is closed whether or not executeUpdate succeeds.
			if ( pstmt != null ) pstmt.close();
		}
	}

	/**
	 * Atualiza um departamento.
	 *
	 * @param department objeto departamento
	 * @throws SQLException
	 */
	public void update_department( HttpServletRequest req, DepartmentBean department, String strDatabaseType )
		throws Exception
	{
		Connection conn = null;

		// Uses the same scheme as insert_department, where each non-empty text field adds one
		// placeholder and one param in matching order.
		ArrayList params = new ArrayList();
		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "UPDATE DEPARTMENTS SET" );

		String helper = department.get_code();
		if (( helper == null ) || ( helper.length() == 0 ))
		{
			// CODE is always written first and has no leading comma, while every later assignment
			// starts with one, so the SET list stays well formed.
			sql_string.append( " CODE=NULL " );
		}
		else
		{
			sql_string.append( " CODE=?" );
			params.add( helper );
		}

		helper = department.get_name();
		if (( helper == null ) || ( helper.length() == 0 ))
		{
			sql_string.append( ", NAME=NULL " );
		}
		else
		{
			sql_string.append( ", NAME=?" );
			params.add( helper );
		}

		helper = department.get_location();
		if (( helper == null ) || ( helper.length() == 0 ))
		{
			sql_string.append( ", LOCATION=NULL " );
		}
		else
		{
			sql_string.append( ", LOCATION=?" );
			params.add( helper );
		}

		helper = department.get_address();
		if (( helper == null ) || ( helper.length() == 0 ))
		{
			sql_string.append( ", ADDRESS=NULL " );
		}
		else
		{
			sql_string.append( ", ADDRESS=?" );
			params.add( department.get_address() );
		}

		helper = department.get_phone_number();
		if (( helper == null ) || ( helper.length() == 0 ))
		{
			sql_string.append( ", PHONE_NUMBER=NULL " );
		}
		else
		{
			sql_string.append( ", PHONE_NUMBER=?" );
			params.add( department.get_phone_number() );
		}

		// The ids are written inline as numbers.
		sql_string.append( ", MANAGER_ID=" + department.get_manager_id() );
		sql_string.append( ", PARENT_ID=" + department.get_parent_id() );

		sql_string.append( ", UPDATED_BY='" + department.get_updated_by() + "'" );
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd" );
		// Only UPDATE_DATE is rewritten here. CREATED_BY and CREATE_DATE are not part of the SET
		// list, so an update leaves them unchanged.
		String upddate = formatter.format( department.get_update_date() );
		if (( strDatabaseType.compareToIgnoreCase( "Oracle" ) == 0 ))
			 sql_string.append( ", UPDATE_DATE=TO_DATE('" + upddate + "', 'YYYY/MM/DD') " );
		else if (( strDatabaseType.compareToIgnoreCase( "ODBC" ) == 0 ))
			 sql_string.append( ", UPDATE_DATE=#" + upddate + "# " );
		else
			 sql_string.append( ", UPDATE_DATE='" + upddate + "' " );

		// The row is chosen by department_id. The updated row count is not checked, so an id with
		// no row finishes without an error.
		sql_string.append( "WHERE DEPARTMENT_ID=" + department.get_department_id() );

        	try
		{
			conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			// Binds the text values collected above in placeholder order.
			for ( int i = 0; i < params.size(); i++ )
			{
				pstmt.setString( i + 1, (String)params.get( i ));
			}
			pstmt.executeUpdate();
			pstmt.close();
		}
                catch( SQLException sql_e )
		{
			throw sql_e;
		}
	}

	/**
	 * Apaga um departamento.
	 *
	 * @param department_id ID do departamento
	 * @throws SQLException
	 */
	public void delete_department( HttpServletRequest req, long department_id )
		throws Exception
	{
		StringBuffer sql_string = new StringBuffer();
		sql_string.append( "DELETE FROM DEPARTMENTS " );
		// Deletes by id only; nothing in this method looks at the departments whose PARENT_ID
		// points to this one.
		sql_string.append( "WHERE DEPARTMENT_ID= " + department_id );

	       	try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			pstmt.executeUpdate();
			pstmt.close();
		}
                catch( SQLException sql_e )
		{
			throw sql_e;
		}
	}

	/**
	 * Retorna o proximo ID livre (maior ID existente + 1).
	 */
	protected synchronized long get_nextid( HttpServletRequest req )
		throws Exception
	{
                // Computes the next id as the highest stored id plus one, or 1 for an empty table.
                long id = 0;
                StringBuffer sql_string = new StringBuffer();

                // COUNT tells an empty table apart from a non-empty one, because MAX over no rows
                // is NULL. Example: stored ids 3, 7 and 12 give MAX_ID 12, and the method returns
                // 13.
                sql_string.append( "SELECT MAX(DEPARTMENT_ID) AS MAX_ID, COUNT(*) AS COUNT " );
		sql_string.append( " FROM DEPARTMENTS " );

		try
		{
			Connection conn = getConnection( req );
			PreparedStatement pstmt = conn.prepareStatement( sql_string.toString() );
			ResultSet result = pstmt.executeQuery();
			while ( result.next() )
			{
				if ( result.getLong( "COUNT" ) == 0 )
					id = 0;
				else
					id = result.getLong( "MAX_ID" );
                        }
                	result.close();
			pstmt.close();
                }
		catch( SQLException sql_e )
		{
			throw sql_e;
		}
                // With COUNT 0, id stays 0 and the method returns 1.
                return ( id + 1 );
	}
}
