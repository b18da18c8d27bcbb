/*
 * Serves the page for publishing a new news item or editing one the user created, and saves the
 * submitted form. init runs onlineCheck.chk on newscenter.jar under WEB-INF/lib and stores the
 * result in ServerIdentification, which doGet checks before anything else. doGet picks a blank
 * publish page or an edit page from the NEWSID parameter and a creator check, and for an edit it
 * puts the loaded NewsBean in the session under NEWSEDIT. doPost takes that attribute out and
 * clears it, so its presence alone chooses an update over an insert. It then reads the multipart
 * form, rebuilds the list of attached objects, writes the database row and hands the CONTENT field
 * to uploadTextArea.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NewsPublishServlet 
extends BaseServlet{

 private String NEWS_PUBLISH;
 private String NEWS_PUBLISH_OK;
 private String NEWS_EDIT;
 private String NEWS_EDIT_OK;

  /** Initialize global variables
   * @throws ServletException
   */
  public void init() throws ServletException {
	// BaseServlet's own initialization runs first, before the jar check.
	super.init();
       
	  // verify the installed jar before serving any request
	  final String jarfile ="newscenter.jar";
	  onlineCheck oc = new onlineCheck();
	  String path = getServletContext().getRealPath("/WEB-INF/lib/"+jarfile);
	  boolean flag = oc.chk(path);
	  if(flag){
		  // The flag is set in both branches, so after init it reflects only this check.
		  ServerIdentification=true;
          System.out.println("Check passed!");
	  }else{
		  ServerIdentification=false;
		  System.out.println("Check NOT passed!");
	  }
  }

  /**Get Method
   * @param request
   * @param response
   * @throws IOException
   * @throws ServletException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
				                                                        ServletException {
      if(!ServerIdentification) {
    	  response.sendRedirect(url.unauthorizedurl);
          return;
          }
	// The content type is set before getWriter, because the writer's character encoding is fixed
	// from the content type at the moment getWriter is called.
	response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        setDMSessionVar(request);
     
	try {
		//get session and check user
	  HttpSession session= request.getSession(true);
	  UserBean user_bean = (UserBean) session.getAttribute("LOGINUSER");
	  // A missing LOGINUSER attribute or a user id of -1 counts as not logged in.
	  if(user_bean == null || user_bean.get_user_id() == -1){
			response.sendRedirect(url.login);
		  return;
	  }

	  //get action flag for edit
	  String NewsID = request.getParameter("NEWSID");
          NewsBean edit_bean = null;
          NcsMainXHtml xhtml=null;
          // An edit page left without saving must not turn the next publish into an edit.
          session.setAttribute("NEWSEDIT",null);

	  // An absent or empty NEWSID means a new item: the page gets an empty NewsBean.
	  if(NewsID==null || NewsID.equals("")){
	     //publish action
             edit_bean = new NewsBean();
             xhtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_PUBLISH.htm");
             xhtml.set_XHtmlMenu(url,user_bean);
             xhtml.set_XHtmlNewsEdit(request,edit_bean,url);
             out.println(xhtml.get_XHtmlContents());
           }
           else{
             long newsid = 0;
             // Get news by its id from database and put them into a xhtml page
             try {newsid = Integer.parseInt(NewsID);} catch(Exception e){newsid=0;}
             NewsAccessBean newsaccess = new NewsAccessBean();
             // The item opens for editing only when its created_by equals the logged-in user's id.
             // Otherwise the else branch shows a blank publish page and NEWSEDIT stays null, so
             // the next post inserts.
             edit_bean = newsaccess.get_news(request,newsid);
             //check user right here
             if(edit_bean.get_created_by() == user_bean.get_user_id()){
               // Get the file content for the html editor
               String filecontents = newsaccess.getNewsContents(edit_bean,url.basedir,true);
               // The stored contents are loaded into the bean before it goes into the session, so
               // both the editor page and the later post see them.
               edit_bean.set_contents(filecontents);
               // This attribute is the only thing that makes the next doPost update this item
               // instead of inserting a new one.
               session.setAttribute("NEWSEDIT",edit_bean);
               xhtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_EDIT.htm");
               xhtml.set_XHtmlMenu(url,user_bean);
               xhtml.set_XHtmlNewsEdit(request,edit_bean,url);
             }
             else{
                 edit_bean = new NewsBean();
                 xhtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_PUBLISH.htm");
                 xhtml.set_XHtmlMenu(url,user_bean);
                 xhtml.set_XHtmlNewsEdit(request,edit_bean,url);
             }
             // One println writes the page for both the edit and the fallback branch.
             out.println(xhtml.get_XHtmlContents());
        }
      }
      catch(Exception e) {
	 // Any failure above, including a null or unexpected bean, is logged by class name and message
	 // and ends in a redirect to the error page.
	 log(e.getClass().getName()+" "+e.getMessage());
         response.sendRedirect(url.errorurl);
        }
      }

  /**Post Method
   * @param request
   * @param response
   * @throws IOException
   * @throws ServletException
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
                                                                           ServletException {
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    try{
	//get session and check user
  HttpSession session= request.getSession(true);
  UserBean user_bean = (UserBean) session.getAttribute("LOGINUSER");
  // NEWSEDIT is read and cleared at once, so a repeated post after a saved edit finds no bean and
  // is treated as a new publish.
  NewsBean edit_bean = (NewsBean) session.getAttribute("NEWSEDIT");
  session.setAttribute("NEWSEDIT",null);
  StringBuffer file_content = new StringBuffer("");
  FormDataRequest formreq = null;  //for file
  String sep = "";  //file separator
  String objpaths = "";  //file objection paths

  // The login check comes after the session attribute is cleared, so even a rejected post drops
  // any pending edit.
  if(user_bean == null || user_bean.get_user_id() == -1){
	 response.sendRedirect(url.login);
         return;
  }
  //if no edit_bean in session, so it will be a new publish action
  if(edit_bean == null) {
      // publish the news here
      edit_bean = new NewsBean();
      // These fields are set before set_objpath, which is called on the filled bean.
      edit_bean.set_department_id(user_bean.get_department_id());
      edit_bean.set_reporter(user_bean.get_username());
      edit_bean.set_created_by(user_bean.get_user_id());
      edit_bean.set_create_date(Calendar.getInstance().getTime());
      edit_bean.set_updated_by(user_bean.get_user_id());
      edit_bean.set_update_date(Calendar.getInstance().getTime());
      // to add news file directory
      edit_bean.set_objpath();
      // The directory is basedir joined to the item's objpath with exactly one separator: with
      // separator "/", basedir "/data" or "/data/" and objpath "n1" both give "/data/n1".
      sep = System.getProperty("file.separator");
      if(url.basedir.endsWith(sep))
        objpaths = url.basedir+edit_bean.get_objpath();
      else
        objpaths = url.basedir+sep+edit_bean.get_objpath();
      // The multipart body is parsed once here, and every later form value is read from formreq,
      // not from request.
      formreq = new FormDataRequest(request, "UTF-8", objpaths);
      //one task is submit (add) and another is cancel
      if(formreq.getParameter("PUBLISH").equalsIgnoreCase("Submit")){
        edit_bean.set_news_id(0);
        String title       = formreq.getParameter("TITLE");
        String newsclass   = formreq.getParameter("CLASS");
        String priority    = formreq.getParameter("PRIORITY");
        String principal   = formreq.getParameter("PRINCIPAL");
        edit_bean.set_newstitle(title);
        edit_bean.set_newsclass(newsclass);
        edit_bean.set_priority(priority);
        edit_bean.set_principal(principal);
        String releasedate = formreq.getParameter("DATE");
        // The release date defaults to now. It is replaced only when DATE parses as yyyy/MM/dd, the
        // form in which the page offers it. A parse failure keeps the current time.
        edit_bean.set_releasedate(Calendar.getInstance().getTime());
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
        // a later date instead of failing the parse.
        if(releasedate != null){
          DateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd");
          try{Date df_date = df.parse(releasedate);
         edit_bean.set_releasedate(df_date);
         }
         catch(Exception e){edit_bean.set_releasedate(Calendar.getInstance().getTime());
        }
    }
        String keywords = formreq.getParameter("KEYWORDS");
        String contents = formreq.getParameter("CONTENT");
        String hyperlink = formreq.getParameter("HYPERLINK");
        edit_bean.set_keywords(keywords);
        edit_bean.set_contents(contents);
        edit_bean.set_hyperlink(hyperlink);
        edit_bean.set_department_id(user_bean.get_department_id());
        edit_bean.set_reporter(user_bean.get_username());
        edit_bean.set_created_by(user_bean.get_user_id());
        edit_bean.set_create_date(Calendar.getInstance().getTime());
        edit_bean.set_updated_by(user_bean.get_user_id());
        edit_bean.set_update_date(Calendar.getInstance().getTime());
        //get file objects list
        String fsetting = "";
        // Fields FILE0 to FILE19 are read. Each non-empty value is appended followed by "|", so
        // FILE0 "a,x.jpg" and FILE3 "b,y.png" give "a,x.jpg|b,y.png|".
        for(int i=0;i<20;i++) {
            String file_object = "FILE"+""+i;
            String file_path = formreq.getParameter(file_object);
            if(file_path != null && !file_path.equals("")) {
              edit_bean.add_objlist(formreq.getParameter(file_object));
              fsetting += formreq.getParameter(file_object)+"|";
            }
        }
        edit_bean.set_objects(fsetting);
        // Every item uses the same content file name. Items differ only by their objpath
        // directory.
        edit_bean.set_filename("NCS_NEWS.TXT");
        edit_bean.set_status("PUBLISH");
        NewsAccessBean aNewsAccess = new NewsAccessBean();
        // The database row is inserted before the content is handed to uploadTextArea, so a
        // failure in the insert stops the upload.
        aNewsAccess.insert_news(request,edit_bean,ncsdm.getDBType());
        //now upload the html
        formreq.uploadTextArea("CONTENT",objpaths,edit_bean.get_filename());
        NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_PUBLISH_OK.htm");
        xhtml.set_XHtmlMenu(url,user_bean);
        xhtml.set_XHtmlNewsEdit(request,edit_bean,url);
        out.println(xhtml.get_XHtmlContents());
      }
      else{
          // Cancel just returns to the news list, and nothing is saved.
          response.sendRedirect(url.newsbrowse);
      }
  }
  else {            
      // The directory comes from the stored bean's objpath, so an edit works in the item's
      // existing directory.
      sep = System.getProperty("file.separator");
      if(url.basedir.endsWith(sep))
        objpaths = url.basedir+edit_bean.get_objpath();
      else
        objpaths = url.basedir+sep+edit_bean.get_objpath();
      // As with PUBLISH, a missing EDIT field throws and leads to the error page.
      formreq = new FormDataRequest(request, "UTF-8", objpaths);
      //*********** to check user action *****************************
      //one task is submit (edit) and another is cancel
      if(formreq.getParameter("EDIT").equalsIgnoreCase("Submit")){
      String title       = formreq.getParameter("TITLE");
      String newsclass   = formreq.getParameter("CLASS");
      String priority    = formreq.getParameter("PRIORITY");
      String principal   = formreq.getParameter("PRINCIPAL");
      edit_bean.set_newstitle(title);
      edit_bean.set_newsclass(newsclass);
      edit_bean.set_priority(priority);
      edit_bean.set_principal(principal);
      String releasedate = formreq.getParameter("DATE");
      // Same rule as for publishing: the release date is now unless DATE parses as yyyy/MM/dd.
      edit_bean.set_releasedate(Calendar.getInstance().getTime());
      if(releasedate != null){
      DateFormat df = new java.text.SimpleDateFormat("yyyy/MM/dd");
      try{
         Date df_date = df.parse(releasedate);
         edit_bean.set_releasedate(df_date);
       }
       catch(Exception e1){edit_bean.set_releasedate(Calendar.getInstance().getTime());
       }
      }
      String keywords = formreq.getParameter("KEYWORDS");
      String contents = formreq.getParameter("CONTENT");
      String hyperlink = formreq.getParameter("HYPERLINK");
      edit_bean.set_keywords(keywords);
      edit_bean.set_contents(contents);
      edit_bean.set_hyperlink(hyperlink);
      // Only the update fields change. Creator, department, reporter and create date keep the
      // values loaded in doGet.
      edit_bean.set_updated_by(user_bean.get_user_id());
      edit_bean.set_update_date(Calendar.getInstance().getTime());
      //get file objects list and delete objects
      String olist = "";
      String fsetting = "";
      // The stored list has the form name,type|name,type|… as built by the FILE loop at publish
      // time.
      String tlist = edit_bean.get_objects();
      String sobj = null;
      int counter = 0;
      int scounter = -1;
      // Each pass cuts one entry off the front of tlist at the next "|". The last piece without a
      // "|" ends the loop by setting tlist to null.
      while(tlist != null && tlist != ""){
         String singleobj = null;
         scounter = tlist.indexOf("|");
         if(scounter >=0 ){
            singleobj = tlist.substring(0,scounter);
            tlist = tlist.substring(scounter+1);
         }
         else{
            singleobj = tlist;
            tlist = null;
         }
         // The text before the first comma is the name and the rest is stype. An entry with no
         // comma is counted but not kept in fsetting.
         scounter = singleobj.indexOf(",");
         if(scounter >=0){
            String stype = singleobj.substring(scounter+1);
            String sname = singleobj.substring(0,scounter);
            // Checkbox OBJECTn marks the n-th stored entry for removal when its value equals that
            // entry's stype. For example, with "a,x.jpg|b,y.png|" and OBJECT1 set to "y.png",
            // y.png is deleted and fsetting becomes "a,x.jpg|".
            String sign = formreq.getParameter("OBJECT"+""+counter);
            if(sign != null && stype.compareTo(sign) == 0) {
               // The file is deleted only if it resolves inside the item's directory. Either way,
               // a marked entry is dropped from the list.
               if(isInsideDir(objpaths,stype))
                  formreq.deleteFile(objpaths,stype);
            }
            else
               fsetting += sname+","+stype+"|";
         }
         // counter moves forward for every entry, kept or not, so OBJECT numbers stay aligned with
         // the positions in the stored list.
         counter++;
      }
      //get the new file objects
      for(int i=0;i<20;i++) {
          String file_object = "FILE"+""+i;
          String file_path = formreq.getParameter(file_object);
          if(file_path != null && !file_path.equals("")) {
            edit_bean.add_objlist(formreq.getParameter(file_object));
            fsetting += formreq.getParameter(file_object)+"|";
          }
       }
       edit_bean.set_objects(fsetting);
       edit_bean.set_filename("NCS_NEWS.TXT");
       edit_bean.set_status("PUBLISH");
       NewsAccessBean aNewsAccess = new NewsAccessBean();
       // The row is updated before the new content is handed to uploadTextArea, as in the publish
       // path.
       aNewsAccess.update_news(request,edit_bean,ncsdm.getDBType());
       formreq.uploadTextArea("CONTENT",objpaths,edit_bean.get_filename());
       NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_EDIT_OK.htm");
       xhtml.set_XHtmlMenu(url,user_bean);
       xhtml.set_XHtmlNewsEdit(request,edit_bean,url);
       out.println(xhtml.get_XHtmlContents());
    }else{
      response.sendRedirect(url.newsbrowse);
    }
      // end for edit
   }
  }
  
  catch(Exception e) {
	  // On any failure the NEWSEDIT attribute is already cleared, so a retry starts as a new
	  // publish.
	  log(e.getClass().getName()+" "+e.getMessage());
          response.sendRedirect(url.errorurl);
        }
    }

  /**Clean up
   */
  public void destroy() {
  }

  /**
   * Both paths are made canonical, so ".." and symbolic links are resolved before the comparison.
   * With base "/data/n1", the name "../n2/f" becomes "/data/n2/f" and gives false. The name "."
   * gives "/data/n1" itself, which also fails because the prefix needs a trailing separator.
   */
  private static boolean isInsideDir(String base, String name) throws IOException {
    File dir = new File(base).getCanonicalFile();
    File target = new File(dir, name).getCanonicalFile();
    return target.getPath().startsWith(dir.getPath() + File.separator);
  }
}
