/*
 * Holds the criteria for a news search as plain fields with getters and setters. In place of a
 * single release date it carries a range, with a from date and a to date. Until they are set, the
 * id is -1, the department is 0, the dates are null and the strings are empty.
 */
import java.util.Date;

public class NewsQueryBean
extends BaseData{
  /**
   * Starts at -1, a value different from the 0 the publish path assigns to new items.
   */
  private long news_id             = -1;
  private String newstitle         = "";
  private String newsclass         = "";
  private String priority          = "";
  /**
   * Both range ends stay null until a setter is called. The setters store the given Date objects
   * as they are.
   */
  private Date datefrom            = null;
  private Date dateto              = null;
  /**
   * Starts at 0, while the other criteria start as empty strings or null.
   */
  private long department_id       = 0;
  private String reporter          = "";
  private String principal         = "";
  private String keywords          = "";
  private String filename          = "";
  private String hyperlink         = "";
  private String status            = "";
  private String contents          = "";

  public void set_news_id(long id){news_id = id;}
  public long get_news_id(){return news_id;}

  public void set_newstitle(String title){newstitle = title;}
  public String get_newstitle(){return newstitle;}

  public void set_newsclass(String nclass){newsclass = nclass;}
  public String get_newsclass(){return newsclass;}

  public void set_priority(String s){priority = s;}
  public String get_priority(){return priority;}

  public void set_releasedatefrom(Date df){datefrom = df;}
  public Date get_releasedatefrom(){return datefrom;}

  public void set_releasedateto(Date dt){dateto = dt;}
  public Date get_releasedateto(){return dateto;}

  public void set_department_id(long id){department_id = id;}
  public long get_department_id(){return department_id;}

  public void set_reporter(String r){reporter = r;}
  public String get_reporter(){return reporter;}

  public void set_principal(String p){principal = p;}
  public String get_principal(){return principal;}

  public void set_keywords(String key_words){keywords = key_words;}
  public String get_keywords(){return keywords;}

  public void set_filename(String f){filename = f;}
  public String get_filename(){return filename;}

  public void set_hyperlink(String h){hyperlink = h;}
  public String get_hyperlink(){return hyperlink;}

  public void set_status(String s){status = s;}
  public String get_status(){return status;}

  public void set_contents(String c){contents = c;}
  public String get_contents(){return contents;}
}
