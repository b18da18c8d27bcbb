import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class NewsPublishTest extends NcsTestCase {

 /** The stored name that the page links for the attachment with this original name. */
 static String attachment(String page, String name) {
  Matcher m = Pattern.compile("OBJECTS=([^\"]+)\">" + Pattern.quote(name) + "<").matcher(page);
  assertTrue(name + " is linked", m.find());
  return m.group(1);
 }

 static String location(HttpResponse<String> response) {
  assertEquals(302, response.statusCode());
  return response.headers().firstValue("Location").get();
 }

 @Test
 public void logInAndOut() throws Exception {
  Browser browser = new Browser();
  assertTrue(browser.page("login").contains("name=\"PASSWORD\""));
  String page = browser.post("login", "USERNAME", "admin", "PASSWORD", "admin", "SUBMIT", "submit").body();
  assertTrue(page.contains("Welcome, System Administrator. You are logged in as admin."));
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
  assertTrue(form.contains("name=\"FILE2\""));

  String done = publish(admin, "Town fair", "Local", "2026/11/30", "fair,town",
    "a.txt", "first file", "b.txt", "second file").body();
  assertTrue(done.contains("The news \"Town fair\" of 2026/11/30 is published."));
  long id = newsId("Town fair");
  String news = admin.page("newsform?ID=" + id);
  assertTrue(news.contains("<pre>About Town fair</pre>"));
  assertTrue(news.contains("2026/11/30, Head Office, admin"));
  assertEquals("first file", admin.page("newsform?ID=" + id + "&OBJECTS=" + attachment(news, "a.txt")));
  assertEquals("second file", admin.page("newsform?ID=" + id + "&OBJECTS=" + attachment(news, "b.txt")));

  String edit = admin.page("newspublish?NEWSID=" + id);
  assertTrue(edit.contains("value=\"Town fair\""));
  assertTrue(edit.contains("name=\"OBJECT0\""));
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
  String page = new Browser().login("writer", "pw").page("newspublish?NEWSID=" + newsId("Admin only"));
  assertTrue(page.contains("<h2>Publish news</h2>"));
  assertFalse(page.contains("Admin only"));
 }

 @Test
 public void attachmentOutsideItsFolderGoesToTheErrorPage() throws Exception {
  Browser admin = admin();
  publish(admin, "Secret", "Local", "2026/11/30", "", "s.txt", "inside");
  long id = newsId("Secret");
  assertTrue(location(admin.get("newsform?ID=" + id + "&OBJECTS=../../x.txt")).endsWith("/NCS/NcsException"));
  assertTrue(admin.page("newsform?ID=none").contains("Can not find news !"));
 }
}
