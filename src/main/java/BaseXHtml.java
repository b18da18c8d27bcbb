/**
 * Loads a page template from disk into XHTML_CONTENTS and cuts that stored text around marker
 * strings into the part before a tag, the span from that tag to a closing mark, and the part after
 * a tag. ReadXHtml appends what it reads rather than replacing it, so a second read concatenates
 * unless set_XHtmlContents resets the text first. The three cutters scan the same way as
 * BaseServlet's methods of the same names, but read the stored contents instead of an argument.
 */
public class BaseXHtml {
 
 /**
  * Starts empty; ReadXHtml appends to it and set_XHtmlContents replaces it.
  */
 protected String XHTML_CONTENTS=""; 

 public void ReadXHtml(String aFileDir, String aLangPath, String aFileName)
 {
  String lXhtmlpath = System.getProperty("file.separator"); 
  // No separator is inserted between aFileDir and aLangPath. For example, "/srv/tmpl/", "ja" and
  // "page.xhtml" give "/srv/tmpl/ja/page.xhtml" where the separator is '/'.
  lXhtmlpath = aFileDir+aLangPath+lXhtmlpath+aFileName;
  
  java.io.RandomAccessFile lXhtmlFile;

  // Any error while opening or reading is only printed, leaving XHTML_CONTENTS as it was before
  // the call.
  try
  {
    lXhtmlFile = new java.io.RandomAccessFile(lXhtmlpath,"r");
    // The buffer is sized to the whole file, so a single read normally fills it and the file's
    // text is added as one piece.
    int lFileLength = (int)lXhtmlFile.length();
    byte[] lByte = new byte[lFileLength];

    // read return the number of bytes read
    int lBytes = lFileLength;
    String lTempStr = "";
    // an empty file would make read() return 0 forever
    while(lBytes > 0 && (lBytes = lXhtmlFile.read(lByte,0,lBytes))!=-1)
    {
     lTempStr = new String(lByte, "UTF-8");
     XHTML_CONTENTS = XHTML_CONTENTS + lTempStr;
    }
    
    lXhtmlFile.close();
  }catch(Exception e){System.out.println("FILE:"+lXhtmlpath+" XHTML_CONTENTS read error. ");}

 }

 public String get_XHtmlContents()
 {
  return XHTML_CONTENTS;
 }

 public void set_XHtmlContents(String aXHTML_CONTENTS)
 {
  XHTML_CONTENTS = aXHTML_CONTENTS;
 }
 
 /**
  * Returns the stored text before the '<' of the tag holding the mark. It returns the full
  * contents if the mark is absent or no '<' comes before it.
  */
 public String get_XHtmlBeforeBody(String aMarkString)
 {
  String lTempStr00 = "";

  try 
  {   
   lTempStr00 = get_XHtmlContents();
   if (lTempStr00!=null && lTempStr00!="")
   {
     int istart = lTempStr00.indexOf(aMarkString);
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
        lTempStr00 = lTempStr00.substring(0,i);
        }
   }
  }
  catch (Exception e) {}
  return lTempStr00;
 }

 /**
  * Returns the span from the '<' opening the begin-mark tag through the first '>' after the end
  * mark. It is empty if the begin mark is missing, and runs to the end of the contents if the end
  * mark is missing.
  */
 public String get_XHtmlBody(String aBeginMarkString, String aEndMarkString)
 {
  String lTempStr00 = "";
  String lTempStr01 = "";

  try 
  {   
   lTempStr00 = get_XHtmlContents();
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
  * Text after the '>' that follows the mark. If no '>' follows, the result is empty.
  */
 public String get_XHtmlAfterBody(String aMarkString)
 {
  String lTempStr00 = "";

  try 
  {   
   lTempStr00 = get_XHtmlContents();
   if (lTempStr00!=null && lTempStr00!="")
   {
    int i = lTempStr00.indexOf(aMarkString);
    if (i>=0)
    {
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
  }//end try
  catch (Exception e) {}
  return lTempStr00;
 }

}
