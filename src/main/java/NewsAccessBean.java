/*
 * Reads news article files from disk, streams stored files to HTTP responses, and reads and writes
 * rows of the NEWS table joined to DEPARTMENTS. The query methods build SQL text, run it on the
 * connection that the inherited getConnection returns for the request, and copy each row into a
 * NewsBean. Date values are written as yyyy/MM/dd, and the dbType or dbtype argument picks the
 * literal syntax: TO_DATE for "Oracle", #date# for "ODBC", and a quoted string for anything else.
 * Inserts take their key from get_nextid, which both synchronized methods run under this
 * instance's lock.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewsAccessBean extends BaseDataAccess
{

  /**
   * Shorthand for the HTML-formatted read, with rawFormat false.
   */
  public String getNewsContents(NewsBean bean, String documentRoot)
    throws Exception
  {
    return getNewsContents(bean, documentRoot, false);
  }

  /**
   * Builds the result one character at a time. With rawFormat true the text comes back unchanged;
   * otherwise some whitespace is marked up for HTML. An empty file gives "", but any failure to
   * open or read gives null, so callers must tell null apart from an empty string.
   */
  public String getNewsContents(NewsBean bean, String documentRoot, boolean rawFormat)
    throws Exception
  {
    InputStreamReader inReader = null;
    char inBuffer[] = new char[4096];
    java.lang.String contents = "";
    // Character codes for line feed, space and horizontal tab, compared against each char read.
    int newline = 10;
    int space = 32;
    int horzTab = 9;

    // The three parts are joined with no separator added, so documentRoot and the objpath value
    // must end with a path separator where one is needed. For example, "/docs/" + "news/" +
    // "a.txt" gives "/docs/news/a.txt".
    String filePath = documentRoot + bean.get_objpath() + bean.get_filename();
    try {
      int readSize = 0;
      // FileReader decodes the bytes with the platform default charset.
      inReader = new FileReader(filePath);
      while ((readSize = inReader.read(inBuffer, 0, 4096))!= -1){
        for(int i=0; i < readSize ; i++){
          char c = inBuffer[i];
          // Each marker is placed before the original character, which is still kept. For example,
          // "a b\n" becomes "a&nbsp b<BR>\n", and a tab becomes four "&nbsp;" entities followed by
          // the tab.
          if (rawFormat){
            contents += c;
          }
          else if (c == newline){
            contents = new StringBuffer(contents).append("<BR>").append(c).toString();
          }
          else if (c == space){
            contents = new StringBuffer(contents).append("&nbsp").append(c).toString();
          }
          else if (c == horzTab){
            contents = new StringBuffer(contents).append("&nbsp;&nbsp;&nbsp;&nbsp;").append(c).toString();
          }
          else{
            contents += c;
          }
        }
      }
      inReader.close();
    }
    catch (Exception ex) {
      // Any exception, including a missing file, is reported only through this null return.
      contents = null;
    }
    return contents;
  }

  /**
   * Sends the file fileDir + fileName to the client inline, with a content type picked from the
   * file's extension. If dumpFile returns false, the response gets a 404 status. The stream is
   * flushed and closed in both cases.
   */
  public void showHostFile(String fileDir, String fileName, HttpServletResponse oRes) throws IOException
  {
    OutputStream oOutStream = null;
    // The type comes from the extension alone, not from the file's contents.
    String contentType = getContentType(fileName);
    oOutStream = oRes.getOutputStream();
    oRes.setContentType(contentType);
    // The file name goes into the header as given, with no quoting.
    oRes.setHeader("Content-disposition", "inline;filename=" + fileName);
    // dumpFile can return false after some bytes are already written, for example when a read
    // fails partway through.
    if (!dumpFile(fileDir, fileName, oOutStream))
      oRes.sendError(HttpServletResponse.SC_NOT_FOUND);
    oOutStream.flush();
    oOutStream.close();
  }

  /**********************************************************/
  /***                          private methods                                  ***/
  /**********************************************************/
  private boolean dumpFile(String sSrcDir, String sFile, OutputStream oOutStream)
  {
    // Copies the file to the stream in 4096-byte chunks. It returns true only when the whole file
    // is copied, and false when the path is rejected or an exception occurs.
    byte[] buff = new byte[4096];  // 4k file buffer
    int nReadCnt;
    FileInputStream oInStream = null;
    String sFullPath;
    boolean bRes = true;
    try
    {
      // Plain concatenation, so sSrcDir must end with a separator or be empty. For example,
      // "/data/news" + "a.pdf" gives "/data/newsa.pdf", which fails the prefix test below.
      sFullPath = sSrcDir+sFile;
      // An empty directory stands for the current working directory. Canonical form resolves "."
      // and ".." segments and symbolic links before the comparison.
      String sBasePath = new File(sSrcDir.length() == 0 ? "." : sSrcDir).getCanonicalPath();
      // The trailing separator stops a sibling directory from matching by prefix. For example,
      // "/data/news2/x" must not pass as a file under "/data/news".
      if (!sBasePath.endsWith(File.separator))
        sBasePath += File.separator;
      // Rejects any file that resolves outside the base directory. For example, base "/data/news/"
      // with file "../etc/x" resolves to "/data/etc/x", which does not start with the base, so the
      // method returns false.
      if (!new File(sFullPath).getCanonicalPath().startsWith(sBasePath))
        return false;
      oInStream = new FileInputStream(sFullPath);  // failure leaves oInStream null
      while ((nReadCnt = oInStream.read(buff)) != -1)
        oOutStream.write(buff, 0, nReadCnt);
      oInStream.close();
    }
    catch (Exception e)
    {
      // The caller turns this false into a 404.
      bRes = false;
    }
    finally
    {
      // Closes the input stream again when an exception skipped the close in the try block.
      if (oInStream != null) try { oInStream.close(); } catch (IOException e) {}
    }

    return bRes;
  }
  /**
   * Maps the text after the last dot, upper-cased, to a MIME type, so the match ignores case. For
   * example, "photo.JpG" gives "JPG", which maps to image/jpeg.
   */
  private String getContentType(String fileName)
  {
    if (fileName == null) return "text/html";
    String fileExt = "";
    String contentType = "";
    int dotPos = fileName.lastIndexOf(".");
    // A name with no dot, or with the dot only in first place such as ".gif", is treated as HTML.
    if (dotPos <= 0 )
      return "text/html";
    // A name ending in a dot, such as "report.", has an empty extension and is also treated as
    // HTML.
    if (dotPos == (fileName.length() - 1))
      return "text/html";
    // The branches are tried in order, and two of them test prefixes. "HTM" covers both HTM and
    // HTML. Any extension starting with "RA" that no earlier branch matched maps to realaudio.
    // "a.tar.gz" gives "GZ", which falls through to application/octet-stream.
    fileExt = fileName.substring(dotPos+1).toUpperCase();

       //Check WEB files
    if (fileExt.equals("GIF"))
      contentType = "image/gif";
    else if (fileExt.equals("PNG"))
      contentType = "image/png";
    else if (fileExt.equals("TIF"))   // TIFF
      contentType = "image/tiff";
    else if (fileExt.equals("JPG") || fileExt.equals("JPEG"))
      contentType = "image/jpeg";
    else if (fileExt.startsWith("HTM") || fileExt.equals("JSP") ||
       fileExt.equals("SHTML")|| fileExt.equals("JHTML"))
      contentType = "text/html";
    else if (fileExt.equals("TXT") || fileExt.equals("JAVA") ||
       fileExt.equals("C") || fileExt.equals("CPP") || fileExt.equals("PHP")||
       fileExt.equals("PL") || fileExt.equals("BAT") || fileExt.equals("JS"))
      contentType = "text/plain";

    // Document Types
    else if (fileExt.equals("PS"))
      contentType = "application/postscript";
    else if (fileExt.equals("PDF"))   // Acrobat
      contentType = "application/pdf";

    // Audio Types
    else if (fileExt.equals("MP3"))   // MPEG Layer-3
      contentType = "audio/mpeg";
    else if (fileExt.equals("MPEG") || fileExt.equals("MPE") ||
       fileExt.equals("MPG") || fileExt.equals("MPA"))
      contentType = "video/mpeg";
    else if (fileExt.equals("MID") || fileExt.equals("MIDI"))
      contentType = "audio/mid";
    else if (fileExt.equals("AU"))
      contentType = "audio/basic";
    // Video Types
    else if (fileExt.equals("AVI"))
      contentType = "video/avi";
    else if (fileExt.equals("MTS"))
      contentType = "application/metastream";
    else if (fileExt.equals("MOV") || fileExt.equals("QT"))
      contentType = "video/quicktime";

    // Other File Types
    else if (fileExt.equals("PPT"))
      contentType = "application/powerpoint";
    else if (fileExt.equals("RPM"))  // RealMedia Plugin
      contentType = "audio/x-pn-realaudio-plugin";
    else if (fileExt.equals("RAM") || fileExt.startsWith("RA"))
      contentType = "audio/x-pn-realaudio";
    else if (fileExt.equals("SWF"))
      contentType = "application/x-shockwave-flash";
    else if (fileExt.equals("WAV"))
      contentType = "audio/wav";

    else if (fileExt.equals("DOC") || fileExt.equals("RTF") || fileExt.equals("DOT"))
      contentType = "application/vnd.ms-word";
    else if (fileExt.equals("XLS") || fileExt.equals("XLM") || fileExt.equals("XLT"))
      contentType = "application/vnd.ms-excel";
    else if (fileExt.equals("XML") || fileExt.equals("XSL"))
      contentType = "text/xml";
    else if (fileExt.equals("ZIP"))
      contentType = "application/zip";
    else
      contentType = "application/octet-stream";
    return contentType;
  }

  // Doubles single quotes so a value can be embedded in an SQL string literal
  private static String escapeSql(String value)
  {
    // For example, "O'Brien" becomes "O''Brien". A null input comes back as null, and string
    // concatenation turns that into the text null, so a null field becomes 'null' inside the
    // quotes.
    return value == null ? null : value.replace("'", "''");
  }



       //----------------------------------------------------------------
    // Method:  get_news
    // Input:   HttpServletRequest request: HTTP request current session
  //          long news_id: news ID
    // Output:  NewsBean
    //----------------------------------------------------------------

  public NewsBean get_news(HttpServletRequest request, long news_id)
  throws Exception
  {
    // If no row matches, this bean is returned as the constructor left it, with no setter called.
    NewsBean rec = new NewsBean();
    PreparedStatement ps;
    ResultSet rs;

    StringBuffer sqlbuffer = new StringBuffer();
    // The inner join means news whose DEPARTMENT_ID has no match in DEPARTMENTS is never found.
    sqlbuffer.append("SELECT N.*, D.CODE, D.NAME FROM NEWS N, DEPARTMENTS D ");
    sqlbuffer.append("WHERE N.DEPARTMENT_ID = D.DEPARTMENT_ID ");
    // The id is a long, so it is written into the SQL text directly rather than bound as a
    // parameter.
    sqlbuffer.append(" AND NEWS_ID= " + news_id);

    try{
      Connection con = getConnection(request);
      ps = con.prepareStatement(sqlbuffer.toString());
      rs = ps.executeQuery();
      // If more than one row came back, each would overwrite the same bean, and the last row would
      // win.
      while (rs.next())
      {
        rec.set_news_id(rs.getLong("NEWS_ID"));
        rec.set_newstitle(rs.getString("NEWSTITLE"));
        rec.set_newsclass(rs.getString("NEWSCLASS"));
        rec.set_priority(rs.getString("PRIORITY"));
        rec.set_releasedate(rs.getDate("RELEASEDATE"));
        rec.set_department_id(rs.getLong("DEPARTMENT_ID"));
        rec.set_reporter(rs.getString("REPORTER"));
        rec.set_principal(rs.getString("PRINCIPAL"));
        rec.set_keywords(rs.getString("KEYWORDS"));
        rec.set_filename(rs.getString("FILENAME"));
        rec.set_objpath(rs.getString("OBJPATH"));
        rec.set_objects(rs.getString("OBJECTS"));
        rec.set_hyperlink(rs.getString("HYPERLINK"));
        rec.set_status(rs.getString("STATUS"));
        rec.set_created_by(rs.getLong("CREATED_BY"));
        rec.set_create_date(rs.getDate("CREATE_DATE"));
        rec.set_updated_by(rs.getLong("UPDATED_BY"));
        rec.set_update_date(rs.getDate("UPDATE_DATE"));
        rec.set_department_code(rs.getString("CODE"));
        rec.set_department_name(rs.getString("NAME"));
      }
      rs.close();
      ps.close();
      return rec;
    }
    catch(SQLException sqlex){
      throw sqlex;
    }
  }

  //----------------------------------------------------------------
  // Method:  get_newslist_bynewsclass
  // Input:   HttpServletRequest request: HTTP request current session
  // Output:  returns an array of NewsBean
  //----------------------------------------------------------------
  public ArrayList get_newslist_bynewsclass(HttpServletRequest request,
                                            String newsclass, int iTopCount)
      throws Exception {
    PreparedStatement ps;
    ResultSet rs;
    StringBuffer sbuffer = new StringBuffer();
    // Uses the same join as get_news, so only news with a matching department is listed.
    sbuffer.append("SELECT N.*, D.CODE, D.NAME FROM NEWS N, DEPARTMENTS D ");
    sbuffer.append("WHERE N.DEPARTMENT_ID = D.DEPARTMENT_ID ");
    sbuffer.append("AND N.NEWSCLASS = ? ");
    // Newest release date comes first. Rows with the same date are ordered by PRIORITY ascending,
    // compared the way the database orders that column.
    sbuffer.append("ORDER BY RELEASEDATE DESC, PRIORITY ");

    ArrayList listBean = new ArrayList();
    try {
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      // The news class is bound as a parameter, so it needs no quote escaping.
      ps.setString(1, newsclass);
      int iCount = 0;
      rs = ps.executeQuery();
      // rs.next() runs before the count check, so one extra row is fetched once the cap is
      // reached. An iTopCount of zero or less gives an empty list. For example, 10 matching rows
      // with iTopCount 3 give 3 beans.
      while (rs.next() && iCount < iTopCount) {
        NewsBean rec = new NewsBean();
        rec.set_news_id(rs.getLong("NEWS_ID"));
        rec.set_newstitle(rs.getString("NEWSTITLE"));
        rec.set_newsclass(rs.getString("NEWSCLASS"));
        rec.set_priority(rs.getString("PRIORITY"));
        rec.set_releasedate(rs.getDate("RELEASEDATE"));
        rec.set_department_id(rs.getLong("DEPARTMENT_ID"));
        rec.set_reporter(rs.getString("REPORTER"));
        rec.set_principal(rs.getString("PRINCIPAL"));
        rec.set_keywords(rs.getString("KEYWORDS"));
        rec.set_filename(rs.getString("FILENAME"));
        rec.set_objpath(rs.getString("OBJPATH"));
        rec.set_objects(rs.getString("OBJECTS"));
        rec.set_hyperlink(rs.getString("HYPERLINK"));
        rec.set_status(rs.getString("STATUS"));
        rec.set_created_by(rs.getLong("CREATED_BY"));
        rec.set_create_date(rs.getDate("CREATE_DATE"));
        rec.set_updated_by(rs.getLong("UPDATED_BY"));
        rec.set_update_date(rs.getDate("UPDATE_DATE"));
        rec.set_department_code(rs.getString("CODE"));
        rec.set_department_name(rs.getString("NAME"));
        listBean.add(rec);
        iCount ++ ;
      }
      rs.close();
      ps.close();
      return listBean;
    }
    catch (SQLException sqlex) {
      throw sqlex;
    }
  }

  //----------------------------------------------------------------
  // Method:  get_QueryResultList
  // Input:   HttpServletRequest request: HTTP request current session
  //          NewsQueryBean queryBean: query condition class
  // Output:  returns an array of NewsBean
  //----------------------------------------------------------------
  public ArrayList get_QueryResultList(HttpServletRequest request,
                                       NewsQueryBean queryBean, int iTopCount,
                                       String dbtype) throws Exception {
    PreparedStatement ps;
    ResultSet rs;

    StringBuffer sbuffer = new StringBuffer();

    // Each filter that is non-null and non-empty adds one AND condition, so an empty query bean
    // lists every joined row. The result rows are read the same way as in
    // get_newslist_bynewsclass.
    sbuffer.append("SELECT N.*, D.CODE, D.NAME FROM NEWS N, DEPARTMENTS D ");
    sbuffer.append("WHERE N.DEPARTMENT_ID = D.DEPARTMENT_ID ");
    String newstitle = queryBean.get_newstitle();
    if ( newstitle!= null && newstitle.length() != 0)
    {
      // The title matches as a substring. Class, priority and principal, below, must match
      // exactly.
      sbuffer.append(" AND NEWSTITLE LIKE '%" + escapeSql(newstitle) + "%'");
    }
    String newsclass = queryBean.get_newsclass();
    if ( newsclass!= null && newsclass.length() != 0)
    {
      sbuffer.append(" AND NEWSCLASS='" + escapeSql(newsclass) + "'");
    }
    String priority = queryBean.get_priority();
    if ( priority!= null && priority.length() != 0)
    {
      sbuffer.append(" AND PRIORITY='" + escapeSql(priority) + "'");
    }
    String principal = queryBean.get_principal();
    if ( principal!= null && principal.length() != 0)
    {
      sbuffer.append(" AND PRINCIPAL='" + escapeSql(principal) + "'");
    }
    // Only the day is kept: any time of day in the bound dates is dropped before the dates are
    // compared.
    String datefmt = "yyyy/MM/dd";
    DateFormat formatter = new SimpleDateFormat(datefmt);

    // from release date
    java.util.Date releasedatefrom = queryBean.get_releasedatefrom();
    if (releasedatefrom != null)
    {
      String dateString =formatter.format(releasedatefrom);
      // dbtype is compared only when a date bound is set, and then it must not be null. The lower
      // and upper bounds are both inclusive.
      if (dbtype.compareToIgnoreCase("Oracle") == 0) {
        sbuffer.append(" AND RELEASEDATE>=TO_DATE('" + dateString + "', 'YYYY/MM/DD')");
      }
      else if (dbtype.compareToIgnoreCase("ODBC") == 0) {
        sbuffer.append(" AND RELEASEDATE>=#" + dateString + "#");
      }
      else {
        sbuffer.append(" AND RELEASEDATE>='" + dateString + "'");
      }
    }
    // to release date
    java.util.Date releasedateto = queryBean.get_releasedateto();
    if (releasedateto != null)
    {
      String dateString =formatter.format(releasedateto);
      if (dbtype.compareToIgnoreCase("Oracle") == 0) {
        sbuffer.append(" AND RELEASEDATE<=TO_DATE('" + dateString + "', 'YYYY/MM/DD')");
      }
      else if (dbtype.compareToIgnoreCase("ODBC") == 0) {
        sbuffer.append(" AND RELEASEDATE<=#" + dateString + "#");
      }
      else {
        sbuffer.append(" AND RELEASEDATE<='" + dateString + "'");
      }
    }

    // Splits the keywords on commas and ORs one LIKE condition per part, wrapped in a single AND
    // group. For example, "a,b" gives AND ( KEYWORDS LIKE '%a%' OR KEYWORDS LIKE '%b%' ).
    String keywords = queryBean.get_keywords();
    if ((keywords != null) && (keywords.length() != 0)) {
      int ording = 0;
      String temp = keywords;
      // comma separated keywords are OR-ed together
      while(temp != null && temp.length() != 0 ){
        String keyword;
        if( ording == 0 )
          sbuffer.append(" AND ( ");
        else
           sbuffer.append(" OR " );
        // A leading or doubled comma yields an empty part, whose LIKE '%%' matches every row with
        // a non-null KEYWORDS value.
        int pos = temp.indexOf(",");
        if( pos >= 0 ){
          keyword = temp.substring(0, pos);
          sbuffer.append(" KEYWORDS LIKE '%" + escapeSql(keyword) + "%'");
          temp = temp.substring(pos+1);
        }
        else{
          sbuffer.append(" KEYWORDS LIKE '%" + escapeSql(temp) + "%'");
          temp = null;
        }
        ording ++ ;
      }
      // This line is reached only after at least one term, because a non-empty string always
      // yields one, so the group is never empty.
      sbuffer.append(" ) ");
    }
    // Uses the same ordering as get_newslist_bynewsclass, so the iTopCount cap keeps the newest
    // items.
    sbuffer.append(" ORDER BY RELEASEDATE DESC, PRIORITY " );

    ArrayList listBean = new ArrayList();
    try{
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      int iCount =0;
      rs = ps.executeQuery();
      while (rs.next() && iCount < iTopCount) {
        NewsBean rec = new NewsBean();
        rec.set_news_id(rs.getLong("NEWS_ID"));
        rec.set_newstitle(rs.getString("NEWSTITLE"));
        rec.set_newsclass(rs.getString("NEWSCLASS"));
        rec.set_priority(rs.getString("PRIORITY"));
        rec.set_releasedate(rs.getDate("RELEASEDATE"));
        rec.set_department_id(rs.getLong("DEPARTMENT_ID"));
        rec.set_reporter(rs.getString("REPORTER"));
        rec.set_principal(rs.getString("PRINCIPAL"));
        rec.set_keywords(rs.getString("KEYWORDS"));
        rec.set_filename(rs.getString("FILENAME"));
        rec.set_objpath(rs.getString("OBJPATH"));
        rec.set_objects(rs.getString("OBJECTS"));
        rec.set_hyperlink(rs.getString("HYPERLINK"));
        rec.set_status(rs.getString("STATUS"));
        rec.set_created_by(rs.getLong("CREATED_BY"));
        rec.set_create_date(rs.getDate("CREATE_DATE"));
        rec.set_updated_by(rs.getLong("UPDATED_BY"));
        rec.set_update_date(rs.getDate("UPDATE_DATE"));
        rec.set_department_code(rs.getString("CODE"));
        rec.set_department_name(rs.getString("NAME"));
        listBean.add(rec);
        iCount ++;
      }
      rs.close();
      ps.close();
      return listBean;
    }
    catch (SQLException sqlex) {
      throw sqlex;
    }
  }

  //----------------------------------------------------------------
  // Method:  getNewsCounts
  // Input:   HttpServletRequest request: HTTP request current session
  //          long dept_id: department id
  // Output:  return long integer value of news counts
  //----------------------------------------------------------------
  public long getNewsCounts(HttpServletRequest request, long dept_id,
                            Date from_date, Date to_date, String dbType)
      throws Exception {
    PreparedStatement ps;
    ResultSet rs;
    // Stays 0 only if the query returns no row, which an aggregate COUNT without GROUP BY does not
    // do.
    long newsCounts = 0;

    StringBuffer sbuffer = new StringBuffer();
    sbuffer.append("SELECT COUNT(NEWS_ID) AS NEWSCOUNT FROM NEWS ");
    // Counts the NEWS table alone, with no join, so news whose department is missing from
    // DEPARTMENTS is still counted.
    sbuffer.append("WHERE DEPARTMENT_ID = " + dept_id + " ");

    String datefmt = "yyyy/MM/dd";
    DateFormat formatter = new SimpleDateFormat(datefmt);
    // Each bound is optional and inclusive, and uses the same dbType literal rules as
    // get_QueryResultList.
    if (from_date != null)
    {
      String start_date = formatter.format(from_date);
      if (dbType.compareToIgnoreCase("Oracle") == 0) {
        sbuffer.append(" AND RELEASEDATE>=TO_DATE('" + start_date + "', 'YYYY/MM/DD')");
      }
      else if (dbType.compareToIgnoreCase("ODBC") == 0) {
        sbuffer.append(" AND RELEASEDATE>=#" + start_date + "#");
      }
      else {
        sbuffer.append(" AND RELEASEDATE>='" + start_date + "'");
      }

    }
    if (to_date != null)
    {
      String end_date = formatter.format(to_date);
      if (dbType.compareToIgnoreCase("Oracle") == 0) {
        sbuffer.append(" AND RELEASEDATE<=TO_DATE('" + end_date + "', 'YYYY/MM/DD')");
      }
      else if (dbType.compareToIgnoreCase("ODBC") == 0) {
        sbuffer.append(" AND RELEASEDATE<=#" + end_date + "#");
      }
      else {
        sbuffer.append(" AND RELEASEDATE<='" + end_date + "'");
      }
    }

    try{
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      rs = ps.executeQuery();
      // COUNT(NEWS_ID) counts only rows where NEWS_ID is not null.
      if (rs.next()) {
        newsCounts = rs.getLong("NEWSCOUNT");
      }
      rs.close();
      ps.close();
    }
    catch (SQLException sqlex) {
      // Logs to standard output and rethrows, so the caller still sees the failure.
      System.out.println("Get Error reading news count");
      throw sqlex;
    }
    return newsCounts;
  }

  //----------------------------------------------------------------
  // Method:  update_news
  // Input:   HttpServletRequest request: HTTP request current session
  //          NewsBean recNews: news information
  //          String dbType: database type
  // Output:  none
  //----------------------------------------------------------------
  public void update_news(HttpServletRequest request, NewsBean recNews,
                          String dbType) throws Exception {
    PreparedStatement ps;
    try {
      // Rewrites every editable column of the row with recNews's NEWS_ID, taking the values from
      // recNews. CREATED_BY and CREATE_DATE are left untouched. Title, class, priority, reporter,
      // principal, filename and objpath are written as given.
      StringBuffer sbuffer = new StringBuffer();
      sbuffer.append("UPDATE NEWS SET NEWSTITLE='" + escapeSql(recNews.get_newstitle()) + "'");
      sbuffer.append(", NEWSCLASS='" + escapeSql(recNews.get_newsclass()) + "'");
      sbuffer.append(", PRIORITY='" + escapeSql(recNews.get_priority()) + "'");

      // release date
      String datefmt = "yyyy/MM/dd";
      DateFormat formatter = new SimpleDateFormat(datefmt);
      // Release date and update date are formatted with no null check, so both must be set on
      // recNews.
      String release_date = formatter.format(recNews.get_releasedate());
      if (dbType.compareToIgnoreCase("Oracle") == 0)
        sbuffer.append(", RELEASEDATE=TO_DATE('" + release_date + "', 'YYYY/MM/DD')");
      else if (dbType.compareToIgnoreCase("ODBC") == 0)
        sbuffer.append(", RELEASEDATE=#" + release_date + "#");
      else
        sbuffer.append(", RELEASEDATE='" + release_date + "'");
      // Numeric ids are written unquoted.
      sbuffer.append(", DEPARTMENT_ID=" + recNews.get_department_id());

      sbuffer.append(", REPORTER='" + escapeSql(recNews.get_reporter()) + "'");
      sbuffer.append(", PRINCIPAL='" + escapeSql(recNews.get_principal()) + "'");
      String keywords = recNews.get_keywords();
      // For keywords, objects, hyperlink and status, an empty or null value stores SQL NULL rather
      // than an empty string.
      if (keywords != null && keywords.length() != 0)
        sbuffer.append(", KEYWORDS='" + escapeSql(keywords) + "'");
      else
        sbuffer.append(", KEYWORDS=NULL");
      sbuffer.append(", FILENAME='" + escapeSql(recNews.get_filename()) + "'");
      sbuffer.append(", OBJPATH='" + escapeSql(recNews.get_objpath()) + "'");
      String objects = recNews.get_objects();
      if (objects != null && objects.length() != 0)
        sbuffer.append(", OBJECTS='" + escapeSql(objects) + "'");
      else
        sbuffer.append(", OBJECTS=NULL");
      String hyperlink = recNews.get_hyperlink();
      if (hyperlink != null && hyperlink.length() != 0)
        sbuffer.append(", HYPERLINK='" + escapeSql(hyperlink) + "'");
      else
        sbuffer.append(", HYPERLINK=NULL");
      String status = recNews.get_status();
      if (status != null && status.length() != 0)
        sbuffer.append(", STATUS='" + escapeSql(status) + "'");
      else
        sbuffer.append(", STATUS=NULL");
      sbuffer.append(", UPDATED_BY=" + recNews.get_updated_by());
      String update_date = formatter.format(recNews.get_update_date());
      if (dbType.compareToIgnoreCase("Oracle") == 0)
        sbuffer.append(", UPDATE_DATE=TO_DATE('" + update_date + "', 'YYYY/MM/DD')");
      else if (dbType.compareToIgnoreCase("ODBC") == 0)
        sbuffer.append(", UPDATE_DATE=#" + update_date + "#");
      else
        sbuffer.append(", UPDATE_DATE='" + update_date + "'");
      sbuffer.append(" WHERE NEWS_ID=" + recNews.get_news_id());
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      // The count of updated rows is not checked, so an unknown NEWS_ID changes nothing and raises
      // no error.
      ps.executeUpdate();
      ps.close();
    }
    catch (SQLException sqlex) {
      throw sqlex;
    }

  }

  //----------------------------------------------------------------
  // Method:  insert_news
  // Input:   HttpServletRequest request: HTTP request current session
  //          NewsBean recNews: news information
  // Output:  none
  //----------------------------------------------------------------
  public synchronized void insert_news(HttpServletRequest request,
                                       NewsBean recNews,
                                       String dbType) throws Exception {
    PreparedStatement ps;
    try{
      // The new id is also stored back into recNews, so the caller can read it after the insert.
      // get_nextid takes the same monitor, which is reentrant. Both locks cover only this
      // instance.
      recNews.set_news_id(get_nextid(request));
      StringBuffer sbuffer = new StringBuffer();
      // The eighteen column names here must stay in the same order as the eighteen values appended
      // below. Adding a column means changing both lists together.
      sbuffer.append(
          "INSERT INTO NEWS (NEWS_ID, NEWSTITLE, NEWSCLASS, PRIORITY");
      sbuffer.append(
          ", RELEASEDATE, DEPARTMENT_ID, REPORTER, PRINCIPAL, KEYWORDS");
      sbuffer.append(
          ", FILENAME, OBJPATH, OBJECTS, HYPERLINK, STATUS");
      sbuffer.append(", CREATED_BY, CREATE_DATE, UPDATED_BY, UPDATE_DATE) ");
      // Values follow the column order. Text values are quoted and escaped, and ids are written
      // unquoted.
      sbuffer.append(" VALUES (" + recNews.get_news_id());
      sbuffer.append(", '" + escapeSql(recNews.get_newstitle()) + "'");
      sbuffer.append(", '" + escapeSql(recNews.get_newsclass()) + "'");
      sbuffer.append(", '" + escapeSql(recNews.get_priority()) + "'");

      // release date
      String datefmt = "yyyy/MM/dd";
      DateFormat formatter = new SimpleDateFormat(datefmt);
      // Release, create and update dates must all be non-null, and each one is rendered with the
      // dbType literal rules.
      String release_date = formatter.format(recNews.get_releasedate());
      if (dbType.equalsIgnoreCase("Oracle"))
        sbuffer.append(", TO_DATE('" + release_date + "', 'YYYY/MM/DD')");
      else if (dbType.equalsIgnoreCase("ODBC"))
        sbuffer.append(", #" + release_date + "#");
      else
        sbuffer.append(", '" + release_date + "'");
      sbuffer.append(", " + recNews.get_department_id());
      sbuffer.append(", '" + escapeSql(recNews.get_reporter()) + "'");
      sbuffer.append(", '" + escapeSql(recNews.get_principal()) + "'");
      String keywords = recNews.get_keywords();
      if (keywords != null && keywords.length() != 0)
        sbuffer.append(", '" + escapeSql(keywords) + "'");
      else
        sbuffer.append(", NULL");
      sbuffer.append(", '" + escapeSql(recNews.get_filename()) + "'");
      sbuffer.append(", '" + escapeSql(recNews.get_objpath()) + "'");
      String objects = recNews.get_objects();
      if (objects != null && objects.length() != 0)
        sbuffer.append(", '" + escapeSql(objects) + "'");
      else
        sbuffer.append(", NULL");
      String hyperlink = recNews.get_hyperlink();
      if (hyperlink != null && hyperlink.length() != 0)
        sbuffer.append(", '" + escapeSql(hyperlink) + "'");
      else
        sbuffer.append(", NULL");
      String status = recNews.get_status();
      if (status != null && status.length() != 0)
        sbuffer.append(", '" + escapeSql(status) + "'");
      else
        sbuffer.append(", NULL");
      // Unlike update_news, the insert writes the creator and creation date as well.
      sbuffer.append(", " + recNews.get_created_by());
      String create_date = formatter.format(recNews.get_create_date());
      if (dbType.equalsIgnoreCase("Oracle"))
        sbuffer.append(", TO_DATE('" + create_date + "', 'YYYY/MM/DD')");
      else if (dbType.equalsIgnoreCase("ODBC"))
        sbuffer.append(", #" + create_date + "#");
      else
        sbuffer.append(", '" + create_date + "'");
      sbuffer.append(", " + recNews.get_updated_by());
      String update_date = formatter.format(recNews.get_update_date());
      if (dbType.equalsIgnoreCase("Oracle"))
        sbuffer.append(", TO_DATE('" + update_date + "', 'YYYY/MM/DD')");
      else if (dbType.equalsIgnoreCase("ODBC"))
        sbuffer.append(", #" + update_date + "#");
      else
        sbuffer.append(", '" + update_date + "'");
      sbuffer.append(")");
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      ps.executeUpdate();
      ps.close();
    }
    catch (SQLException sqlex) {
      throw sqlex;
    }

  }

  //----------------------------------------------------------------
  // Method:  get_nextid
  // Input:   HttpServletRequest request
  // Output:  return next available news id for a new entry.
  //----------------------------------------------------------------
  protected synchronized long get_nextid(HttpServletRequest request)
  throws Exception
  {
    long next_id = 0;
    PreparedStatement ps;
    ResultSet rs;
    long count;
    StringBuffer sbuffer = new StringBuffer();
    // COUNT(*) is fetched together with MAX because MAX over an empty table is SQL NULL.
    sbuffer.append("SELECT MAX(NEWS_ID) AS MAX_ID, COUNT(*) AS COUNT  FROM NEWS ");
    try{
      Connection con = getConnection(request);
      ps = con.prepareStatement(sbuffer.toString());
      rs = ps.executeQuery();
      long max_id = 0;
      while (rs.next())
      {
        count = rs.getLong("COUNT");
        // With an empty table, max_id stays 0, so the first id issued is 1.
        if ( count != 0)
        {
          max_id = rs.getLong("MAX_ID");
        }
      }
      rs.close();
      ps.close();
      // For example, existing ids 1, 2 and 7 give 8. Gaps below the maximum are never reused.
      next_id = max_id + 1;
    }
    catch(SQLException sqlex){
      throw sqlex;
    }
    return  next_id;
  }

}
