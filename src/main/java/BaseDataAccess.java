/*
 * Gives subclasses a JDBC connection per HTTP session. The first call asks the NcsDm stored under
 * the session's NCSDM attribute for a connection and caches it under CONNECTION, so
 * BaseServlet.setDMSessionVar must have run for the session beforehand.
 */
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class BaseDataAccess {

 public Connection getConnection(HttpServletRequest aReq)
   throws Exception {

  HttpSession httpSession = aReq.getSession(true);
  Connection lCon = null;

  lCon  = (Connection)httpSession.getAttribute("CONNECTION");

  if (lCon == null)
  {
    try {
         NcsDm lNcsDm = (NcsDm)httpSession.getAttribute("NCSDM");
         if (lNcsDm == null) {System.out.println(" NCSDM is null ");}
         lCon = lNcsDm.getConnection();
         httpSession.setAttribute("CONNECTION", lCon);
                                                     }
    catch(SQLException sqlex) {throw sqlex;}
  }  

  return lCon;
 }

}
