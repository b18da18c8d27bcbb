/*
 * Sets up one MariaDB database and one Jetty server that all test classes share. It also gives
 * them helpers: Browser is an HTTP client with its own cookie session, publish builds the
 * multipart news form, and lookup, newsId and database read the test database directly.
 * startServer seeds the priority High and principal Boss that publish posts, so every later
 * publish depends on it having run. authorize changes every servlet at once, so callers must set
 * it back, while withoutTable restores its table itself.
 */
import static org.junit.Assert.assertEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * Starts the web app (src/main/webapp and its web.xml) once in Jetty, on a freshly loaded test
 * database, and lets every servlet pass the licence check after its init.
 */
public abstract class NcsTestCase {

 static WebAppContext webapp;
 static String base;

 @BeforeClass
 public static void startServer() throws Exception {
  // Every subclass's BeforeClass runs this method. The static field keeps the database from being
  // dropped, or the server started, a second time in one JVM.
  if (webapp != null) return;
  try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "");
       Statement st = con.createStatement()) {
   st.execute("DROP DATABASE IF EXISTS ncs_test");
   st.execute("CREATE DATABASE ncs_test");
   st.execute("USE ncs_test");
   // The script is split on a semicolon followed by a newline, so each statement must end that
   // way. Blank pieces, such as the one after the last statement, are skipped.
   for (String sql : Files.readString(Paths.get("src/main/sql/ncs.sql")).split(";\n"))
    if (!sql.isBlank()) st.execute(sql);
  }
  Files.createDirectories(Paths.get("target/test-news"));
  // Port 0 lets the system pick a free port, which is read back from the connector to build base.
  Server server = new Server(0);
  webapp = new WebAppContext("src/main/webapp", "/NCS");
  // The test descriptor is applied on top of the app's own web.xml.
  webapp.setOverrideDescriptor("src/test/resources/test-web.xml");
  // Classes load from the test class path first, so the BaseServlet the app creates is the same
  // class that authorize casts to.
  webapp.setParentLoaderPriority(true);
  server.setHandler(webapp);
  server.start();
  base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/NCS/";
  authorize(true);
  Browser admin = admin();
  admin.post("ncsconfig", "ID", "PRIORITIES", "PRIORITY", "High", "DESCRIPTION", "High", "ADD", "Add");
  admin.post("ncsconfig", "ID", "PRINCIPALS", "PRINCIPAL", "Boss", "DESCRIPTION", "The boss", "ADD", "Add");
 }

 static Browser admin() throws Exception {
  return new Browser().login("admin", "admin");
 }

 /** Publishes a news item through the publish form; files come as file name, contents pairs. */
 static HttpResponse<String> publish(Browser browser, String title, String newsclass, String date,
   String keywords, String... files) throws Exception {
  List<String> fields = new ArrayList<>(List.of("TITLE", title, "CLASS", newsclass, "PRIORITY", "High",
    "PRINCIPAL", "Boss", "DATE", date, "KEYWORDS", keywords, "CONTENT", "About " + title, "HYPERLINK", ""));
  // Files come in name and contents pairs, and i / 2 numbers the fields. For example, a.txt, x,
  // b.txt, y become FILE0:a.txt with x and FILE1:b.txt with y. An odd count throws on the missing
  // contents.
  for (int i = 0; i < files.length; i += 2) {
   fields.add("FILE" + i / 2 + ":" + files[i]);
   fields.add(files[i + 1]);
  }
  fields.addAll(List.of("PUBLISH", "Submit"));
  return browser.upload("newspublish", fields.toArray(new String[0]));
 }

 /** Sets each servlet's ServerIdentification, as if its licence check had given this answer. */
 static void authorize(boolean passed) throws Exception {
  for (ServletHolder holder : webapp.getServletHandler().getServlets()) {
   Servlet servlet = holder.getServlet();
   while (servlet instanceof ServletHolder.Wrapper) servlet = ((ServletHolder.Wrapper) servlet).getWrapped();
   if (servlet instanceof BaseServlet) ((BaseServlet) servlet).ServerIdentification = passed;
  }
 }

 /** The first column of the first row that the query, with one parameter, answers. */
 static long lookup(String sql, String value) throws Exception {
  try (Connection con = database(); PreparedStatement ps = con.prepareStatement(sql)) {
   ps.setString(1, value);
   ResultSet rs = ps.executeQuery();
   // Whether a row came back is not checked, so the query must match one.
   rs.next();
   return rs.getLong(1);
  }
 }

 static long newsId(String title) throws Exception {
  return lookup("SELECT NEWS_ID FROM NEWS WHERE NEWSTITLE=?", title);
 }

 static String location(HttpResponse<String> response) {
  assertEquals(302, response.statusCode());
  return response.headers().firstValue("Location").get();
 }

 /** Answers one request while the table is renamed away, as if the database failed. */
 static HttpResponse<String> withoutTable(String table, Browser browser, String path) throws Exception {
  try (Connection con = database(); Statement st = con.createStatement()) {
   // The rename runs on a separate connection. The finally block renames the table back even when
   // the request throws.
   st.execute("RENAME TABLE " + table + " TO AWAY_" + table);
   try {
    return browser.get(path);
   } finally {
    st.execute("RENAME TABLE AWAY_" + table + " TO " + table);
   }
  }
 }

 static Connection database() throws Exception {
  return DriverManager.getConnection("jdbc:mariadb://localhost:3306/ncs_test", "root", "");
 }

 /** One visitor with its own session; redirects are returned, not followed. */
 static class Browser {
  /**
   * Its own CookieManager keeps one session per Browser. Redirects are not followed, so tests can
   * read the 302 and its Location.
   */
  final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
    .followRedirects(HttpClient.Redirect.NEVER).build();

  HttpResponse<String> get(String path) throws Exception {
   return send(HttpRequest.newBuilder(URI.create(base + path)));
  }

  String page(String path) throws Exception {
   return get(path).body();
  }

  /** A form post of name, value pairs. */
  HttpResponse<String> post(String path, String... pairs) throws Exception {
   StringBuilder body = new StringBuilder();
   // Only values are URL-encoded, as UTF-8, so names must already be form-safe. For example, R&D
   // <lab> is sent as R%26D+%3Clab%3E.
   for (int i = 0; i < pairs.length; i += 2)
    body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
      .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
   return send(HttpRequest.newBuilder(URI.create(base + path))
     .header("Content-Type", "application/x-www-form-urlencoded")
     .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
  }

  /** A multipart post of name, value pairs; a name FILEn:file.ext sends the value as that file. */
  HttpResponse<String> upload(String path, String... pairs) throws Exception {
   // The fixed boundary must not occur in any value.
   String boundary = "----NcsTestBoundary";
   StringBuilder body = new StringBuilder();
   for (int i = 0; i < pairs.length; i += 2) {
    // A name with a colon becomes a file part: FILE0:a.txt gives field FILE0 and file name a.txt.
    String[] name = pairs[i].split(":");
    body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name[0]);
    if (name.length > 1)
     body.append("\"; filename=\"").append(name[1]).append("\"\r\nContent-Type: application/octet-stream");
    else
     body.append('"');
    body.append("\r\n\r\n").append(pairs[i + 1]).append("\r\n");
   }
   body.append("--").append(boundary).append("--\r\n");
   // BodyPublishers.ofString sends the body as UTF-8, so non-ASCII values reach the server in that
   // charset.
   return send(HttpRequest.newBuilder(URI.create(base + path))
     .header("Content-Type", "multipart/form-data; boundary=" + boundary)
     .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
  }

  HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
   return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  Browser login(String username, String password) throws Exception {
   // The login answer is not checked, so a wrong password leaves the Browser without a session.
   // Returning this lets a test chain the login and a request.
   post("login", "USERNAME", username, "PASSWORD", password, "SUBMIT", "submit");
   return this;
  }
 }
}
