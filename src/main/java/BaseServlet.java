/*
 * Base servlet whose init() copies database settings, page URLs, directories and display options
 * from context init parameters into a shared NcsDm and an NcsUrlBean. Where a configured directory
 * is missing on disk, it falls back to a path inside the web app. Every request is switched to
 * ISO-8859-1 decoding before dispatch, and getParameter rebuilds each value from those raw bytes.
 * setDMSessionVar puts the shared NcsDm into the session, where BaseDataAccess looks it up. The
 * XHtml helpers split template text around marker strings, and fill_XHtmlVariavles substitutes
 * placeholders.
 */
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BaseServlet extends HttpServlet {

 protected boolean ServerIdentification = true;

 // content type
 protected static final String UTF_CONTENT_TYPE = "text/html; charset=UTF-8";
 protected static final String CN_CONTENT_TYPE = "text/html; charset=GB2312";
 protected static final String EN_CONTENT_TYPE = "text/html; charset=ISO-8859-1";
 protected static final String JA_CONTENT_TYPE = "text/html; charset=Shift_JIS";
 /**
  * UTF-8 is the default; the other content-type constants are alternatives that subclasses can
  * assign to this field.
  */
 protected String CONTENT_TYPE = UTF_CONTENT_TYPE;

 /**
  * Null until init() fetches the data module, so nothing may use it before the container has
  * initialised the servlet.
  */
 protected NcsDm ncsdm = null;
 /**
  * init() overwrites only the fields whose init parameter is present, so the others keep
  * NcsUrlBean's own initial values.
  */
 protected NcsUrlBean url = new NcsUrlBean();

 public void init(ServletConfig aConfig) throws ServletException {
  super.init(aConfig);
 }

 public void init() throws ServletException {
  super.init();
  // Each database setting is applied only if its parameter exists, so an absent one leaves the
  // data module's current value untouched.
  ncsdm = NcsDm.getDataModule();

  String lDbType = null;
  lDbType = getServletContext().getInitParameter("DatabaseTYPE");
  if (lDbType != null) ncsdm.setDBType(lDbType);
  String lDbUrl = null;
  lDbUrl = getServletContext().getInitParameter("DatabaseURL");
  if (lDbUrl != null) ncsdm.setDBUrl(lDbUrl);
  String lDbUser = null;
  lDbUser = getServletContext().getInitParameter("DatabaseUser");
  if (lDbUser != null) ncsdm.setDBUser(lDbUser);
  String lDbPassword = null;
  lDbPassword = getServletContext().getInitParameter("DatabasePassword");
  if (lDbPassword != null) ncsdm.setDBPassword(lDbPassword);

  String lRoot = null;
  lRoot = getServletContext().getInitParameter("ROOT");
  if (lRoot != null) url.root=lRoot;
  String lMain = null;
  lMain = getServletContext().getInitParameter("MAIN");
  if (lMain != null) url.main=lMain;
  String lLogin = null;
  lLogin = getServletContext().getInitParameter("LOGIN");
  if (lLogin != null) url.login=lLogin;
  String lNewsPublish = null;
  lNewsPublish = getServletContext().getInitParameter("NEWSPUBLISH");
  if (lNewsPublish != null) url.newspublish=lNewsPublish;
  String lNewsQuery = null;
  lNewsQuery = getServletContext().getInitParameter("NEWSQUERY");
  if (lNewsQuery != null) url.newsquery=lNewsQuery;
  String lNewsBrowse = null;
  lNewsBrowse = getServletContext().getInitParameter("NEWSBROWSE");
  if (lNewsBrowse != null) url.newsbrowse=lNewsBrowse;
  String lNewsForm = null;
  lNewsForm = getServletContext().getInitParameter("NEWSFORM");
  if (lNewsForm != null) url.newsform=lNewsForm;
  String lNcsPublish = null;
  lNcsPublish = getServletContext().getInitParameter("NCSPUBLISH");
  if (lNcsPublish != null) url.ncspublish=lNcsPublish;
  String lNcsConfig = null;
  lNcsConfig = getServletContext().getInitParameter("NCSCONFIG");
  if (lNcsConfig != null) url.ncsconfig=lNcsConfig;
  String lNcsHelp = null;
  lNcsHelp = getServletContext().getInitParameter("NCSHELP");
  if (lNcsHelp != null) url.ncshelp=lNcsHelp;
  String lNcsStatistics = null;
  lNcsStatistics = getServletContext().getInitParameter("NCSSTATISTICS");
  if (lNcsStatistics != null) url.ncsstatistics=lNcsStatistics;

  String lExceptionURL = null;
  lExceptionURL = getServletContext().getInitParameter("EXCEPTIONURL");
  if (lExceptionURL != null) url.errorurl=lExceptionURL;
  String lUnauthorizedURL = null;
  lUnauthorizedURL = getServletContext().getInitParameter("UNAUTHORIZEDURL");
  if (lUnauthorizedURL != null) url.unauthorizedurl=lUnauthorizedURL;

  String lBasedir = null;
  lBasedir = getServletContext().getInitParameter("BASEDIR");
  if (lBasedir != null) url.basedir=lBasedir;
  
  // Checked after the override, so a configured path that doesn't exist also falls back. The
  // fallback gets a separator appended: for example, a real path of /srv/app/news becomes
  // /srv/app/news/.
  if (!(new File(url.basedir)).exists()) 
  {
   url.basedir = getServletContext().getRealPath("/news");
   url.basedir = url.basedir + System.getProperty("file.separator");
  }

  String lHomedir = null;
  lHomedir = getServletContext().getInitParameter("HOMEDIR");
  if (lHomedir != null) url.homedir=lHomedir;
    // Same existence check for the home directory, but the fallback web-app root gets no separator
    // appended.
    if (!(new File(url.homedir)).exists()) 
  {
   url.homedir = getServletContext().getRealPath("/");
  } 
  
  String lLanguage = null;
  lLanguage = getServletContext().getInitParameter("LANGUAGE");
  if (lLanguage != null) url.language=lLanguage;
  String lBgcolor = null;
  lBgcolor = getServletContext().getInitParameter("BGCOLOR");
  if (lBgcolor != null) url.bgcolor=lBgcolor;
  String lForecolor = null;
  lForecolor = getServletContext().getInitParameter("FORECOLOR");
  if (lForecolor != null) url.forecolor=lForecolor;
  String lFileNumber = null;
  lFileNumber = getServletContext().getInitParameter("FILENUMBER");
  // A non-numeric value makes parseInt throw, and the catch keeps the existing filenumber. For
  // example, "abc" leaves the default in place.
  if (lFileNumber != null) 
  {
   try
   {url.filenumber=java.lang.Integer.parseInt(lFileNumber);}
   catch(Exception e)
   {url.filenumber=url.filenumber;}
  }

 }

 public void destroy() {
 }

 /**
  * Parameters of the body and of the query string are decoded as ISO-8859-1, so the servlets can
  * decode their bytes again as UTF-8.
  */
 protected void service(HttpServletRequest aReq, HttpServletResponse aRes) throws ServletException, IOException {
  // Must run before any parameter is read, because the container fixes the request encoding when
  // parameters are first parsed.
  aReq.setCharacterEncoding("ISO-8859-1");
  aReq.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", "ISO-8859-1");
  super.service(aReq, aRes);
 }




 /**
  * Stores the shared NcsDm only when the session has none yet, so a module already in the session
  * is kept. It must run before BaseDataAccess.getConnection is used for that session.
  */
 public void setDMSessionVar(HttpServletRequest aReq)
 {
  HttpSession session=aReq.getSession(true);
  NcsDm lDm = (NcsDm)session.getAttribute("NCSDM");
  if (lDm == null) session.setAttribute("NCSDM", ncsdm);
 }

 /**
  * Builds a name-to-value table keeping only the first value of each parameter. Each value is
  * turned back into its ISO-8859-1 bytes and decoded again with the JISAutoDetect charset. A
  * parameter whose decoding raises UnsupportedEncodingException is left out of the table.
  */
 protected Hashtable getParameter(HttpServletRequest aReq) {
  Hashtable lParameter = new Hashtable();
  Enumeration lNames = aReq.getParameterNames();
  String name = null;
  String [] values= null;

  while (lNames.hasMoreElements()) 
  {
   name = (String)lNames.nextElement();
   values = aReq.getParameterValues(name);

   try
   {lParameter.put(name, new String( values[0].getBytes("8859_1"), "JISAutoDetect"));}
   catch (java.io.UnsupportedEncodingException lue) {}
  }
  return lParameter;
 }

 /**
  * Returns the text before the '<' that opens the tag holding aMarkString, found by scanning
  * backwards from the mark. For example, "ab<body x>" with "body" finds '<' at index 2 and returns
  * "ab". If the mark is absent, or no '<' precedes it so that substring throws, the input comes
  * back unchanged.
  */
 public String get_XHtmlBeforeBody(String aXHtmlString, String aMarkString)
 {
  String lTempStr00 = "";

  try 
  {   
   lTempStr00 = aXHtmlString;
   if (lTempStr00!=null && lTempStr00!="")
   {
     int istart = lTempStr00.indexOf(aMarkString);
     if (istart>=0)
     {
        // Starts one character before the mark, so a '<' directly in front of it, as in "<body",
        // is found.
        int i=istart-1;
        String tempStr = null;
        while (i>=0)
        {
         tempStr = lTempStr00.substring(i,i+1);
         if (tempStr.compareToIgnoreCase("<")==0) break;
         --i;
        }
        lTempStr00 = lTempStr00.substring(0,i);
        }
   }
  }
  catch (Exception e) {}
  return lTempStr00;
 }

 /**
  * Returns the span from the '<' opening the begin-mark tag through the first '>' after the end
  * mark. For example, "a<body>x</body>b" with "body" and "/body" finds '<' at 1 and takes the tail
  * "<body>x</body>b"; "/body" sits at 8 in that tail and '>' at 13, giving "<body>x</body>". The
  * result is empty if the begin mark or its '<' is missing, and is the whole tail if the end mark
  * is absent.
  */
 public String get_XHtmlBody(String aXHtmlString, String aBeginMarkString, String aEndMarkString)
 {
  String lTempStr00 = "";
  String lTempStr01 = "";

  try 
  {   
   lTempStr00 = aXHtmlString;
   if (lTempStr00!=null && lTempStr00!="")
   {
     int istart = lTempStr00.indexOf(aBeginMarkString);
     if (istart>=0)
     {
        int i=istart-1;
        String tempStr = null;
        while (i>=0)
        {
         tempStr = lTempStr00.substring(i,i+1);
         if (tempStr.compareToIgnoreCase("<")==0) break;
         --i;
        }
        lTempStr01 = lTempStr00.substring(i);
        lTempStr00 = lTempStr00.substring(0,i);
        
        // The end mark is searched from the start of the tail, which includes the begin tag
        // itself.
        int iend = lTempStr01.indexOf(aEndMarkString);
        if (iend>=0)
        {
         i = iend+aEndMarkString.length();
         while (i<lTempStr01.length())
         {
          tempStr = lTempStr01.substring(i,i+1);
          if (tempStr.compareToIgnoreCase(">")==0) break; 
          ++i;
         }
         lTempStr01 = lTempStr01.substring(0,i+1);
        }
        
     }  
   }
  }
  catch (Exception e) {}
  return lTempStr01;
 }

 /**
  * Returns the text after the first '>' following aMarkString. For example, "<body x>rest" with
  * "body" gives "rest". If the mark is absent, the input is returned unchanged; if no '>' follows
  * it, the result is empty.
  */
 public String get_XHtmlAfterBody(String aXHtmlString, String aMarkString)
 {
  String lTempStr00 = "";

   lTempStr00 = aXHtmlString;
   if (lTempStr00!=null && lTempStr00!="")
   {
       int i = lTempStr00.indexOf(aMarkString);
       if (i>=0)
        {
         // Scanning starts after the mark, so a '>' inside the mark itself is never taken as the
         // tag's end.
         i = i + aMarkString.length();
         String tempStr = null;
         while (i<lTempStr00.length())
         {
          tempStr = lTempStr00.substring(i,i+1);
          if (tempStr.compareToIgnoreCase(">")==0) break;
          ++i;
         }   
          lTempStr00 = lTempStr00.substring(Math.min(i+1, lTempStr00.length()));
         }
     }
  return lTempStr00;
 }

 /**
  * Replaces every occurrence of aVarName by copying the text before each match, then aVarString,
  * then continuing after the match. For example, "a$Xb$X" with "$X" and "1" gives "a1b1". A null
  * template yields an empty string, and because only the remaining input is searched, inserted
  * text is never expanded again.
  */
 public String fill_XHtmlVariavles( String aXHtmlString, String aVarName, String aVarString)
 {
  StringBuffer lFillStringBuffer = new StringBuffer(); 
  
  String lTempStr00 = aXHtmlString;
  int istart = 0;

  while (lTempStr00!=null && lTempStr00!="")
  {
   istart = lTempStr00.indexOf(aVarName);
   if (istart<0) 
   {
    lFillStringBuffer.append(lTempStr00);
    break;
   }
   lFillStringBuffer.append(lTempStr00.substring(0,istart));
   lFillStringBuffer.append(aVarString);
   lTempStr00 = lTempStr00.substring(istart+aVarName.length());
  } //end while  
  
  return lFillStringBuffer.toString();
 }

}
