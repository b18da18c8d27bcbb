/**
 * Holds one news class record in memory: a numeric id, the class name and a description, kept by
 * setter and getter pairs that default to 0 or empty text.
 */
public class NewsClassBean extends BaseData{

	

	private long   class_id = 0;
	private String newsclass = "";
	private String description = "";

	public void set_class_id (long value) {class_id = value;  }
	public long get_class_id() {return class_id;}
	
	public void set_newsclass (String value) {newsclass = value;  }
	public String get_newsclass() {return newsclass;}

	public void set_description (String value) {description = value;  }
	public String get_description() {return description;}

}
