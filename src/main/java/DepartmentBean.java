/**
 * Classe DepartmentBean.java<BR>
 * Dados de departamento.<BR>
 */
public class DepartmentBean
	extends BaseData
{
	/**
	 * Depth within a list built by the access bean's tree methods. It stays -1 until set_level is
	 * called.
	 */
	private long   level;
	/**
	 * -1 marks a bean not yet loaded from the table; insert_department replaces it with the id
	 * from get_nextid.
	 */
	private long   department_id;
	private String code;
	private String name;
	private String location;
	private String address;
	private String phone_number;
	private long   manager_id;
	private String manager;
	private long   parent_id;
	private String parent;

	public DepartmentBean()
	{
		// Text fields start as empty strings rather than null, matching what the setters store for
		// a null argument.
		level         = -1;
		department_id = -1;
		code          = "";
		name          = "";
		location      = "";
		address       = "";
		phone_number  = "";
		// manager_id and parent_id start at 0, the same value a NULL column gives through getLong.
		manager_id    = 0;
		manager       = "";
		parent_id     = 0;
		parent        = "";
	}

	public void set_level( long level )
        {
            this.level = level;
        }

	public long get_level()
        {
            return ( level );
        }

	public void set_department_id( long department_id )
	{
		this.department_id = department_id;
	}

	public long get_department_id()
	{
		return ( department_id );
	}

	public void set_code( String code )
	{
		// A null argument is stored as "", so get_code never returns null. The access bean then
		// writes an empty code as SQL NULL. The other text setters behave the same way.
		if ( code != null )
			this.code = code;
		else
			this.code = "";
	}

	public String get_code()
	{
		return ( code );
	}

	public void set_name( String name )
	{
		if ( name != null )
			this.name = name;
		else
			this.name = "";
	}

	public String get_name()
	{
		return ( name );
	}

	public void set_location( String location )
	{
		if ( location != null )
			this.location = location;
		else
			this.location = "";
	}

	public String get_location()
	{
		return ( location );
	}

	public void set_address( String address )
	{
		if ( address != null )
			this.address = address;
		else
			this.address = "";
	}

	public String get_address()
	{
		return ( address );
	}

	public void set_phone_number( String phone_number )
	{
		if ( phone_number != null )
			this.phone_number = phone_number;
		else
			this.phone_number = "";
	}

	public String get_phone_number()
	{
		return ( phone_number );
	}

	public void set_manager_id( long manager_id )
	{
		this.manager_id = manager_id;
	}

	public long get_manager_id()
	{
		return ( manager_id );
	}

	public void set_parent_id( long parent_id )
	{
		this.parent_id = parent_id;
	}

	public long get_parent_id()
	{
		return ( parent_id );
	}
}
