/**
 * Holds one principal record, an id, a name and a description with setter and getter pairs
 * defaulting to 0 or empty text; creation and update fields come from BaseData.
 */
public class NewsPrincipalBean extends BaseData {
	

	private long   principal_id = 0;
	private String principal    = "";
	private String description = "";

	public void set_principal_id (long value) {principal_id = value;  }
	public long get_principal_id() {return principal_id;}
	
	public void set_principal (String value) {principal = value;  }
	public String get_principal() {return principal;}

	public void set_description (String value) {description = value;  }
	public String get_description() {return description;}

}
