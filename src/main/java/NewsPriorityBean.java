/**
 * Holds one priority record, an id, its text and a description with setter and getter pairs
 * defaulting to 0 or empty text.
 */
public class NewsPriorityBean extends BaseData {

	private long   priority_id = 0;
	private String priority    = "";
	private String description = "";

	public void set_priority_id (long value) {priority_id = value;  }
	public long get_priority_id() {return priority_id;}
	
	public void set_priority (String value) {priority = value;  }
	public String get_priority() {return priority;}

	public void set_description (String value) {description = value;  }
	public String get_description() {return description;}

}
