/*
 * Holds audit fields for a record: who created it and when, and who last updated it and when. Each
 * is kept as an id, a display name and a date, reached through plain getters and setters.
 */
import java.util.Date;

public class BaseData {

 /**
  * Ids start at 0 and names at the empty string, but both dates start null, so callers must check
  * dates for null before use.
  */
 private long created_by=0;
 private String created_by_name="";
 private java.util.Date create_date=null;

 private long updated_by=0;
 private String updated_by_name="";
 private java.util.Date update_date=null;

 public void set_created_by(long along) {created_by = along;}
 public long get_created_by() {return created_by;}
 public void set_created_by_name(String aString) {created_by_name = aString;}
 public String get_created_by_name() {return created_by_name;}
 public void set_create_date(java.util.Date aDate) {create_date = aDate;}
 public java.util.Date get_create_date() {return create_date;}

 public void set_updated_by(long along) {updated_by = along;}
 public long get_updated_by() {return updated_by;}
 public void set_updated_by_name(String aString) {updated_by_name = aString;}
 public String get_updated_by_name() {return updated_by_name;}
 public void set_update_date(java.util.Date aDate) {update_date = aDate;}
 public java.util.Date get_update_date() {return update_date;}


}
