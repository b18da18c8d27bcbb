/*
 * Serves login and logout: a GET shows the login form to a session without a user, and for a
 * session with one it shows the logout page and resets the session user. A POST checks the
 * submitted username and password against USERS through UserAccessBean. The current user is the
 * UserBean in session attribute LOGINUSER, and user_id -1 means nobody is logged in. Each page
 * comes from a template picked by the TOPMENU session attribute: the _3 variant when it equals
 * CONFIG and the _2 variant otherwise. init decides once whether GET requests are served, and a
 * successful login moves the session attributes to a new session.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  ユーザーログインのサーブレットクラス
 */
public class UserLoginServlet extends BaseServlet {
	
  private String NCS_LOGIN_2;
  private String NCS_LOGIN_OK_2;
  private String NCS_LOGIN_NO_2;
  private String NCS_LOGOUT_2;
  private String NCS_LOGIN_3;
  private String NCS_LOGIN_OK_3;
  private String NCS_LOGIN_NO_3;
  private String NCS_LOGOUT_3;
  
  //*****************************************
  //Method 	: 初期化メソッド
  //説明	：ライブラリファイルを検査し、サーバ認証の可否を設定
  //*********************************************
  public void init() throws ServletException {
    
	  super.init();  // 親クラスの初期化
	  
	  ServletContext sc = getServletContext();
	    String realPath = sc.getRealPath("/WEB-INF/lib/newscenter.jar");
	    // The result is set once in ServerIdentification; while it is false, doGet redirects every
	    // request to url.unauthorizedurl, and doPost does not read it.
	    if(new onlineCheck().chk(realPath)) {
	      ServerIdentification = true;
	      System.out.println("Check passed!");
	    } else {
	      ServerIdentification = false;
	      System.out.println("Check NOT passed!");
	    }
	  }
  /**
   *   Method  : doGet     getメソッド
   *   @param request Description : サーブレットリクエストオブジェクトを参照
   *   @param response            : サーブレットレスポンスオブジェクトを参照
   */
//*****************************************
//doGet メソッド
//説明	：httpゲットメソッドから送られたリクエストを取得し、
//			ログイン画面またはログアウト画面を返送
//*********************************************
  public void doGet(HttpServletRequest  request,
                    HttpServletResponse response)
  throws IOException,
         ServletException {
	
	  if (false == ServerIdentification) {
		  response.sendRedirect(url.unauthorizedurl);
	  } else {
	  
	  response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    setDMSessionVar(request);
    
    try {
      // Creates the session if needed and seeds it with an empty UserBean, so the code below
      // always finds LOGINUSER and a new visitor shows id -1.
      HttpSession session = request.getSession(true);
      UserBean tmpBean = (UserBean)session.getAttribute("LOGINUSER");  
      if (tmpBean == null) {      	
        tmpBean = new UserBean();                         //LOGINUSERにユーザーのBeanを格納
        session.setAttribute("LOGINUSER", tmpBean);
      }
      
      StringBuffer disptag = new StringBuffer();

      String topmenu = (String)session.getAttribute("TOPMENU");
      NcsMainXHtml myhtml = null;       //HTML出力用のクラスを出力

      if (tmpBean.get_user_id() == -1) {
        // 未ログイン：ログイン画面表示（ユーザネーム・パスワードを入力させる画面）
        if (topmenu != null &&
            topmenu.compareToIgnoreCase("CONFIG") == 0)
          myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_3.htm");
        else
          myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_2.htm");
                
        myhtml.set_XHtmlMenu(url, tmpBean);
      } else {
        // ログイン状態：ログアウト画面表示
        if (topmenu != null &&
            topmenu.compareToIgnoreCase("CONFIG") == 0)
          myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGOUT_3.htm");
        else
          myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGOUT_2.htm");
                
        // The menu is built from the logged-in bean before that bean is replaced, so the logout
        // page still reflects that user.
        myhtml.set_XHtmlMenu(url, tmpBean);
        // Replacing LOGINUSER with a fresh bean whose id is -1 logs the user out while the session
        // itself is kept.
        tmpBean = new UserBean();
        session.setAttribute("LOGINUSER", tmpBean);    //新規ユーザ情報のセット
      }
      out.println(myhtml.get_XHtmlContents());   //各情報のHTML画面を表示
      
    } catch(Exception e) {
      log(e.getClass().getName() + " " + e.getMessage());
      // Any failure, including building the page, logs the exception class and message and
      // redirects to url.errorurl.
      response.sendRedirect(url.errorurl);
    }
  }
  }

  /**
   *   Method  : doPost     postメソッド
   *   @param request Description : サーブレットリクエストオブジェクトを参照
   *   @param response            : サーブレットレスポンスオブジェクトを参照
   */
//*********************************************
// 説明	：入力されたユーザー名とパスワードをDBの情報と照合し、
//			ログイン結果の画面を返送
//************************************************
  public void doPost(HttpServletRequest  request,
                     HttpServletResponse response)
  throws IOException,
         ServletException {
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    setDMSessionVar(request);
    
    String	username = request.getParameter("USERNAME");
    String	password = request.getParameter("PASSWORD");
    // Only the username is re-decoded, by taking its characters as ISO-8859-1 bytes and decoding
    // them as UTF-8; the password is compared as the container decoded it.
    if (username != null)
      username = new String(username.getBytes("ISO-8859-1"),"UTF-8");
    String  submit = request.getParameter("SUBMIT");
    
    try {
      // A missing SUBMIT parameter makes equalsIgnoreCase throw NullPointerException, which the
      // catch turns into a redirect to url.errorurl; any SUBMIT value other than submit redirects
      // to url.main.
      if (submit.equalsIgnoreCase("submit")) {
        UserAccessBean uab = new UserAccessBean();
        UserBean tmpBean = uab.get_userinfor(request, username);
        
        // compareTo is case-sensitive, so Admin and admin do not match; a missing PASSWORD
        // parameter makes compareTo throw and ends in the error redirect.
        if (tmpBean.get_user_id() >= 0 &&           // ユーザーIDが存在している
            tmpBean.get_username().compareTo(username) == 0 &&
            tmpBean.get_password().compareTo(password) == 0) {
                    //DBとのユーザーネーム・パスワードと入力されたユーザーネーム・パスワードのそれぞれを照合
          HttpSession session = renewSession(request);
          session.setAttribute("LOGINUSER", tmpBean);  //DBから得た情報をLOGINUSERとして格納
          NcsMainXHtml myhtml = null;                  //htmのテンプレート再構築用
          
           String topmenu = (String)session.getAttribute("TOPMENU");

            if (topmenu != null &&
                topmenu.compareToIgnoreCase("CONFIG") == 0)
              myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_OK_3.htm");
            else
              myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_OK_2.htm");
          
          myhtml.set_XHtmlMenu(url, tmpBean);	
          myhtml.set_XHtmlUser(tmpBean);			
          out.println(myhtml.get_XHtmlContents());
        } else {
        	
          // A failed login renders its menu with a fresh bean and leaves LOGINUSER in the session
          // as it was.
          UserBean init_tmpBean = new UserBean();
          NcsMainXHtml init_myhtml = null;
        
          String topmenu = (String)request.getSession(true).getAttribute("TOPMENU");

          if (topmenu != null &&
              topmenu.compareToIgnoreCase("CONFIG") == 0)
            init_myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_NO_3.htm");
          else
            init_myhtml = new NcsMainXHtml(url.homedir, url.language, "NCS_LOGIN_NO_2.htm");
          
          init_myhtml.set_XHtmlMenu(url, init_tmpBean);	
          out.println(init_myhtml.get_XHtmlContents());
        }
      } else {
        response.sendRedirect(url.main);
      }
      
    } catch(Exception e) {
      log(e.getClass().getName() + " " + e.getMessage());
      response.sendRedirect(url.errorurl);
    }
  }
  
  public void destroy() {
  }

  //*********************************************
  // 説明	：ログイン時にセッションを作り直し、既存の属性を引き継ぐ
  //*********************************************
  private HttpSession renewSession(HttpServletRequest request) {
    // Attributes are copied into a map first because an invalidated session can no longer be read;
    // TOPMENU and the old LOGINUSER come across, and the caller then overwrites LOGINUSER.
    HttpSession oldSession = request.getSession(false);
    Map attrs = new HashMap();
    if (oldSession != null) {
      Enumeration names = oldSession.getAttributeNames();
      while (names.hasMoreElements()) {
        String name = (String)names.nextElement();
        attrs.put(name, oldSession.getAttribute(name));
      }
      oldSession.invalidate();
    }
    // Called after invalidate, getSession(true) returns a new session with a new id.
    HttpSession session = request.getSession(true);
    Iterator it = attrs.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      session.setAttribute((String)entry.getKey(), entry.getValue());
    }
    return session;
  }
}
