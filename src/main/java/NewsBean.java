/*
 * Holds one news item's fields, with created-date data inherited from BaseData. The setters for
 * title, class, priority, principal, keywords, hyperlink and contents turn null into an empty
 * string, so those getters never return null, while the other setters store whatever they get. The
 * no-argument set_objpath builds a storage path from the department id, the create date's year and
 * month, and the current time.
 */
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewsBean extends BaseData{
    private String FILEDIR_PREF;
    private String FILENAME_PREF;
    /**
     * Starts at -1 and department_id at 0 until set.
     */
    private long news_id = -1;
    private String newstitle = "";
    private String newsclass = "";
    private String priority = "";
    private Date releasedate = null;
    private long department_id = 0;
    private String department_code = "";
    private String department_name = "";
    private String reporter = "";

    private String principal = "";
    private String keywords = "";
    private String filename = "";
    private String objpath = "";
    private String objects = "";
    private String hyperlink = "";
    private String status = "";
    private String contents = "";
    /**
     * Filled only through add_objlist, in call order.
     */
    private ArrayList objlist = new ArrayList();

    public NewsBean(){
    }
    public void set_news_id(long news_id){
        this.news_id = news_id;
    }
    public long get_news_id(){
        return (this.news_id);
    }
    public void set_newstitle(String newstitle){
        if(newstitle == null){
            this.newstitle="";
        }else{
            this.newstitle = newstitle;
        }
    }
    public String get_newstitle(){
        return (this.newstitle);
    }
    public void set_newsclass(String newsclass){
        if(newsclass == null){
            this.newsclass="";
        }else{
            this.newsclass = newsclass;
        }
    }
    public String get_newsclass(){
        return (this.newsclass);
    }

    public void set_priority(String priority){
        if(priority == null){
            this.priority="";
        }else{
            this.priority = priority;
        }
    }
    public String get_priority(){
        return (this.priority);
    }
    public void set_releasedate(Date releasedate){
        this.releasedate = releasedate;
    }
    public Date get_releasedate(){
        return (this.releasedate);
    }
    public void set_department_id(long department_id){
        this.department_id = department_id;
    }
    public long get_department_id(){
        return (this.department_id);
    }
    public void set_department_name(String department_name){
        this.department_name = department_name;
    }
    public String get_department_name(){
        return (this.department_name);
    }
    public void set_department_code(String department_code){
        this.department_code = department_code;
    }
    public String get_department_code(){
        return (this.department_code);
    }
    public void set_reporter(String reporter){
        this.reporter = reporter;
    }
    public String get_reporter(){
        return (this.reporter);
    }
    public void set_principal(String principal){
        if(principal == null){
            this.principal="";
        }else{
            this.principal = principal;
        }
    }
    public String get_principal(){
        return (this.principal);
    }
    public void set_keywords(String keywords){
        if(keywords == null){
            this.keywords="";
        }else{
            this.keywords = keywords;
        }
    }
    public String get_keywords(){
        return (this.keywords);
    }
    public void set_filename(String filename){
        this.filename = filename;
    }
    public String get_filename(){
        return (this.filename);
    }

    private synchronized long get_timemilisecond(){
        return System.currentTimeMillis() ;
    }

    public void set_objpath(String path){
        this.objpath = path;
    }
    public String get_objpath(){
        return (this.objpath);
    }
    /*
        Set the objpath auto.
        objpath = "NCSD"+department_id + separator
                + "NCSD"+year+month of create date + separator
                + "NCSD"+current time in milliseconds + separator
    */
    public void set_objpath(){
        // Uses the platform's separator, so the path contains backslashes on Windows and slashes
        // elsewhere, and ends with a separator.
        String fileseparator = System.getProperty("file.separator");
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("NCSD"+getIDString(get_department_id()));
        strbuf.append(fileseparator);
        // Needs a non-null create date, because getDate passes it to Calendar.setTime.
        strbuf.append("NCSD"+getDate(get_create_date()));
        strbuf.append(fileseparator);
        // Current time in milliseconds is at least 10^10, so its first group holds several digits
        // and the segment is longer than ten characters.
        strbuf.append("NCSD"+getIDString(get_timemilisecond()));
        strbuf.append(fileseparator);
        this.objpath = strbuf.toString();
    }
    public void set_objects(String objects){
        this.objects = objects;
    }
    public String get_objects(){
        return (this.objects);
    }
    public void set_hyperlink(String hyperlink){
        if(hyperlink == null){
            this.hyperlink="";
        }else{
            this.hyperlink = hyperlink;
        }
    }
    public String get_hyperlink(){
        return (this.hyperlink);
    }
    public void set_status(String status){
        this.status = status;
    }
    public String get_status(){
        return (this.status);
    }
    public void set_contents(String contents){
        if(contents == null){
            this.contents="";
        }else{
            this.contents = contents;
        }
    }
    public String get_contents(){
        return (this.contents);
    }

    public void add_objlist(String webobjs){
        objlist.add(webobjs);
    }
    public ArrayList get_objlist(){
        // The bean's own list is returned, so a caller's changes to it change the bean.
        return objlist;
    }

    private String getDate(Date date){
        StringBuffer strbuf = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        strbuf.append(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, hence the +1; the month is not padded, so January adds "1"
        // and October adds "10" after the year, and the string length varies.
        strbuf.append(calendar.get(Calendar.MONTH)+1);
        return strbuf.toString();
    }

    /**
     * Appends id / max for max from 1000000000 down to 1, one quotient per step, which gives ten
     * groups. A value of 10^10 or more puts all of its high digits into the first group.
     */
    private String getIDString(long id){
        StringBuffer strbuf = new StringBuffer();
        long max = 1000000000;
        long itemp = 0;
        // For id 42 every quotient is 0 until max reaches 10, which gives 4 and leaves 2, and max
        // 1 gives 2, so the result is "0000000042".
        while(max>=1){
            itemp = id/max;
            strbuf.append(itemp);
            id -= itemp*max;
            max /= 10;
        }
        return strbuf.toString();
    }
}
