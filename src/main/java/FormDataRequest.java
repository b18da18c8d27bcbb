/*
 * Parses a servlet request's form fields into a name-to-value table, and writes each uploaded file
 * to a directory under a generated name. The constructor does all of the work. URL-encoded or
 * untyped bodies are copied from the request's own parameters. Multipart bodies are read line by
 * line through readLine, with part headers decoded in the given charset. Plain parts become string
 * values, while file parts are streamed by save2File, which holds one line back so that the CRLF
 * before the boundary can be dropped. getParameter and getParameterName then read the finished
 * table.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class FormDataRequest {

   /**
    * Static, so every instance shares it. Each constructor sets it to CRLF, and both the
    * plain-field trim and save2File subtract its length from the data.
    */
   private static String NEWLINE = "\n";
   /**
    * Reset by the constructor and by uploadTextArea. The constructor keeps only the part of the
    * client's file name after the last occurrence of this separator.
    */
   private static String separator = null;
   
   /**
    * Maps each field name to its value. A file field maps to "original,stored" names, and a later
    * part with the same name replaces the earlier entry.
    */
   private Hashtable parameters = new Hashtable();

   /**
    * 取得所有表單值
    */

   public Enumeration getParameterName() {
      return parameters.keys();
   }

   /**
    * 取得表單值
    */
   public String getParameter(String name) {
      // Returns null when the field was not sent.
      return (String) parameters.get(name);
   }

   /**
    * 建構子
    */
   public FormDataRequest(HttpServletRequest req,
                          String charset,
                          String filepath) throws IOException
   {
      String type = req.getContentType();
      NEWLINE = "\r\n";  // multipart lines end with CRLF on every platform
      separator = System.getProperty("file.separator");
      FileOutputStream fos = null;

      boolean isText = false;
      // A request with no content type is handled like a URL-encoded one, so the multipart branch
      // never runs indexOf on null.
      if(type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
         isText = true;

      // 非Text的表單值
      if(isText == false) {
         byte[] readBuf = new byte[4096];
         byte[] preReadBuf = new byte[4096];
         // These one-element arrays act as out-parameters: readLine stores the raw byte count in
         // them, so callers can write exact bytes.
         int bufLen[] = new int[1];
         int preBufLen[] = new int[1];
         ServletInputStream input = req.getInputStream();
         int delimiterIndex = 0;
         // For boundary=XYZ, type becomes "--XYZ" and ENDDELIMITER becomes "--XYZ--". If there is
         // no boundary parameter, type keeps the whole content type.
         if((delimiterIndex = type.indexOf("boundary=")) != -1 ) {
            type = "--".concat(type.substring(delimiterIndex+9));
         }
         String ENDDELIMITER = type.concat("--");
         String line = null, fieldName= null;

         // 每次讀取一行, 為空值結束
         while(true) {
            // The inner loop consumes every part, so this outer loop normally ends on the null
            // that comes back at end of stream.
            line = readLine(readBuf, bufLen, input, null);
            if( line == null ) break;
            if( line.indexOf(ENDDELIMITER) >= 0 ) break;

            while(true) {
               line = readLine(preReadBuf, preBufLen, input, charset);
               if( line == null ) break;
               // Any line that is not a part header is skipped here, including the boundary lines
               // left over after plain fields.
               delimiterIndex = line.indexOf("Content-Disposition: form-data; ");
               if(delimiterIndex >= 0) {
                  int tokenIndex = line.indexOf("name=\"");
                  if(tokenIndex >= 0) {
                     // 取form欄位名稱
                     fieldName = line.substring(tokenIndex+6);
                     fieldName = fieldName.substring(0, fieldName.indexOf("\""));
                     tokenIndex = line.indexOf("filename=\"");
                     // fielddata
                     if(tokenIndex < 0) {
                        String fieldData = "";
                        readLine(preReadBuf, preBufLen, input, charset); //空白行
                        // Value lines are joined until the boundary line, and each keeps its CRLF.
                        // The final CRLF belongs to the boundary and is cut off, so "abc\r\n"
                        // gives "abc". Math.max keeps an empty value from producing a negative
                        // length.
                        line = readLine(preReadBuf, preBufLen, input, charset);
                        while(true) {
                           if(line == null || line.indexOf(type) >= 0) break;
                           fieldData = fieldData.concat(line);
                           line = readLine(preReadBuf, preBufLen, input, charset);
                        }
                        // 設定form欄位值
                        fieldData = fieldData.substring(0, Math.max(0, fieldData.length()-NEWLINE.length()));
                        parameters.put(fieldName, fieldData);
                     }else {
                        // file data

                        String orgfileExt = "";
                        String orgfileName = null;
                        String filePathName = line.substring(tokenIndex+10);
                        // 取上傳檔名與副檔名
                        filePathName = filePathName.substring(0, filePathName.indexOf("\""));
                        // For a.txt the extension is txt. A name without a dot leaves the
                        // extension empty, so the stored name ends in a bare dot.
                        int orgfileExtIndex = filePathName.lastIndexOf(".");
                        if(orgfileExtIndex >= 0)
                           orgfileExt  = filePathName.substring(orgfileExtIndex+1);
                        // On Windows, C:\docs\a.txt becomes a.txt. With no separator, lastIndexOf
                        // gives -1 and the whole name is kept. An empty filename leaves
                        // orgfileName null.
                        int orgfileNameIndex = filePathName.lastIndexOf(separator);
                        if(filePathName.length() > 0)
                           orgfileName  = filePathName.substring(orgfileNameIndex+1);
                        // 取得新檔名
                        String fileName = "NCSOBJ".concat(getIDString(get_timemilisecond()))+'.'+orgfileExt;
                        // The stored name is NCSOBJ, then the digits of a strictly increasing
                        // clock value, then the extension, for example NCSOBJ12345678901.txt.
                        if(!(orgfileName == null || orgfileName == "")) {
                           // temp目錄產生上傳檔案
                           String fieldValue = orgfileName + "," + fileName;
                           parameters.put(fieldName, fieldValue);
                           fos = createFileOutputStream(filepath, fileName);
                           // 讀取二個空白行 (非Text型態)
                           readLine(preReadBuf, preBufLen, input, charset); //空白行
                           readLine(preReadBuf, preBufLen, input, charset); //空白行
                           // The two lines read just before this are the part's Content-Type
                           // header and the blank line. save2File returns the last line it read
                           // into its first buffer. The inner loop stops here only when that line
                           // is the closing boundary or end of stream.
                           String lastLine = save2File(input, fos, type, charset);
                           if(lastLine == null || lastLine.indexOf(ENDDELIMITER) >= 0) break;
                        }else{
                           // 讀取二個空白行 (非Text型態)
                           readLine(preReadBuf, preBufLen, input, charset); //空白行
                           // A part with an empty filename still skips its header and blank line.
                           // Its data lines then pass through the inner loop as non-header lines.
                           readLine(preReadBuf, preBufLen, input, charset); //空白行
                        }
                     }
                  }
               }
            }
         }

      }else {
      // Text的表單值
         Enumeration names = req.getParameterNames();
         // getParameter keeps only the first value of a repeated name.
         while (names.hasMoreElements()){
            String name = (String) names.nextElement();
            String value = req.getParameter(name);
            parameters.put(name, value);
         }

      }
   }
	
	
	
/**
     * Save a form field value to a file
     *
     *
     */

   public void uploadTextArea(String fieldName, String filepath, String fileName) throws IOException
   {
      separator = System.getProperty("file.separator");
      FileOutputStream fos = null;

         // temp目錄產生上傳檔案
         fos = createFileOutputStream(filepath, fileName);
         // A missing field produces an empty file. getBytes uses the platform default charset, not
         // the one given to the constructor.
         String fieldData = (String)parameters.get(fieldName);
         if(fieldData == null) fieldData = "";
    	 byte[] bytes = fieldData.getBytes();
         try {
         fos.write(bytes, 0, bytes.length);
	 fos.flush();
         } finally {
         fos.close();
         }
   }

   /**
     * Delete file
     *
     *
     */

   public void deleteFile(String filepath, String fileName) throws IOException
   {
      // temp目錄刪除上傳檔案
      File f = new File(filepath, fileName);
      if(f.exists()) {
         f.delete();
      }

   }



   /**
    * Writes idNum as decimal digits, zero-padded to at least ten. The first step appends the whole
    * quotient of idNum divided by 10^9, so larger values keep all their digits: 1234 gives
    * 0000001234, and 12345678901 gives 12345678901.
    */
   private String getIDString(long idNum) {
      StringBuffer sb = new StringBuffer();
      for(long fd=1000000000, offset=0, num=0; fd >= 1; fd = fd/10) {
         num = idNum/fd;
         sb.append(num);
         idNum = idNum - (num * fd);
      }
      return sb.toString();
   }
   // Each call returns a later value than the one before, so no two uploads get the same name.
   private static long last_timemilisecond = 0;
   /**
    * Synchronized so that concurrent uploads cannot get the same value. Two calls within
    * millisecond 500 return 500 and then 501.
    */
   private static synchronized long get_timemilisecond() {
        last_timemilisecond = Math.max(last_timemilisecond + 1, System.currentTimeMillis());
        return last_timemilisecond;
   }

   /**
     * 讀取ServletInputStream
     */

   private String readLine(byte[] buffer, int[] bufferLen, ServletInputStream input, String charset) throws IOException {

      String line = null;

      try {
         // Stops after a newline or when the 4096-byte buffer is full, so a longer line comes back
         // in pieces. The count includes the line ending.
         bufferLen[0] = input.readLine(buffer, 0, buffer.length);
         if(bufferLen[0] == -1)
            return null;
      }catch(IOException e)
      {
         throw e;
      }

      try{
         if(charset == null) {
            // A null charset decodes with the platform default. A charset name that is not
            // supported returns null, which callers treat as end of input.
            line = new String( buffer, 0, bufferLen[0]);
         }else {
            line = new String(buffer, 0, bufferLen[0], charset );
         }
      }catch(Exception _E)
      {
        return null;
      }
      return line;
   }

   private FileOutputStream createFileOutputStream(String filepath, String fileName) throws IOException {
      FileOutputStream fos = null;

      try {
         File f = new File(filepath);
         // temp目錄檢查
         if(!f.exists()) {
            System.out.println("Making Dir...(" + filepath + ")");
            f.mkdirs();
         }
         // The FileOutputStream opened below overwrites any existing file of this name.
         f = new File(filepath, fileName);
            // file產生
         if(!f.exists()) {
            if(f.createNewFile())
               System.out.println("File created.(" + fileName + ")");
            else
               System.out.println("File creation failure.(" + fileName + ")");
         }
         // FileOutputStream產生
         fos = new FileOutputStream(f);
      }catch (IOException e)
      {
         throw e;
      }

      return fos;

   }

   /**
    * Creates the directory and file the same way createFileOutputStream does, but ignores an
    * IOException and returns the File either way.
    */
   private File createFile(String filepath, String fileName) {

      File f = null;

      try {
         f = new File(filepath);
         // temp目錄檢查
         if(!f.exists()) {
            System.out.println("Making Dir...(" + filepath + ")");
            f.mkdirs();
         }
         f = new File(filepath, fileName);
            // file產生
         if(!f.exists()) {
            if(f.createNewFile())
               System.out.println("File created.(" + fileName + ")");
            else
               System.out.println("File creation failure.(" + fileName + ")");
         }
      }catch (IOException e)
      {
      }

      return f;

   }

   /**
    * Lines alternate between two buffers. Each line is written only once the line after it is
    * known not to be the boundary, so the last data line can be written without its trailing 2
    * bytes. fos is closed before returning.
    */
   private String save2File(ServletInputStream input, FileOutputStream fos, String ENDDELIMITER, String charset )
                            throws IOException
   {
      byte[] readBuf = new byte[4096];
      byte[] preReadBuf = new byte[4096];
      int bufLen[] = new int[1];
      int preBufLen[] = new int[1];
      String preLine = null;
      String line = null;

      while(true) {

         line = readLine(readBuf, bufLen, input, charset);
         if(line == null) break;
         // 45 is the '-' that opens every boundary line.
         if( line.indexOf(ENDDELIMITER) == 0)
            if(readBuf[0] == 45) break;    // 接收到結束之邊界值

         // 把倒數第二行以前的資料放入file
         if(preLine != null) {
            fos.write(preReadBuf, 0, preBufLen[0]);
            fos.flush();
         }

         preLine = readLine(preReadBuf, preBufLen, input, charset);
         if(preLine == null) break;
         if( preLine.indexOf(ENDDELIMITER) == 0)
            if(preReadBuf[0] == 45) break;  // 接收到結束之邊界值

         // 把倒數第二行放入file
         fos.write(readBuf, 0, bufLen[0]);
         fos.flush();

      }
      // 去除最後一行結尾的2 bytes換行
      int newlineRef = 1;
      // The trim is always 2 bytes, as 2×1 or 1×2. For a last line "xyz\r\n" of 5 bytes, 3 bytes
      // are written.
      if(NEWLINE.length() == 1) {
         newlineRef = 2;
      }
      // At most one of preLine and line still holds unwritten data; the other is the boundary,
      // null, or already written. A line of 2 bytes or fewer, such as a bare CRLF, is dropped.
      if(preLine != null)
         if(preLine.indexOf(ENDDELIMITER) != 0)
            if(preBufLen[0]>NEWLINE.length()*newlineRef) {
               // 把最後一行放入file
               fos.write(preReadBuf, 0, preBufLen[0]-NEWLINE.length()*newlineRef);
            }
      if(line != null)
         if(line.indexOf(ENDDELIMITER) != 0)
            if(bufLen[0]>NEWLINE.length()*newlineRef) {
               // 把最後一行放入file
               fos.write(readBuf, 0, bufLen[0]-NEWLINE.length()*newlineRef);
            }

      fos.flush();
      fos.close();

      return line;

   }

}
