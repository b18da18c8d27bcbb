/*
 * Tests logging in and out, publishing news with attachments, editing it, and reading news and
 * attachments back through the login, newspublish and newsform pages. attachment reads an
 * attachment's stored name from a news or edit page, so a test can fetch the file or name it in an
 * edit by that name. Several tests publish to the class Local, which publishReadEditAndFetch adds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class NewsPublishTest extends NcsTestCase {

 /** The stored name that the page links for the attachment with this original name. */
 static String attachment(String page, String name) {
  // The name is quoted so dots and other pattern characters match literally. It must be given as
  // the page escapes it, as with AT&amp;T.txt.
  Matcher m = Pattern.compile("OBJECTS=([^\"]+)\">" + Pattern.quote(name) + "<").matcher(page);
  assertTrue(name + " is linked", m.find());
  return m.group(1);
 }

 @Test
 public void logInAndOut() throws Exception {
  Browser browser = new Browser();
  assertTrue(browser.page("login").contains("name=\"PASSWORD\""));
  String page = browser.post("login", "USERNAME", "admin", "PASSWORD", "admin", "SUBMIT", "submit").body();
  assertTrue(page.contains("Welcome, System Administrator. You are logged in as admin."));
  // Opening the login page in a logged-in session logs it out, after which newspublish redirects
  // to login.
  assertTrue(browser.page("login").contains("You are logged out."));
  assertTrue(location(browser.get("newspublish")).endsWith("/NCS/login"));
 }

 @Test
 public void wrongPasswordIsRefused() throws Exception {
  Browser browser = new Browser();
  String page = browser.post("login", "USERNAME", "admin", "PASSWORD", "wrong", "SUBMIT", "submit").body();
  assertTrue(page.contains("Wrong user name or password."));
  assertTrue(location(browser.get("ncspublish")).endsWith("/NCS/login"));
 }

 @Test
 public void publishReadEditAndFetch() throws Exception {
  Browser admin = admin();
  admin.post("ncsconfig", "ID", "NEWSCLASSES", "CLASS", "Local", "DESCRIPTION", "Local news", "ADD", "Add");
  assertTrue(location(admin.get("ncspublish")).endsWith("/NCS/newspublish"));
  String form = admin.page("newspublish");
  assertTrue(form.contains("<option value=\"Local\">Local news"));
  // The form is expected to offer at least three file fields, FILE0 to FILE2.
  assertTrue(form.contains("name=\"FILE2\""));

  String done = publish(admin, "Town fair", "Local", "2026/11/30", "fair,town",
    "a.txt", "first file", "b.txt", "second file").body();
  assertTrue(done.contains("The news \"Town fair\" of 2026/11/30 is published."));
  long id = newsId("Town fair");
  String news = admin.page("newsform?ID=" + id);
  assertTrue(news.contains("<pre>About Town fair</pre>"));
  assertTrue(news.contains("2026/11/30, Head Office, admin"));
  // The attachment link returns the file's contents as the whole body.
  assertEquals("first file", admin.page("newsform?ID=" + id + "&OBJECTS=" + attachment(news, "a.txt")));
  assertEquals("second file", admin.page("newsform?ID=" + id + "&OBJECTS=" + attachment(news, "b.txt")));

  String edit = admin.page("newspublish?NEWSID=" + id);
  assertTrue(edit.contains("value=\"Town fair\""));
  assertTrue(edit.contains("name=\"OBJECT0\""));
  // OBJECT0 names a.txt's stored name and FILE0 adds c.txt. The checks after the save expect a.txt
  // gone, b.txt kept and c.txt added, with the CONTENT newline kept inside the pre block.
  String saved = admin.upload("newspublish", "TITLE", "Town fair 2", "CLASS", "Local", "PRIORITY", "High",
    "PRINCIPAL", "Boss", "DATE", "2026/11/29", "KEYWORDS", "fair", "CONTENT", "Changed\ntext",
    "HYPERLINK", "", "OBJECT0", attachment(edit, "a.txt"), "FILE0:c.txt", "third file", "EDIT", "Submit").body();
  assertTrue(saved.contains("The news \"Town fair 2\" of 2026/11/29 is saved."));
  news = admin.page("newsform?ID=" + id);
  assertTrue(news.contains("<pre>Changed\ntext</pre>"));
  assertFalse(news.contains(">a.txt<"));
  assertTrue(news.contains(">b.txt<"));
  assertEquals("third file", admin.page("newsform?ID=" + id + "&OBJECTS=" + attachment(news, "c.txt")));
 }

 @Test
 public void notLoggedInIsSentToLogin() throws Exception {
  Browser browser = new Browser();
  assertTrue(location(browser.get("ncspublish")).endsWith("/NCS/login"));
  assertTrue(location(browser.upload("newspublish", "PUBLISH", "Submit")).endsWith("/NCS/login"));
 }

 @Test
 public void anotherUsersNewsGivesTheBlankForm() throws Exception {
  Browser admin = admin();
  admin.post("ncsconfig", "ID", "USERS", "USERNAME", "writer", "PASSWORD", "pw", "PRIVILEGE", "User",
    "DEPARTMENT", "0", "ADD", "Add");
  publish(admin, "Admin only", "Local", "2026/11/30", "");
  // The writer may not edit the administrator's item and gets the blank publish form instead.
  String page = new Browser().login("writer", "pw").page("newspublish?NEWSID=" + newsId("Admin only"));
  assertTrue(page.contains("<h2>Publish news</h2>"));
  assertFalse(page.contains("Admin only"));
 }

 @Test
 public void attachmentOutsideItsFolderGoesToTheErrorPage() throws Exception {
  Browser admin = admin();
  publish(admin, "Secret", "Local", "2026/11/30", "", "s.txt", "inside");
  long id = newsId("Secret");
  // A stored name that climbs out of the item's folder leads to the error page. A non-numeric ID
  // gets the not-found message.
  assertTrue(location(admin.get("newsform?ID=" + id + "&OBJECTS=../../x.txt")).endsWith("/NCS/NcsException"));
  assertTrue(admin.page("newsform?ID=none").contains("Can not find news !"));
 }

 @Test
 public void attachmentNamesAreTextAndLastLinesAreKept() throws Exception {
  Browser admin = admin();
  // The contents end in a line starting with a dash, right before the multipart boundary, and must
  // come back unchanged.
  publish(admin, "Notes", "Local", "2026/11/30", "", "AT&T.txt", "first\n-last");
  long id = newsId("Notes");
  String name = attachment(admin.page("newsform?ID=" + id), "AT&amp;T.txt");
  assertEquals("first\n-last", admin.page("newsform?ID=" + id + "&OBJECTS=" + name));
  assertTrue(admin.page("newspublish?NEWSID=" + id).contains(">AT&amp;T.txt<"));
  try (Connection con = database(); Statement st = con.createStatement()) {
   ResultSet rs = st.executeQuery("SELECT OBJPATH FROM NEWS WHERE NEWS_ID=" + id);
   rs.next();
   assertTrue(rs.getString(1).startsWith("NCSD0000000000/NCSD"));
  }
 }

 @Test
 public void anEditLeftUnsavedDoesNotTurnTheNextPublishIntoAnEdit() throws Exception {
  Browser admin = admin();
  publish(admin, "Draft", "Local", "2026/11/30", "");
  // Opening an edit form and then the blank form must leave no edit pending, so the next publish
  // reports published rather than saved.
  admin.page("newspublish?NEWSID=" + newsId("Draft"));
  admin.page("newspublish");
  assertTrue(publish(admin, "Fresh", "Local", "2026/11/30", "").body().contains("The news \"Fresh\" of 2026/11/30 is published."));
 }

 @Test
 public void aFormPostThatNamesItsCharsetPublishes() throws Exception {
  Browser admin = admin();
  // send is used directly because post sends a Content-Type without the charset parameter this
  // test needs.
  HttpResponse<String> done = admin.send(HttpRequest.newBuilder(URI.create(base + "newspublish"))
    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
    .POST(HttpRequest.BodyPublishers.ofString("TITLE=Plain&CLASS=Local&PRIORITY=High&PRINCIPAL=Boss&DATE=2026/11/30"
      + "&KEYWORDS=&CONTENT=Plain+text&HYPERLINK=&PUBLISH=Submit")));
  assertTrue(done.body().contains("The news \"Plain\" of 2026/11/30 is published."));
 }
}
