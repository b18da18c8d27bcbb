/*
 * Serves a fixed HTML notice saying the server is not authorized to run the news center; doGet
 * writes it with the shared content type and reads nothing from the request.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnAuthorizedServlet extends BaseServlet {
	/**
	 * Only passes the config to the base servlet's init.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
  
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		response.setContentType(CONTENT_TYPE);
		PrintWriter      pw      = response.getWriter();

		pw.println("<html>");
		pw.println("<head><title>UnAuthorizedServlet</title></head>");
		pw.println("<body>");
		pw.println("<p> This Server is not Authorized by MMS for running News Center System.</p>\n");
		pw.println("<p> Please contact Example Soft Inc. to get authorize the server.</p>\n");
		pw.println("<p> Copyright ( C ) 2002 All right reserved by Example Soft Inc.  </p>\n");
		pw.println("</body></html>");
	}
	public void destroy() {}
  
}
