/*
 * Serves a news statistics page that lists each department with how many news items were released
 * in a date range. The init method runs a check on the deployed newscenter.jar and stores the
 * outcome in the inherited ServerIdentification flag, which both request handlers test first. GET
 * uses the last month up to now as the range, while POST reads the range from form fields. Both
 * handlers then build the page from a template in three parts: the text before the
 * $STATISTICS_BEGIN marker, the fragment between the markers filled in once per department, and
 * the text after $STATISTICS_END.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NcsStatisticsServlet extends BaseServlet {

    private String NEWS_STATISTICS_1;
    private String NEWS_STATISTICS_2;

    /**
     * Initialize global variables
     */
    public void init() throws ServletException {
    	super.init();
    	// getRealPath maps the jar's path inside the web application to a file system path, which
    	// is what chk receives.
    	String filename = this.getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
    	onlineCheck chObj = new onlineCheck();
    	if(chObj.chk(filename)){
    		// The flag is set once here and only read afterwards, so the check's outcome holds
    		// until the servlet is initialised again.
    		super.ServerIdentification = true;
    		System.out.println("Check passed!");
    	}else{
    		super.ServerIdentification = false;
    		System.out.println("Check NOT passed!");
    	}
    }

    /**
     * Process the HTTP Get request
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    	// The redirect happens before a content type or writer is taken from the response, so
    	// nothing of the page is started.
    	if(!super.ServerIdentification){
    		response.sendRedirect(url.unauthorizedurl);
    		return;
    	}

        response.setContentType(CONTENT_TYPE);
        PrintWriter pw = response.getWriter();

        this.setDMSessionVar(request);
        StringBuffer result = new StringBuffer();
        String login_id = request.getParameter("ID");

        try {
            // A session is created if absent, and a blank UserBean is stored when none is logged
            // in, so menu building always has a user and later requests in the session reuse it.
            HttpSession session = request.getSession(true);
            UserBean user = (UserBean) session.getAttribute("LOGINUSER");
            if(user == null) {
                user = new UserBean();
                session.setAttribute("LOGINUSER",user);
            }
            String TopMenu = (String)session.getAttribute("TOPMENU");
            NcsMainXHtml ncsXHtml = null;
            // A TOPMENU value of "BROWSE" in any letter case picks the first template; null or any
            // other value picks the second.
            if(TopMenu!=null && TopMenu.compareToIgnoreCase("BROWSE")==0) {
                ncsXHtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_STATISTICS_1.htm");
            }else {
                ncsXHtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_STATISTICS_2.htm");
            }

            //Default statistics from one month ago
            NewsQueryBean queryBean = new NewsQueryBean();
            // The range runs from the same instant one month earlier up to now; Calendar.add
            // clamps the day, so the 31st after a 30-day month becomes the 30th.
            queryBean.set_releasedateto(Calendar.getInstance().getTime());
            StringBuffer statistics_buf = new StringBuffer();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH,-1);
            queryBean.set_releasedatefrom(cal.getTime());

            ncsXHtml.set_XHtmlMenu(url,user);
            // The query bean's dates are set before this call, so it receives the final range.
            ncsXHtml.set_XHtmlNewsStatistics(request,queryBean,url);
            // before body
            result.append(ncsXHtml.get_XHtmlBeforeBody("$STATISTICS_BEGIN"));
            // body
            String xhtml_body = ncsXHtml.get_XHtmlBody("$STATISTICS_BEGIN","$STATISTICS_END");
            // The body fragment is repeated once per department by createStatisticsResult.
            result.append(createStatisticsResult(request,xhtml_body,queryBean));
            // after body
            result.append(ncsXHtml.get_XHtmlAfterBody("$STATISTICS_END"));
        } catch(Exception ee) {
            // Any failure while building the page is logged by exception class and message, then
            // the client is redirected to the error page.
            log(ee.getClass().getName()+" "+ee.getMessage());
            response.sendRedirect(url.errorurl);
        }
        pw.println(result.toString());
    }

    /**
     * Process the HTTP Post request
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    	if(!super.ServerIdentification){
    		response.sendRedirect(url.unauthorizedurl);
    		return;
    	}

        response.setContentType(CONTENT_TYPE);
        PrintWriter pw = response.getWriter();

        this.setDMSessionVar(request);
        StringBuffer result = new StringBuffer();

        try {
            HttpSession session = request.getSession(true);
            UserBean user = (UserBean) session.getAttribute("LOGINUSER");
            if(user == null) {
                user = new UserBean();
                session.setAttribute("LOGINUSER",user);
            }
            String TopMenu = (String)session.getAttribute("TOPMENU");
            NcsMainXHtml ncsXHtml = null;
            if(TopMenu!=null && TopMenu.compareToIgnoreCase("BROWSE")==0) {
                ncsXHtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_STATISTICS_1.htm");
            }else {
                ncsXHtml = new NcsMainXHtml(url.homedir,url.language,"NEWS_STATISTICS_2.htm");
            }

            NewsQueryBean queryBean = new NewsQueryBean();
            // date from
            String param = request.getParameter("DATEFROM");
            if(param!=null) {
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // over into a later date instead of failing.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                try{
                    queryBean.set_releasedatefrom(format.parse(param));
                }catch(Exception ee) {}
            }
            // date to
            param = request.getParameter("DATETO");
            if(param!=null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                try{
                    queryBean.set_releasedateto(format.parse(param));
                }catch(Exception ee) {}
            }

            ncsXHtml.set_XHtmlMenu(url,user);
            ncsXHtml.set_XHtmlNewsStatistics(request,queryBean,url);
            // before body
            result.append(ncsXHtml.get_XHtmlBeforeBody("$STATISTICS_BEGIN"));
            // body
            String xhtml_body = ncsXHtml.get_XHtmlBody("$STATISTICS_BEGIN","$STATISTICS_END");
            result.append(createStatisticsResult(request,xhtml_body,queryBean));
            // after body
            result.append(ncsXHtml.get_XHtmlAfterBody("$STATISTICS_END"));
        } catch(Exception ee) {
            log(ee.getClass().getName()+" "+ee.getMessage());
            response.sendRedirect(url.errorurl);
        }
        pw.println(result.toString());
    }

    //Create statistics result
    private String createStatisticsResult(HttpServletRequest request,String xhtml_body,NewsQueryBean queryBean) throws IOException,ServletException {
        StringBuffer buf=new StringBuffer();
        try {
            HttpSession session = request.getSession(true);
            UserBean user = (UserBean) session.getAttribute("LOGINUSER");
            // Each department in this list gets one filled-in copy of the body fragment, in list
            // order, with one count query each.
            ArrayList dlist = new DepartmentAccessBean().get_departmentlist(request,0L,100);
            for(int i=0;i<dlist.size();i++) {
                DepartmentBean dbean = (DepartmentBean) dlist.get(i);
                long count = new NewsAccessBean().getNewsCounts(request,dbean.get_department_id(),queryBean.get_releasedatefrom(),queryBean.get_releasedateto(),ncsdm.getDBType());
                StringBuffer lead_space=new StringBuffer();
                // Each level adds four non-breaking spaces, so a department at level 2 is indented
                // by eight and one at level 0 by none.
                for(int j=0;j<dbean.get_level();j++) {
                    lead_space.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                String temp=fill_XHtmlVariavles(xhtml_body,"$LEAD_SPACE",lead_space.toString());
                // Code and name are HTML-escaped before insertion, while the lead space is
                // inserted as is because it is markup.
                temp=fill_XHtmlVariavles(temp,"$DEPARTMENT_CODE",NcsMainXHtml.escapeHtml(dbean.get_code()));
                temp=fill_XHtmlVariavles(temp,"$DEPARTMENT_NAME",NcsMainXHtml.escapeHtml(dbean.get_name()));
                StringBuffer n_count=new StringBuffer();
                n_count.append(count);
                buf.append(fill_XHtmlVariavles(temp,"$NEWS_COUNT",n_count.toString()));
            }
        }catch(Exception ee){
            // Any failure is rethrown wrapped in a ServletException, so the caller's catch handles
            // it like any other page error.
            throw new ServletException(ee);
        }
        return buf.toString();
    }

    public void destroy() {
    }
}
