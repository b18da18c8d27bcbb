/*
 * Serves the administrator configuration pages for departments, users, news classes, priorities
 * and principals. doGet picks a section from the ID parameter and a view from CMD, fills an HTML
 * template through NcsMainXHtml and writes it. doPost runs the ADD, EDIT and DELETE actions for a
 * section through that section's access bean, then redirects back to the section's list. Both
 * entry points first require the ServerIdentification flag set in init, then a logged-in UserBean
 * in the session, and each section also requires the Administrator privilege. List pages fill a
 * row count and 0-based row indexes, and the delete handlers read MAXSIZE and indexed id
 * parameters over that same range.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Takes url, ncsdm, CONTENT_TYPE, ServerIdentification, setDMSessionVar and fill_XHtmlVariavles
 * from BaseServlet. No field here is assigned during a request, so every handler works only from
 * its request, session and local variables.
 */
public class NcsConfigServlet extends BaseServlet{
	
	private String NCS_DEPARTMENT;
	private String NCS_DEPARTMENT_ADD;
	private String NCS_DEPARTMENT_EDIT;
	private String NCS_USER;
	private String NCS_USER_ADD;
	private String NCS_USER_EDIT;
	private String NCS_CLASS;
	private String NCS_CLASS_ADD;
	private String NCS_CLASS_EDIT;
	private String NCS_PRIORITY;
	private String NCS_PRIORITY_ADD;
	private String NCS_PRIORITY_EDIT;
	private String NCS_PRINCIPAL;
	private String NCS_PRINCIPAL_ADD;
	private String NCS_PRINCIPAL_EDIT;
	private String NCS_NOTAUTHORIZED;
	
	/**
	 * Runs once, before any request is served. super.init() comes first so the base class is set
	 * up before the check runs.
	 */
	public void init() throws ServletException {
		super.init();
		
		// verify the installed library before serving requests
		String realPath = getServletContext().getRealPath("/WEB-INF/lib/newscenter.jar");
	    // getRealPath can return null when the web application is not available as a directory on
	    // disk. The value is passed to chk unchanged.
	    onlineCheck oc = new onlineCheck();
	    // The result of chk is stored in the inherited ServerIdentification flag. While it is
	    // false, doGet and doPost redirect every request to the unauthorized URL before looking at
	    // the session. In this file the flag is set only here, so the outcome holds for the life
	    // of this servlet instance.
	    if(oc.chk(realPath))
	    {
	        super.ServerIdentification = true;
	        System.out.println("Check passed!");
	    }
	    else
	    {
	        super.ServerIdentification = false;
	        System.out.println("Check NOT passed!");
	    }		
	}

	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// This gate runs before the content type is set or the session is touched, so a blocked
		// request gets only a redirect.
		if (super.ServerIdentification == false)
        {
            response.sendRedirect(super.url.unauthorizedurl);
            return;
        }
		
		// The content type is set before getWriter because a charset given after the writer has
		// been obtained no longer affects it.
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		setDMSessionVar(request);
		
		try {
			
			// get session information
			HttpSession session = request.getSession(true);
			// getSession(true) creates a session when there is none. An anonymous visitor
			// therefore gets a session with TOPMENU set to CONFIG even though the check below then
			// sends them to the login page.
			session.setAttribute("TOPMENU", "CONFIG");
			UserBean NcsUser = (UserBean) session.getAttribute("LOGINUSER");
			// A missing LOGINUSER and a bean whose user id is -1 both count as not logged in, and
			// both go to the login URL.
			if (NcsUser == null || NcsUser.get_user_id() == -1) {
				response.sendRedirect(url.login);
				return;
			}
			
			StringBuffer output = new StringBuffer();
			String id = request.getParameter("ID");
			// A missing or empty ID selects the departments section, so the bare config URL opens
			// the department list.
			if (id == null || id.equals("") || id.equalsIgnoreCase("DEPARTMENTS")) {
				
				// Non-administrators are redirected with ID=NOTAUTHORIZED. That value matches no
				// section name, so the following GET falls to the final else branch and renders
				// the not-authorized template. The same check guards every section below.
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == false) {
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
					return;
				}
				
				String cmd = request.getParameter("CMD");
				// CMD picks the view. ADD shows an empty form, EDIT shows a form filled from the
				// record named by DEPARTMENT, and any other non-empty value prints an error text
				// in place of a page. A missing or empty CMD shows the list. Matching ignores
				// case, so cmd=edit behaves like EDIT.
				if (cmd != null && !cmd.equals("")) {
					if (cmd.equalsIgnoreCase("ADD")) {
						output.append(doGetAddDepartment(request, response, NcsUser));
					}
					else if (cmd.equalsIgnoreCase("EDIT")) {
						// DEPARTMENT may be null or non-numeric. In that case doGetEditDepartment
						// looks up id 0.
						String department = request.getParameter("DEPARTMENT");
						output.append(doGetEditDepartment(request, response, department, NcsUser));
					}
					else output.append("CMD parameter error ! ");
				}
				else output.append(doGetListDepartments(request, response, NcsUser));
				
				// The page is printed in one piece after the helper returns. A helper that
				// swallowed an exception returns an empty or partial page. A helper that rethrows
				// skips this line and ends in the catch at the bottom of doGet.
				out.println(output.toString());
				
			}
			else if (id.equalsIgnoreCase("USERS")) {
				
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == false) {
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
					return;
				}
				
				// This section follows the department flow. The edit form takes its record id from
				// the USER parameter, and the other sections below use NEWSCLASS, PRIORITY and
				// PRINCIPAL in the same way.
				String cmd = request.getParameter("CMD");
				if (cmd != null && !cmd.equals("")) {
					if (cmd.equalsIgnoreCase("ADD")) {
						output.append(doGetAddUser(request, response, NcsUser));
					}
					else if (cmd.equalsIgnoreCase("EDIT")) {
						String user = request.getParameter("USER");
						output.append(doGetEditUser(request, response, user, NcsUser));
					}
					else output.append("CMD parameter error ! ");
				}
				else output.append(doGetListUsers(request, response, NcsUser));
				
				out.println(output.toString());
				
			}
			else if (id.equalsIgnoreCase("NEWSCLASSES")) {
				
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == false) {
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
					return;
				}
				
				String cmd = request.getParameter("CMD");
				if (cmd != null && !cmd.equals("")) {
					if (cmd.equalsIgnoreCase("ADD")) {
						output.append(doGetAddNewsClass(request, response, NcsUser));
					}
					else if (cmd.equalsIgnoreCase("EDIT")) {
						String newsclass = request.getParameter("NEWSCLASS");
						output.append(doGetEditNewsClass(request, response, newsclass, NcsUser));
					}
					else output.append("CMD parameter error ! ");
				}
				else output.append(doGetListNewsClasses(request, response, NcsUser));
				
				out.println(output.toString());
				
			}
			else if (id.equalsIgnoreCase("PRIORITIES")) {
				
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == false) {
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
					return;
				}
				
				String cmd = request.getParameter("CMD");
				if (cmd != null && !cmd.equals("")) {
					if (cmd.equalsIgnoreCase("ADD")) {
						output.append(doGetAddPriority(request, response, NcsUser));
					}
					else if (cmd.equalsIgnoreCase("EDIT")) {
						String priority = request.getParameter("PRIORITY");
						output.append(doGetEditPriority(request, response, priority, NcsUser));
					}
					else output.append("CMD parameter error ! ");
				}
				else output.append(doGetListPriorities(request, response, NcsUser));
				
				out.println(output.toString());
				
			}
			else if (id.equalsIgnoreCase("PRINCIPALS")) {
				
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == false) {
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
					return;
				}
				
				String cmd = request.getParameter("CMD");
				if (cmd != null && !cmd.equals("")) {
					if (cmd.equalsIgnoreCase("ADD")) {
						output.append(doGetAddPrincipal(request, response, NcsUser));
					}
					else if (cmd.equalsIgnoreCase("EDIT")) {
						String principal = request.getParameter("PRINCIPAL");
						output.append(doGetEditPrincipal(request, response, principal, NcsUser));
					}
					else output.append("CMD parameter error ! ");
				}
				else output.append(doGetListPrincipals(request, response, NcsUser));
				
				out.println(output.toString());
				
			}
			
			else {
				// Reached for ID=NOTAUTHORIZED and for any other unrecognized ID. This branch has
				// no privilege check, so any logged-in user can see this page.
				output.append(doGetNotAuthorized(request, response, NcsUser));
				out.println(output.toString());
			}
			
		} catch (Exception e) {
			// Only the exception's class name and message are logged, and the user is sent to the
			// error URL.
			this.log(e.getClass().getName() + " " + e.getMessage());
			response.sendRedirect(url.errorurl);
		}
	}
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// This is the same gate as in doGet, applied to form submissions.
		if (super.ServerIdentification == false)
        {
            response.sendRedirect(super.url.unauthorizedurl);
            return;
        }
		
		response.setContentType(CONTENT_TYPE);
		response.getWriter();
		setDMSessionVar(request);
		
		StringBuffer output = new StringBuffer();
		String id = request.getParameter("ID");
		
		// Every path through this block ends in a redirect, so a POST never renders a page itself.
		// The browser then issues a GET for a list, the login page, the not-authorized page or the
		// error page.
		try {
			
			HttpSession session = request.getSession(true);
			UserBean NcsUser = (UserBean) session.getAttribute("LOGINUSER");
			if (NcsUser == null || NcsUser.get_user_id() == -1) {
				response.sendRedirect(url.login);
				return;
			}
			
			// A POST without ID goes back to the config start page, which doGet shows as the
			// department list.
			if (id == null || id.equals("")) {
				response.sendRedirect(url.ncsconfig);
				return;
			}
			
			else if (id.equalsIgnoreCase("DEPARTMENTS")) {
				// only the administrator can configure departments
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == true) {
					// ADD, EDIT and DELETE are tested in that order and independently of each
					// other, so a request carrying more than one of them runs each handler in
					// turn. A handler that throws skips the remaining ones and leads to the error
					// page through the catch below.
					String add = request.getParameter("ADD");
					if (add != null && add != "") output.append(addDepartment(request, NcsUser));
					
					String edit = request.getParameter("EDIT");
					// editDepartment swallows its own exceptions, so a failed update still ends on
					// the department list. addDepartment and deleteDepartment rethrow their
					// failures.
					if (edit != null && edit != "") output.append(editDepartment(request, NcsUser));
					
					String delete = request.getParameter("DELETE");
					if (delete != null && delete != "") {
						output.append(deleteDepartment(request));
					}
					
					// The user returns to the list page, or to the error page when a save fails.
					// The text collected in output is never shown.
					response.sendRedirect(url.ncsconfig + "?ID=DEPARTMENTS");
				}
				else
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
				
			}
			else if (id.equalsIgnoreCase("USERS")) {
				// The order is the same as for departments. Here addUser and editUser pass their
				// failures up as ServletException, while deleteUser swallows its own.
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == true) {
					String add = request.getParameter("ADD");
					if (add != null && add != "") output.append(addUser(request, NcsUser));
					
					String edit = request.getParameter("EDIT");
					if (edit != null && edit != "") output.append(editUser(request, NcsUser));
					
					String delete = request.getParameter("DELETE");
					if (delete != null && delete != "") {
						output.append(deleteUser(request));
					}
					
					response.sendRedirect(url.ncsconfig + "?ID=USERS");
				}
				else
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
				
			}
			else if (id.equalsIgnoreCase("NEWSCLASSES")) {
				// addNewsClass, editNewsClass and deleteNewsClass all swallow their exceptions.
				// This section therefore redirects to the class list whether or not the database
				// call succeeded.
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == true) {
					String add = request.getParameter("ADD");
					System.out.println(add);
					if (add != null && add != "") output.append(addNewsClass(request, NcsUser));
					
					String edit = request.getParameter("EDIT");
					if (edit != null && edit != "") output.append(editNewsClass(request, NcsUser));
					
					String delete = request.getParameter("DELETE");
					if (delete != null && delete != "") {
						output.append(deleteNewsClass(request));
					}
					
					response.sendRedirect(url.ncsconfig + "?ID=NEWSCLASSES");
				}
				else
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
				
			}
			else if (id.equalsIgnoreCase("PRIORITIES")) {
				// addPriority rethrows its failures and leads to the error page. editPriority and
				// deletePriority swallow theirs and end on the priority list.
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == true) {
					String add = request.getParameter("ADD");
					System.out.println(add);
					if (add != null && add != "") output.append(addPriority(request, NcsUser));
					
					String edit = request.getParameter("EDIT");
					if (edit != null && edit != "") output.append(editPriority(request, NcsUser));
					
					String delete = request.getParameter("DELETE");
					if (delete != null && delete != "") {
						output.append(deletePriority(request));
					}
					
					response.sendRedirect(url.ncsconfig + "?ID=PRIORITIES");
				}
				else
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
				
			}
			else if (id.equalsIgnoreCase("PRINCIPALS")) {
				// All three principal handlers swallow their exceptions, so this section always
				// redirects to the principal list unless the session or privilege check fails.
				if (NcsUser.get_privilege().equalsIgnoreCase("Administrator") == true) {
					String add = request.getParameter("ADD");
					if (add != null && add != "") output.append(addPrincipal(request, NcsUser));
					
					String edit = request.getParameter("EDIT");
					if (edit != null && edit != "") output.append(editPrincipal(request, NcsUser));
					
					String delete = request.getParameter("DELETE");
					if (delete != null && delete != "") {
						output.append(deletePrincipal(request));
					}
					
					response.sendRedirect(url.ncsconfig + "?ID=PRINCIPALS");
				}
				else
					response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
				
			}
			else response.sendRedirect(url.ncsconfig + "?ID=NOTAUTHORIZED");
			
		} catch (Exception e) {
			this.log(e.getClass().getName() + " " + e.getMessage());
			response.sendRedirect(url.errorurl);
		}
	}
	
	/**
	 * Renders NCS_NOTAUTHORIZED.htm with the menu for the current user. An exception leaves the
	 * page empty instead of failing the request.
	 */
	private String doGetNotAuthorized(
	      HttpServletRequest request,
	      HttpServletResponse response, 
	      UserBean NcsUser)
	      throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		try {
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_NOTAUTHORIZED.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			output.append(xhtml.get_XHtmlContents());
			
		} catch (Exception e) {	}
		
		return output.toString();
	}
	
	/**
	 * Builds the department list from a template split at $DEPARTMENT_BEGIN and $DEPARTMENT_END.
	 * The part before the first marker is copied once, the part between the markers is filled once
	 * per department, and the part after the second marker receives the row count. The delete rule
	 * below compares each row only with the row after it, so it relies on the order in which
	 * get_departmentlist returns the departments.
	 */
	private String doGetListDepartments(
	    HttpServletRequest request,
	    HttpServletResponse response, 
	    UserBean NcsUser)
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_DEPARTMENT.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			// The leading part of the page, menu included, is appended before any row.
			output.append(xhtml.get_XHtmlBeforeBody("$DEPARTMENT_BEGIN"));
			
			// create the new html part using the original xhtml form
			String xhtmlbody = xhtml.get_XHtmlBody("$DEPARTMENT_BEGIN", "$DEPARTMENT_END");
			
			DepartmentAccessBean laobject = new DepartmentAccessBean();
			ArrayList laobjects = laobject.get_departmentlist(request, 0, 100);
			
			for (int ii=0; ii<laobjects.size(); ii++) {
				
				DepartmentBean one_object = (DepartmentBean) laobjects.get(ii);
				StringBuffer temp = new StringBuffer();
				// Each row starts again from the untouched xhtmlbody, and every placeholder is
				// replaced on a new string, so no value from one row carries over into the next.
				temp.append(one_object.get_department_id());
				String text1 = fill_XHtmlVariavles(xhtmlbody, "$DEPARTMENT_ID", temp.toString());

				temp = new StringBuffer();
				// Indents by tree level with four &nbsp; per level. A level-2 department gets
				// eight and a level-0 department gets none.
				for (int jj=0; jj<one_object.get_level(); jj++)
				   temp.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				String text2 = fill_XHtmlVariavles(text1, "$LEAD_SPACE", temp.toString());

				// Code and name come from form input saved by addDepartment and editDepartment, so
				// they pass through escapeHtml. The numeric id, the indent and the loop index need
				// no escaping.
				String text3 = fill_XHtmlVariavles(text2, "$DEPARTMENT_CODE", escapeHtml(one_object.get_code()));
				String text4 = fill_XHtmlVariavles(text3, "$DEPARTMENT_NAME",  escapeHtml(one_object.get_name()));
				
				temp = new StringBuffer();
				temp.append(ii);
				// $LOOP_NUMBER is the 0-based row index ii, not the database id. deleteDepartment
				// reads its DEPARTMENTIDn parameters over this same range.
				String text5 = fill_XHtmlVariavles(text4, "$LOOP_NUMBER",  temp.toString());

				// there is at least another department in the list
				if ((ii+1) < laobjects.size()) {
					DepartmentBean nextbean = (DepartmentBean)laobjects.get(ii+1);
					// Example with levels 0, 1, 1 in that order. Row 0 is followed by a deeper
					// row, so it gets " disabled". Row 1 is followed by another level-1 row, which
					// is not deeper, so delete stays enabled. Row 2 is last and has a parent, so
					// it is enabled as well.
					if (nextbean.get_level() <= one_object.get_level()) {
						// able to delete this object
						String text6 = fill_XHtmlVariavles(text5, "$DISABLED",  "");
						output.append(text6);
					} else {
						// disable delete operation
						String text6 = fill_XHtmlVariavles(text5, "$DISABLED",  " disabled");
						output.append(text6);
					}
				} else {
					// this is the last department in the list
					// this one doesn't have a parent
					if (one_object.get_parent_id() == -1) {
						// A top-level department in the last row stays undeletable even though no
						// row follows it. Only a last row that has a parent gets delete enabled.
						String text6 = fill_XHtmlVariavles(text5, "$DISABLED",  " disabled");
						output.append(text6);
					} else { // ok to delete the object
						// The single space fills the placeholder without adding the disabled
						// attribute, with the same effect as the empty string used above.
						String text6 = fill_XHtmlVariavles(text5, "$DISABLED",  " ");
						output.append(text6);
					}
				}
			}
			
			// The row count goes into $DEPARTMENT_MAXSIZE in the trailing part. With an empty list
			// no row is written and the count is 0. An exception anywhere above returns whatever
			// was appended so far, which can be a page cut off in the middle of the list.
			String after = xhtml.get_XHtmlAfterBody("$DEPARTMENT_END");
			
			// the number of loops
			StringBuffer temp = new StringBuffer();
			temp.append(laobjects.size());
			output.append(fill_XHtmlVariavles(after, "$DEPARTMENT_MAXSIZE", temp.toString()));
		
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Reuses set_XHtmlDepartmentEdit, the same filler the edit page uses, with a newly constructed
	 * DepartmentBean, so the add form starts from that bean's default values. Any exception yields
	 * an empty page.
	 */
	private String doGetAddDepartment(
	   HttpServletRequest request,
	   HttpServletResponse response, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			DepartmentBean laobject = new DepartmentBean();
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_DEPARTMENT_ADD.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			xhtml.set_XHtmlDepartmentEdit(request, laobject, url);
			output.append(xhtml.get_XHtmlContents());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Loads the department named by the DEPARTMENT parameter and fills NCS_DEPARTMENT_EDIT.htm
	 * from it. Unlike the add page, failures are rethrown as ServletException, which doGet logs
	 * before redirecting to the error URL.
	 */
	private String doGetEditDepartment(
	     HttpServletRequest request,
	     HttpServletResponse response, 
	     String department, 
	     UserBean NcsUser)
	     throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			DepartmentAccessBean laobject = new DepartmentAccessBean();
			
			long ldepartment = 0;
			// Integer.parseInt is widened to long. Null, empty or non-numeric text falls back to
			// 0, and so does a number outside the int range such as "3000000000". The lookup below
			// then runs with id 0.
			try { ldepartment = Integer.parseInt(department); }
			catch (Exception ex) { ldepartment = 0; }
			
			DepartmentBean department_object = laobject.get_department(request, ldepartment);
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_DEPARTMENT_EDIT.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			xhtml.set_XHtmlDepartmentEdit(request, department_object, url);
			output.append(xhtml.get_XHtmlContents());
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		return output.toString();
	}
	
	/**
	 * Reads the form fields, builds a new DepartmentBean stamped with the current user as both
	 * creator and updater, and inserts it together with the database type from ncsdm. The returned
	 * string is always empty. Any failure, the insert included, is rethrown as ServletException so
	 * that doPost ends on the error page.
	 */
	private String addDepartment(HttpServletRequest request, UserBean NcsUser) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			DepartmentAccessBean laobject = new DepartmentAccessBean();
			
			// new object
			DepartmentBean newobject = new DepartmentBean();
			
			// code
			String newvalue = request.getParameter("CODE");
			String code=newvalue;
			
			// name
			newvalue = request.getParameter("NAME");
			String name=newvalue;
			
			// location
			newvalue = request.getParameter("LOCATION");
			String location=newvalue;
			
			// address
			newvalue = request.getParameter("ADDRESS");
            String address=newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(code!= null)
			  code = new String(code.getBytes("ISO-8859-1"),"UTF-8");
			// Example: "é" sent as the UTF-8 bytes C3 A9 arrives as the two characters "Ã©".
			// getBytes("ISO-8859-1") restores C3 A9, and decoding them as UTF-8 yields "é" again.
			// The null checks matter because calling getBytes on a missing parameter would throw.
			if(name!= null)
			  name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
			if(location!= null)
			  location = new String(location.getBytes("ISO-8859-1"),"UTF-8");
			if(address!= null)
			  address = new String(address.getBytes("ISO-8859-1"),"UTF-8");
			
			// phone number
			newvalue = request.getParameter("PHONE");
			// The phone number is stored exactly as received, without the UTF-8 re-decoding
			// applied to the fields above.
			String phone = newvalue;
			
			// manager
			newvalue = request.getParameter("MANAGER");
			long manager = -1;
			try { manager = Integer.parseInt(newvalue); }
			catch (Exception ex) { manager = -1; }
			
			// parent
			newvalue = request.getParameter("PARENT");
			long parent = -1;
			// A missing or non-numeric PARENT gives -1, the parent value that the list page's
			// delete rule treats as top level. MANAGER falls back to -1 in the same way.
			try { parent = Integer.parseInt(newvalue); }
			catch (Exception ex) { parent = -1; }
			
			// update the object fields
			newobject.set_created_by(NcsUser.get_user_id());
			// The creation and update times come from two separate Calendar calls, so they can
			// differ slightly.
			newobject.set_create_date(Calendar.getInstance().getTime());
			newobject.set_updated_by(NcsUser.get_user_id());
			newobject.set_update_date(Calendar.getInstance().getTime());
			newobject.set_code(code);
			newobject.set_name(name);
			newobject.set_location(location);
			newobject.set_address(address);
			newobject.set_phone_number(phone);
			newobject.set_manager_id(manager);
			newobject.set_parent_id(parent);
			
			// insert the new data into the database
			laobject.insert_department(request, newobject, ncsdm.getDBType());
			
		} catch (Exception e) { throw new ServletException(e); }
		
		return output.toString();
	}
	
	/**
	 * Builds a new DepartmentBean from the form rather than from the stored record. It sets the id
	 * from DEPARTMENTID and the updater fields, leaves the creator fields unset, and hands the
	 * bean to update_department. Exceptions are swallowed, so doPost redirects to the list even
	 * when the update fails. The return value is always empty.
	 */
	private String editDepartment(
	   HttpServletRequest request, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			DepartmentAccessBean laobject = new DepartmentAccessBean();
			DepartmentBean department_object = new DepartmentBean();
			
			// department id
			String department = request.getParameter("DEPARTMENTID");
			long ldepartment = 0;
			// A missing or bad DEPARTMENTID becomes 0, so the update is addressed to id 0.
			try { ldepartment = Integer.parseInt(department); }
			catch (Exception ex) { ldepartment = 0; }
			
			// code
			String newvalue = request.getParameter("CODE");
			String code = newvalue;
			
			// name
			newvalue = request.getParameter("NAME");
			String name = newvalue;
			
			// location
			newvalue = request.getParameter("LOCATION");
			String location = newvalue;
			
			// address
			newvalue = request.getParameter("ADDRESS");
            String address = newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(code!= null)
			  code = new String(code.getBytes("ISO-8859-1"),"UTF-8");
			if(name!= null)
			  name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
			if(location!= null)
			  location = new String(location.getBytes("ISO-8859-1"),"UTF-8");
			if(address!= null)
			  address = new String(address.getBytes("ISO-8859-1"),"UTF-8");
			
			// phone number
			newvalue = request.getParameter("PHONE");
			String phone = newvalue;
			
			// manager
			newvalue = request.getParameter("MANAGER");
			long manager = -1;
			try { manager = Integer.parseInt(newvalue); }
			catch (Exception ex) { manager = -1; }
			
			// parent
			newvalue = request.getParameter("PARENT");
			long parent = -1;
			try { parent = Integer.parseInt(newvalue); }
			catch (Exception ex) { parent = -1; }
			
			// update the object fields
			department_object.set_updated_by(NcsUser.get_user_id());
			java.util.Date currtime = Calendar.getInstance().getTime();
			department_object.set_update_date(currtime);
			department_object.set_department_id(ldepartment);
			department_object.set_code(code);
			department_object.set_name(name);
			department_object.set_location(location);
			department_object.set_address(address);
			department_object.set_phone_number(phone);
			department_object.set_manager_id(manager);
			department_object.set_parent_id(parent);
			
			// update the database
			laobject.update_department(request, department_object, ncsdm.getDBType());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Deletes every department whose DEPARTMENTIDn parameter is present, for n from 0 up to
	 * MAXSIZE-1. A failure is rethrown, so the remaining ids are not deleted and doPost ends on
	 * the error page.
	 */
	private String deleteDepartment(HttpServletRequest request) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		long ldepartment = 0;
		long maxsize = 0;
		
		try {
			
			// the maximum number of loops
			String size = request.getParameter("MAXSIZE");
			// A missing or bad MAXSIZE gives 0, in which case the loop does not run and nothing is
			// deleted.
			try { maxsize = Integer.parseInt(size); }
			catch (Exception ex) { maxsize = 0; }
			
			// Example: MAXSIZE=3 with DEPARTMENTID0=7 and DEPARTMENTID2=9 deletes 7 and then 9.
			// DEPARTMENTID1 is absent, so the null check skips it.
			for (int ii=0; ii<maxsize; ii++) {
				String department_id = request.getParameter("DEPARTMENTID" + ii);
				if (department_id == null) continue;
				
				// An id that is present but not numeric becomes 0, and delete_department is still
				// called with 0.
				try { ldepartment = Integer.parseInt(department_id); }
				catch (Exception ex) { ldepartment = 0; }

				DepartmentAccessBean departmentobject = new DepartmentAccessBean();
				// A new access bean is created for each id. An exception stops the remaining
				// deletes and goes on to the error page.
				departmentobject.delete_department(request, ldepartment);
				
			}
			
			
		} catch (Exception e) {
			throw new ServletException(e);
		}

	    return output.toString();
	}
	
	
	/**
	 * Uses the same template scheme as the department list, with the markers $USER_BEGIN and
	 * $USER_END and one row per user from get_userlist. There is no indentation and no per-row
	 * disabled flag. Username, last name and first name are escaped. An exception returns the page
	 * built so far.
	 */
	private String doGetListUsers(
	       HttpServletRequest request,
	       HttpServletResponse response,
	       UserBean NcsUser)
	       throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_USER.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			output.append(xhtml.get_XHtmlBeforeBody("$USER_BEGIN"));
			// create the new html part using the original xhtml form
			String xhtmlbody = xhtml.get_XHtmlBody("$USER_BEGIN", "$USER_END");
			
			UserAccessBean laobject = new UserAccessBean();
			ArrayList laobjects = laobject.get_userlist(request);
			
			for (int ii=0; ii<laobjects.size(); ii++) {
				UserBean one_object = (UserBean) laobjects.get(ii);
				StringBuffer temp = new StringBuffer();
				temp.append(one_object.get_user_id());
				String text1 = fill_XHtmlVariavles(xhtmlbody, "$USER_ID", temp.toString());
				String text2 = fill_XHtmlVariavles(text1, "$USER_USERNAME", escapeHtml(one_object.get_username()));
				String text3= fill_XHtmlVariavles(text2, "$USER_LASTNAME", escapeHtml(one_object.get_lastname()));
				String text4= fill_XHtmlVariavles(text3, "$USER_FIRSTNAME",  escapeHtml(one_object.get_firstname()));
				
				temp = new StringBuffer();
				temp.append(ii);
				// The row index filled here and the count filled into $USER_MAXSIZE give the
				// 0-based range that deleteUser walks through USERIDn.
				String text5 = fill_XHtmlVariavles(text4, "$LOOP_NUMBER",  temp.toString());
				output.append(text5);
			}
			
			String after = xhtml.get_XHtmlAfterBody("$USER_END");
			
			// the number of loops
			StringBuffer temp = new StringBuffer();
			temp.append(laobjects.size());
			output.append(fill_XHtmlVariavles(after, "$USER_MAXSIZE", temp.toString()));
			
		} catch (Exception e) {	};

	    return output.toString();
	}
	
	/**
	 * Fills the add form from an empty UserBean through set_XHtmlUserEdit. Any failure gives an
	 * empty page.
	 */
	private String doGetAddUser(
		   HttpServletRequest request,
		   HttpServletResponse response, 
		   UserBean NcsUser)
		   throws IOException, ServletException {
			
			StringBuffer output = new StringBuffer();
			
			try {
				
				UserBean laobject = new UserBean();
				
				NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_USER_ADD.htm");
				xhtml.set_XHtmlMenu(url, NcsUser);
				xhtml.set_XHtmlUserEdit(request, laobject, url);
				output.append(xhtml.get_XHtmlContents());
				
			} catch (Exception e) {
			}
			
			return output.toString();
	}
	
	/**
	 * Loads the user named by the USER parameter, using 0 when it is missing or not a number, and
	 * fills the edit form. Failures are rethrown and end on the error page through doGet.
	 */
	private String doGetEditUser(
	     HttpServletRequest request,
	     HttpServletResponse response, 
	     String user, 
	     UserBean NcsUser)
	     throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			UserAccessBean laobject = new UserAccessBean();
			
			long luser = 0;
			try { luser = Integer.parseInt(user); }
			catch (Exception ex) { luser = 0; }
			
			UserBean user_object = laobject.get_user(request, luser);
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_USER_EDIT.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			xhtml.set_XHtmlUserEdit(request, user_object, url);
			output.append(xhtml.get_XHtmlContents());
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		return output.toString();
	}
	
	/**
	 * Reads username, employee number, password, first and last name, e-mail, privilege and
	 * department from the form. It stamps the current user as creator and updater and inserts the
	 * new user with the database type from ncsdm. Failures are rethrown as ServletException, so
	 * doPost shows the error page.
	 */
	private String addUser(HttpServletRequest request, UserBean NcsUser) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			UserAccessBean laobject = new UserAccessBean();
			
			// new object
			UserBean newobject = new UserBean();
			
			// USERNAME
			String newvalue = request.getParameter("USERNAME");
			String username = newvalue;
			
			// NUMBER
		      newvalue = request.getParameter("NUMBER");
			  // The employee number is kept as text and is re-decoded below together with the
			  // names and e-mail.
			  String number = newvalue;
			
			// PASSWORD
			newvalue = request.getParameter("PASSWORD");
			String password = newvalue;
			
			// FIRSTNAME
			newvalue = request.getParameter("FIRSTNAME");
			String firstname = newvalue;
			
			// LASTNAME
			newvalue = request.getParameter("LASTNAME");
			String lastname = newvalue;

			// EMAIL
			newvalue = request.getParameter("EMAIL");
			String email = newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(username!= null)
			  username = new String(username.getBytes("ISO-8859-1"),"UTF-8");
			if(number!= null)
			  number = new String(number.getBytes("ISO-8859-1"),"UTF-8");
			if(firstname!= null)
			  firstname = new String(firstname.getBytes("ISO-8859-1"),"UTF-8");
			if(lastname!= null)
			  lastname = new String(lastname.getBytes("ISO-8859-1"),"UTF-8");
			if(email!= null)
			  email = new String(email.getBytes("ISO-8859-1"),"UTF-8");
			
			// privileges
			newvalue = request.getParameter("PRIVILEGE");
			// Privilege is re-decoded on its own. The password is passed on as received, without
			// the re-decoding.
			String privilege = newvalue;
			if (privilege!= null)
			  privilege = new String(privilege.getBytes("ISO-8859-1"),"UTF-8");
			  
			// department
			newvalue = request.getParameter("DEPARTMENT");
			long department = -1;
			// A missing or non-numeric DEPARTMENT gives -1.
			try { department = Integer.parseInt(newvalue); }
			catch (Exception ex) { department = -1; }
			
			// update the object fields
			newobject.set_created_by(NcsUser.get_user_id());			
			newobject.set_create_date(Calendar.getInstance().getTime());
			newobject.set_updated_by(NcsUser.get_user_id());
			newobject.set_update_date(Calendar.getInstance().getTime());
			newobject.set_username(username);
			newobject.set_employee_number(number);
			newobject.set_password(password);
			newobject.set_firstname(firstname);
			newobject.set_lastname(lastname);
			newobject.set_email(email);
			newobject.set_department_id(department);
			newobject.set_privilege(privilege);
			
			// insert the new data into the database
			laobject.insert_user(request, newobject, ncsdm.getDBType());
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		return output.toString();
	}
	
	/**
	 * Builds a UserBean from this request alone. The id comes from USERID, and the updater and
	 * update time are stamped before update_user is called. Every field, password included, comes
	 * from the form, and none is read from the stored user first. Failures are rethrown as
	 * ServletException.
	 */
	private String editUser(
	   HttpServletRequest request, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			UserAccessBean laobject = new UserAccessBean();
			UserBean user_object = new UserBean();
			
			// user id
			String username_id = request.getParameter("USERID");
			long username_lid = 0;
			// A missing or bad USERID becomes 0, so the update is addressed to id 0.
			try { username_lid = Integer.parseInt(username_id); }
			catch (Exception ex) { username_lid = 0; }
			
			// USERNAME
			String newvalue = request.getParameter("USERNAME");
			String username = newvalue;
			
			// NUMBER
		    newvalue = request.getParameter("NUMBER");
			String number= newvalue;
			
			// PASSWORD
			newvalue = request.getParameter("PASSWORD");
			String password = newvalue;
			
			// FIRSTNAME
			newvalue = request.getParameter("FIRSTNAME");
			String firstname = newvalue;
			
			// LASTNAME
			newvalue = request.getParameter("LASTNAME");
			String lastname = newvalue;

			// EMAIL
			newvalue = request.getParameter("EMAIL");
			String email = newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(username!= null)
			  username = new String(username.getBytes("ISO-8859-1"),"UTF-8");
			if(number!= null)
			  number = new String(number.getBytes("ISO-8859-1"),"UTF-8");
			if(firstname!= null)
			  firstname = new String(firstname.getBytes("ISO-8859-1"),"UTF-8");
			if(lastname!= null)
			  lastname = new String(lastname.getBytes("ISO-8859-1"),"UTF-8");
			if(email!= null)
			  email = new String(email.getBytes("ISO-8859-1"),"UTF-8");
			
			// privileges
			newvalue = request.getParameter("PRIVILEGE");
			String privilege = newvalue;
			if (privilege!= null)
				  privilege = new String(privilege.getBytes("ISO-8859-1"),"UTF-8");
			
			// department
			newvalue = request.getParameter("DEPARTMENT");
			long department = -1;
			try { department = Integer.parseInt(newvalue); }
			catch (Exception ex) { department = -1; }
			
			// update the object fields
			user_object.set_updated_by(NcsUser.get_user_id());
			java.util.Date currtime = Calendar.getInstance().getTime();
			user_object.set_update_date(currtime);
			user_object.set_user_id(username_lid);
			user_object.set_username(username);
			user_object.set_employee_number(number);
			user_object.set_password(password);
			user_object.set_firstname(firstname);
			user_object.set_lastname(lastname);
			user_object.set_email(email);
			user_object.set_department_id(department);
			user_object.set_privilege(privilege);
			
			// update the database
			laobject.update_user(request, user_object, ncsdm.getDBType());
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		return output.toString();
	}
	
	/**
	 * Deletes each user whose USERIDn parameter is present, for n below MAXSIZE. An exception
	 * stops the remaining deletes without notice, and doPost still redirects to the user list.
	 */
	private String deleteUser(HttpServletRequest request) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		long user = 0;
		long maxsize = 0;
		
		try {
			
			// the maximum number of loops
			String size = request.getParameter("MAXSIZE");
			try { maxsize = Integer.parseInt(size); }
			catch (Exception ex) { maxsize = 0; }
			
			for (int ii=0; ii<maxsize; ii++) {
				String user_id = request.getParameter("USERID" + ii);
				if (user_id == null) continue;
				
				// A non-numeric id becomes 0 and is still passed to delete_user.
				try { user = Integer.parseInt(user_id); }
				catch (Exception ex) { user = 0; }

				UserAccessBean userobject = new UserAccessBean();
				userobject.delete_user(request, user);
			}
			
		} catch (Exception e) { }

	    return output.toString();
	}
	
	/**
	 * Fills the news class list between $CLASS_BEGIN and $CLASS_END and puts the row count into
	 * $CLASS_MAXSIZE. An exception returns the page built so far.
	 */
	private String doGetListNewsClasses(
	        HttpServletRequest request,
	        HttpServletResponse response,
	        UserBean NcsUser)
	        throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_CLASS.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			output.append(xhtml.get_XHtmlBeforeBody("$CLASS_BEGIN"));
			// create the new html part using the original xhtml form
			String xhtmlbody = xhtml.get_XHtmlBody("$CLASS_BEGIN", "$CLASS_END");
			
			NewsClassAccessBean laobject = new NewsClassAccessBean();
			ArrayList laobjects = laobject.get_classlist(request);
			
			for (int ii=0; ii<laobjects.size(); ii++) {
				NewsClassBean one_object = (NewsClassBean) laobjects.get(ii);
				StringBuffer temp = new StringBuffer();
				temp.append(one_object.get_class_id());
				String text1 = fill_XHtmlVariavles(xhtmlbody, "$CLASS_ID", temp.toString());
				// The class value and description are escaped. The id and loop index are numbers
				// and are inserted as they are.
				String text2 = fill_XHtmlVariavles(text1, "$CLASS_VALUE", escapeHtml(one_object.get_newsclass()));
				String text3= fill_XHtmlVariavles(text2, "$CLASS_DESCRIPTION", escapeHtml(one_object.get_description()));
				
				temp = new StringBuffer();
				temp.append(ii);
				String text5 = fill_XHtmlVariavles(text3, "$LOOP_NUMBER",  temp.toString());
				output.append(text5);
			}
			
			String after = xhtml.get_XHtmlAfterBody("$CLASS_END");
			
			// the number of loops
			StringBuffer temp = new StringBuffer();
			temp.append(laobjects.size());
			output.append(fill_XHtmlVariavles(after, "$CLASS_MAXSIZE", temp.toString()));
			
		} catch (Exception e) {	};

	    return output.toString();
	}
	
	/**
	 * Fills the add form from an empty NewsClassBean. Any failure gives an empty page.
	 */
	private String doGetAddNewsClass(
			   HttpServletRequest request,
			   HttpServletResponse response, 
			   UserBean NcsUser)
			   throws IOException, ServletException {
				
				StringBuffer output = new StringBuffer();
				
				try {
					
					NewsClassBean laobject = new NewsClassBean();
					
					NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_CLASS_ADD.htm");
					xhtml.set_XHtmlMenu(url, NcsUser);
					xhtml.set_XHtmlClassEdit(request, laobject, url);
					output.append(xhtml.get_XHtmlContents());
					
				} catch (Exception e) {
				}
				
				return output.toString();
	}
	
	/**
	 * Loads the class named by NEWSCLASS, using 0 when it is missing or bad, and fills the edit
	 * form. Unlike the department and user edit pages, an exception here gives an empty page
	 * instead of the error page.
	 */
	private String doGetEditNewsClass(
	     HttpServletRequest request,
	     HttpServletResponse response, 
	     String newsclass, 
	     UserBean NcsUser)
	     throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsClassAccessBean laobject = new NewsClassAccessBean();
			
			long lnewsclass = 0;
			try { lnewsclass = Integer.parseInt(newsclass); }
			catch (Exception ex) { lnewsclass = 0; }
			
			NewsClassBean class_object = laobject.get_newsclass(request, lnewsclass);
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_CLASS_EDIT.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			xhtml.set_XHtmlClassEdit(request, class_object, url);
			output.append(xhtml.get_XHtmlContents());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Reads CLASS and DESCRIPTION, re-decodes both as UTF-8, stamps creator and updater, and
	 * inserts the class. Any exception is swallowed, so doPost redirects to the list either way.
	 */
	private String addNewsClass(HttpServletRequest request, UserBean NcsUser) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsClassAccessBean laobject = new NewsClassAccessBean();
			NewsClassBean newobject = new NewsClassBean();
			
			// CLASS
			String newvalue = request.getParameter("CLASS");
			String classname = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description= newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(classname!= null)
			  classname = new String(classname.getBytes("ISO-8859-1"),"UTF-8");

			if(description!= null)
			  description = new String(description.getBytes("ISO-8859-1"),"UTF-8");
			
			// update the object fields
			newobject.set_created_by(NcsUser.get_user_id());
			newobject.set_create_date(Calendar.getInstance().getTime());
			newobject.set_updated_by(NcsUser.get_user_id());
			newobject.set_update_date(Calendar.getInstance().getTime());
			newobject.set_newsclass(classname);
			newobject.set_description(description);
			
			// insert the new data into the database
			laobject.insert_newsclass(request, newobject, ncsdm.getDBType());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Sends an update built only from the form for the class id given in CLASSID. Exceptions are
	 * swallowed, and the return value is always empty.
	 */
	private String editNewsClass(
	   HttpServletRequest request, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsClassAccessBean laobject = new NewsClassAccessBean();
			NewsClassBean class_object = new NewsClassBean();
			
			// newsclass id
			String newsclass_id = request.getParameter("CLASSID");
			long newsclass_lid = 0;
			// A missing or bad CLASSID becomes 0.
			try { newsclass_lid = Integer.parseInt(newsclass_id); }
			catch (Exception ex) { newsclass_lid = 0; }
			
			// CLASS
			String newvalue = request.getParameter("CLASS");
			String classname = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description = newvalue;
			
			// re-decode the ISO-8859-1 request values as UTF-8
			if(classname!= null)
			  classname = new String(classname.getBytes("ISO-8859-1"),"UTF-8");

			if(description!= null)
			  description = new String(description.getBytes("ISO-8859-1"),"UTF-8");
			
			// update the object fields
			class_object.set_updated_by(NcsUser.get_user_id());
			java.util.Date currtime = Calendar.getInstance().getTime();
			class_object.set_update_date(currtime);
			class_object.set_class_id(newsclass_lid);
			class_object.set_newsclass(classname);
			class_object.set_description(description);
			
			// update the database
			laobject.update_newsclass(request, class_object, ncsdm.getDBType());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Walks CLASSIDn for n below MAXSIZE and deletes each id that is present. A failure stops the
	 * remaining deletes without notice.
	 */
	private String deleteNewsClass(HttpServletRequest request) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		long newsclass = 0;
		long maxsize = 0;
		
		try {
			
			// the maximum number of loops
			String size = request.getParameter("MAXSIZE");
			try { maxsize = Integer.parseInt(size); }
			catch (Exception ex) { maxsize = 0; }
			
			// With MAXSIZE missing or bad the bound is 0 and no class is deleted.
			for (int ii=0;ii<maxsize;ii++) {
				String newsclass_id = request.getParameter("CLASSID" + ii);
				if (newsclass_id == null) continue;
				
				try { newsclass = Integer.parseInt(newsclass_id); }
				catch (Exception ex) { newsclass = 0; }

				NewsClassAccessBean classobject = new NewsClassAccessBean();
				classobject.delete_newsclass(request, newsclass);
				
			}
			
		} catch (Exception e) {
		}

	    return output.toString();
	}
	
	/**
	 * Fills the priority list between $PRIORITY_BEGIN and $PRIORITY_END. The escaped priority text
	 * and description go into each row, and the row count goes into $PRIORITY_MAXSIZE.
	 */
	private String doGetListPriorities(
	        HttpServletRequest request,
	        HttpServletResponse response,
	        UserBean NcsUser)
	        throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRIORITY.htm");
			xhtml.set_XHtmlMenu(url, NcsUser);
			output.append(xhtml.get_XHtmlBeforeBody("$PRIORITY_BEGIN"));
			// create the new html part using the original xhtml form
			String xhtmlbody = xhtml.get_XHtmlBody("$PRIORITY_BEGIN", "$PRIORITY_END");
			
			NewsPriorityAccessBean laobject = new NewsPriorityAccessBean();
			ArrayList laobjects = laobject.get_prioritylist(request);
			
			for (int ii=0; ii<laobjects.size(); ii++) {
				NewsPriorityBean one_object = (NewsPriorityBean) laobjects.get(ii);
				StringBuffer temp = new StringBuffer();
				temp.append(one_object.get_priority_id());
				String text1 = fill_XHtmlVariavles(xhtmlbody, "$PRIORITY_ID", temp.toString());
				String text2 = fill_XHtmlVariavles(text1, "$PRIORITY_VALUE", escapeHtml(one_object.get_priority()));
				String text3= fill_XHtmlVariavles(text2, "$PRIORITY_DESCRIPTION", escapeHtml(one_object.get_description()));
				
				temp = new StringBuffer();
				temp.append(ii);
				// The 0-based index ii sets the range that deletePriority reads through
				// PRIORITYIDn.
				String text5 = fill_XHtmlVariavles(text3, "$LOOP_NUMBER",  temp.toString());
				output.append(text5);
			}
			
			String after = xhtml.get_XHtmlAfterBody("$PRIORITY_END");
			
			// the number of loops
			StringBuffer temp = new StringBuffer();
			temp.append(laobjects.size());
			output.append(fill_XHtmlVariavles(after, "$PRIORITY_MAXSIZE", temp.toString()));
			
		} catch (Exception e) {	};

	    return output.toString();
	}

	
	/**
	 * Fills the add form from an empty NewsPriorityBean. Any failure gives an empty page.
	 */
	private String doGetAddPriority(
			   HttpServletRequest request,
			   HttpServletResponse response, 
			   UserBean NcsUser)
			   throws IOException, ServletException {
				
				StringBuffer output = new StringBuffer();
				
				try {
					
					NewsPriorityBean laobject = new NewsPriorityBean();
					
					NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRIORITY_ADD.htm");
					xhtml.set_XHtmlMenu(url, NcsUser);
					xhtml.set_XHtmlPriorityEdit(request, laobject, url);
					output.append(xhtml.get_XHtmlContents());
					
				} catch (Exception e) {
				}
				
				return output.toString();
	}

	
	/**
	 * Loads the priority whose id arrives in the PRIORITY parameter, using 0 when it is missing or
	 * bad. An exception gives an empty page.
	 */
	private String doGetEditPriority(
			      HttpServletRequest request,
			      HttpServletResponse response, 
			      String priority,
			      UserBean NcsUser)
			      throws IOException, ServletException {
				
				StringBuffer output = new StringBuffer();
				
				try {
					
					NewsPriorityAccessBean laobject = new NewsPriorityAccessBean();
					
					long lpriority = 0;
					try { lpriority = Integer.parseInt(priority); }
					catch (Exception ex) { lpriority = 0; }
					
					NewsPriorityBean priority_object = laobject.get_priority(request, lpriority);
					
					NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRIORITY_EDIT.htm");
					xhtml.set_XHtmlMenu(url, NcsUser);

					xhtml.set_XHtmlPriorityEdit(request, priority_object, url);
					output.append(xhtml.get_XHtmlContents());
					
				} catch (Exception e) {
				}
				
				return output.toString();
	}
	
	/**
	 * Inserts a new priority stamped with the current user as creator and updater. Failures are
	 * rethrown as ServletException, so doPost shows the error page.
	 */
	private String addPriority(HttpServletRequest request, UserBean NcsUser) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsPriorityAccessBean laobject = new NewsPriorityAccessBean();
			NewsPriorityBean newobject = new NewsPriorityBean();
			
			// PRIORITY
			String newvalue = request.getParameter("PRIORITY");
			// In this POST, PRIORITY carries the priority text, whereas in a GET with CMD=EDIT the
			// same parameter name carries the record id.
			String priority = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description= newvalue;
			
			if(priority!= null)
			  priority = new String(priority.getBytes("ISO-8859-1"),"UTF-8");
		    if(description!= null)
			  description = new String(description.getBytes("ISO-8859-1"),"UTF-8");
			
			// update the object fields
			newobject.set_created_by(NcsUser.get_user_id());
			newobject.set_create_date(Calendar.getInstance().getTime());
			newobject.set_updated_by(NcsUser.get_user_id());
			newobject.set_update_date(Calendar.getInstance().getTime());
			newobject.set_priority(priority);
			newobject.set_description(description);
			
			// add the new object into the database
			laobject.insert_priority(request, newobject, ncsdm.getDBType());
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		return output.toString();
	}
	
	/**
	 * Updates the priority whose id is given in PRIORITYID, using the text and description from
	 * the form. Exceptions are swallowed, so the redirect to the list happens either way.
	 */
	private String editPriority(
	   HttpServletRequest request, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsPriorityAccessBean laobject = new NewsPriorityAccessBean();
			NewsPriorityBean priority_object = new NewsPriorityBean();
			
			// priority id
			String priority_id = request.getParameter("PRIORITYID");
			long priority_lid = 0;
			// A missing or bad PRIORITYID becomes 0.
			try { priority_lid = Integer.parseInt(priority_id); }
			catch (Exception ex) { priority_lid = 0; }
			
			// PRIORITY
			String newvalue = request.getParameter("PRIORITY");
			String priority = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description= newvalue;
			
			if(priority!= null)
			  priority = new String(priority.getBytes("ISO-8859-1"),"UTF-8");
			if(description!= null)
			  description = new String(description.getBytes("ISO-8859-1"),"UTF-8");			
			
			// update the object fields
			priority_object.set_updated_by(NcsUser.get_user_id());
			java.util.Date currtime = Calendar.getInstance().getTime();
			priority_object.set_update_date(currtime);
			priority_object.set_priority_id(priority_lid);
			priority_object.set_priority(priority);
			priority_object.set_description(description);
			
			// update the database
			laobject.update_priority(request, priority_object, ncsdm.getDBType());
			
		} catch (Exception e) {
		}
		
		return output.toString();
	}
	
	/**
	 * Deletes each priority whose PRIORITYIDn parameter is present, for n below MAXSIZE. A failure
	 * stops the rest without notice.
	 */
	private String deletePriority(HttpServletRequest request) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		long priority = 0;
		long maxsize = 0;
		
		try {
			
			// the maximum number of loops
			String size = request.getParameter("MAXSIZE");
			try { maxsize = Integer.parseInt(size); }
			catch (Exception ex) { maxsize = 0; }
			
			// Example: MAXSIZE=2 with only PRIORITYID1=5 present deletes priority 5 alone.
			for (int ii=0; ii<maxsize; ii++) {
				String priority_id = request.getParameter("PRIORITYID" + ii);
				if (priority_id == null) continue;
				
				try { priority = Integer.parseInt(priority_id); }
				catch (Exception ex) { priority = 0; }

				NewsPriorityAccessBean priorityobject = new NewsPriorityAccessBean();
				priorityobject.delete_priority(request, priority);
				
			}
			
		} catch (Exception e) {
		}

	    return output.toString();
	}
	
	/**
	 * Fills the principal list between $PRINCIPAL_BEGIN and $PRINCIPAL_END. The escaped principal
	 * text and description go into each row, and the row count goes into $PRINCIPAL_MAXSIZE. An
	 * exception returns the page built so far.
	 */
	private String doGetListPrincipals(
	        HttpServletRequest request,
	        HttpServletResponse response,
	        UserBean NcsUser)
	        throws IOException, ServletException {
				
			StringBuffer output = new StringBuffer();
			
			try {
				
				NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRINCIPAL.htm");
				xhtml.set_XHtmlMenu(url, NcsUser);
				output.append(xhtml.get_XHtmlBeforeBody("$PRINCIPAL_BEGIN"));
				// create the new html part using the original xhtml form
				String xhtmlbody = xhtml.get_XHtmlBody("$PRINCIPAL_BEGIN", "$PRINCIPAL_END");
				
				NewsPrincipalAccessBean laobject = new NewsPrincipalAccessBean();
				ArrayList laobjects = laobject.get_principallist(request);
				
				for (int ii=0; ii<laobjects.size(); ii++) {
					NewsPrincipalBean one_object = (NewsPrincipalBean) laobjects.get(ii);
					StringBuffer temp = new StringBuffer();
					temp.append(one_object.get_principal_id());
					String text1 = fill_XHtmlVariavles(xhtmlbody, "$PRINCIPAL_ID", temp.toString());
					String text2 = fill_XHtmlVariavles(text1, "$PRINCIPAL_VALUE", escapeHtml(one_object.get_principal()));
					String text3 =  fill_XHtmlVariavles(text2,"$PRINCIPAL_DESCRIPTION",escapeHtml(one_object.get_description()));
					
					temp = new StringBuffer();
					temp.append(ii);
					String text5 = fill_XHtmlVariavles(text3, "$LOOP_NUMBER",  temp.toString());
					output.append(text5);
				}
				
				String after = xhtml.get_XHtmlAfterBody("$PRINCIPAL_END");
				
				// the number of loops
				StringBuffer temp = new StringBuffer();
				temp.append(laobjects.size());
				output.append(fill_XHtmlVariavles(after, "$PRINCIPAL_MAXSIZE", temp.toString()));
				
			} catch (Exception e) {	};

		    return output.toString();
	    }
	
	
	/**
	 * Fills the add form from an empty NewsPrincipalBean. Any failure gives an empty page.
	 */
	private String doGetAddPrincipal(
			   HttpServletRequest request,
			   HttpServletResponse response, 
			   UserBean NcsUser)
			   throws IOException, ServletException {
				
				StringBuffer output = new StringBuffer();
				
				try {
					
					NewsPrincipalBean laobject = new NewsPrincipalBean();
					
					NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRINCIPAL_ADD.htm");
					xhtml.set_XHtmlMenu(url, NcsUser);
					xhtml.set_XHtmlPrincipalEdit(request, laobject, url);
					output.append(xhtml.get_XHtmlContents());
					
				} catch (Exception e) {
				}
				
				return output.toString();
	}
	
	
	/**
	 * Loads the principal whose id arrives in the PRINCIPAL parameter, using 0 when it is missing
	 * or bad, and fills the edit form. An exception gives an empty page.
	 */
	private String doGetEditPrincipal(
		      HttpServletRequest request,
		      HttpServletResponse response, 
		      String principal,
		      UserBean NcsUser)
		      throws IOException, ServletException {
			
			StringBuffer output = new StringBuffer();
			
			try {
				
				NewsPrincipalAccessBean laobject = new NewsPrincipalAccessBean();
				
				long lprincipal = 0;
				try { lprincipal = Integer.parseInt(principal); }
				catch (Exception ex) { lprincipal = 0; }
				
				NewsPrincipalBean principal_object = laobject.get_principal(request, lprincipal);
				
				
				NcsMainXHtml xhtml = new NcsMainXHtml(url.homedir,url.language,"NCS_PRINCIPAL_EDIT.htm");
				xhtml.set_XHtmlMenu(url, NcsUser);
				
				xhtml.set_XHtmlPrincipalEdit(request, principal_object, url);
				output.append(xhtml.get_XHtmlContents());
				
				
			} catch (Exception e) {
			}
			
			return output.toString();
	}
	
	/**
	 * Inserts a new principal stamped with the current user as creator and updater. Exceptions are
	 * swallowed, so doPost redirects to the list whether or not the insert succeeded.
	 */
	private String addPrincipal(HttpServletRequest request, UserBean NcsUser) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsPrincipalAccessBean laobject = new NewsPrincipalAccessBean();
			NewsPrincipalBean newobject = new NewsPrincipalBean();
			
			// PRINCIPAL
			String newvalue = request.getParameter("PRINCIPAL");
			// In this POST, PRINCIPAL is the principal text, while in a GET with CMD=EDIT it
			// carries the record id.
			String principal = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description = newvalue;
			
			if(principal!= null)
			  principal = new String(principal.getBytes("ISO-8859-1"),"UTF-8");

			if (description!= null) 
			  description = new String (description.getBytes("ISO-8859-1"),"UTF-8");   

			// update the object fields
			newobject.set_created_by(NcsUser.get_user_id());
			newobject.set_create_date(Calendar.getInstance().getTime());
			newobject.set_updated_by(NcsUser.get_user_id());
			newobject.set_update_date(Calendar.getInstance().getTime());
			newobject.set_principal(principal);
			newobject.set_description(description);

			// insert the new data into the database
			laobject.insert_principal(request, newobject, ncsdm.getDBType());
			
		} catch (Exception e) { }
		
		return output.toString();
	}
	
	/**
	 * Updates the principal whose id is given in PRINCIPALID, using 0 when it is missing or bad,
	 * with values built only from the form. Exceptions are swallowed.
	 */
	private String editPrincipal(
	   HttpServletRequest request, 
	   UserBean NcsUser)
	   throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		try {
			
			NewsPrincipalAccessBean laobject = new NewsPrincipalAccessBean();
			NewsPrincipalBean principal_object = new NewsPrincipalBean();
			
			// principal id
			String principal_id = request.getParameter("PRINCIPALID");
			long principal_lid = 0;
			try { principal_lid = Integer.parseInt(principal_id); }
			catch (Exception ex) { principal_lid = 0; }
			
			// PRINCIPAL
			String newvalue = request.getParameter("PRINCIPAL");
			String principal = newvalue;
			
			// DESCRIPTION
			newvalue = request.getParameter("DESCRIPTION");
			String description = newvalue;
			
			if(principal!= null)
			  principal = new String(principal.getBytes("ISO-8859-1"),"UTF-8");
			if (description!= null) 
			  description = new String (description.getBytes("ISO-8859-1"),"UTF-8");   

			// update the object fields
			principal_object.set_updated_by(NcsUser.get_user_id());
			java.util.Date currtime = Calendar.getInstance().getTime();
			principal_object.set_update_date(currtime);
			principal_object.set_principal_id(principal_lid);
			principal_object.set_principal(principal);
			principal_object.set_description(description);
			
			// update the database
			laobject.update_principal(request, principal_object, ncsdm.getDBType());
			
		} catch (Exception e) { }
		
		return output.toString();
	}
	
	/**
	 * Deletes each principal whose PRINCIPALIDn parameter is present, for n below MAXSIZE. A
	 * non-numeric id is sent as 0, and a failure stops the remaining deletes without notice.
	 */
	private String deletePrincipal(HttpServletRequest request) 
	    throws IOException, ServletException {
		
		StringBuffer output = new StringBuffer();
		
		long principal = 0;
		long maxsize = 0;
		
		try {
			
			// the maximum number of loops
			String size = request.getParameter("MAXSIZE");
			try { maxsize = Integer.parseInt(size); }
			catch (Exception ex) { maxsize = 0; }
			
			for (int ii=0; ii<maxsize; ii++) {
				String principal_id = request.getParameter("PRINCIPALID" + ii);
				if (principal_id == null) continue;
				
				try { principal = Integer.parseInt(principal_id); }
				catch (Exception ex) { principal = 0; }
				
				NewsPrincipalAccessBean permobject = new NewsPrincipalAccessBean();
				permobject.delete_principal(request, principal);
				
			}
			
		} catch (Exception e) {	}

	    return output.toString();
	}
	
	/**
	 * Replaces the five characters & < > " and ' with entities, so stored text can appear in
	 * element content and inside quoted attribute values without ending them. Example: a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String value) {
		// A null value stays null, so a missing field is passed to fill_XHtmlVariavles as null
		// rather than as an empty string.
		if (value == null) return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each character is examined once. Any character other than the five listed is copied
			// unchanged, non-ASCII text included.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
    /**
     * Nothing is released here, since the servlet opens no resources of its own.
     */
    public void destroy() {
	}
}
