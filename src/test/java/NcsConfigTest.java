/*
 * Drives the ncsconfig servlet as a logged-in administrator. It adds, edits and deletes
 * departments, users, news classes, priorities and principals, then checks the stored rows through
 * lookup and the rendered list and edit pages. The helpers find and delete scrape a list page for
 * its hidden MAXSIZE value and for one row's checkbox, so each delete reads the list page fresh
 * first. Every test uses rows of its own names, because all test classes share the one database
 * that NcsTestCase loads once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class NcsConfigTest extends NcsTestCase {

 /**
  * Returns the first capture group of the first match, so each pattern passed in needs a group;
  * when nothing matches, the test fails with the pattern as its message. For a page holding
  * name="MAXSIZE" value="12", the MAXSIZE pattern returns "12".
  */
 static String find(String page, String regex) {
  Matcher m = Pattern.compile(regex).matcher(page);
  assertTrue(regex, m.find());
  return m.group(1);
 }

 /** Ticks the row of this id on the list page and posts its delete form. */
 static String delete(Browser admin, String list, String box, long id) throws Exception {
  String page = admin.page("ncsconfig?ID=" + list);
  // The post repeats the MAXSIZE value read from the page and sends the row's checkbox under its
  // numbered name, such as DEPARTMENTID3, with the id as value. The pattern ties that name to the
  // id, so find fails unless the row is on the list page.
  admin.post("ncsconfig", "ID", list, "MAXSIZE", find(page, "name=\"MAXSIZE\" value=\"(\\d+)\""),
    find(page, "name=\"(" + box + "\\d+)\" value=\"" + id + "\""), "" + id, "DELETE", "Delete");
  return admin.page("ncsconfig?ID=" + list);
 }

 @Test
 public void departments() throws Exception {
  Browser admin = admin();
  // The add form is expected to preselect department 0, the head office, as parent.
  assertTrue(admin.page("ncsconfig?ID=DEPARTMENTS&CMD=ADD").contains("<option value=\"0\" selected>Head Office"));
  for (String code : new String[] {"CA", "CB"})
   admin.post("ncsconfig", "ID", "DEPARTMENTS", "CODE", code, "NAME", "Dept " + code, "LOCATION", "", "ADDRESS", "",
     "PHONE", "", "MANAGER", "1", "PARENT", "0", "ADD", "Add");
  long a = lookup("SELECT DEPARTMENT_ID FROM DEPARTMENTS WHERE CODE=?", "CA");
  long b = lookup("SELECT DEPARTMENT_ID FROM DEPARTMENTS WHERE CODE=?", "CB");
  // Moving CA under CB makes a chain of head office, CB and CA, which the edit and list checks
  // below rely on.
  admin.post("ncsconfig", "ID", "DEPARTMENTS", "DEPARTMENTID", "" + a, "CODE", "CA", "NAME", "Dept A", "LOCATION", "Osaka",
    "ADDRESS", "", "PHONE", "06", "MANAGER", "1", "PARENT", "" + b, "EDIT", "Edit");
  String edit = admin.page("ncsconfig?ID=DEPARTMENTS&CMD=EDIT&DEPARTMENT=" + a);
  assertTrue(edit.contains("name=\"LOCATION\" value=\"Osaka\""));
  assertTrue(edit.contains("<option value=\"" + b + "\" selected>Dept CB"));
  String list = admin.page("ncsconfig?ID=DEPARTMENTS");
  String indent = "&nbsp;&nbsp;&nbsp;&nbsp;";
  // The expected markup puts two indents before CA, one per level below the head office.
  assertTrue(list.contains(indent + indent + "<a href=\"ncsconfig?ID=DEPARTMENTS&amp;CMD=EDIT&amp;DEPARTMENT=" + a + "\">CA</a></td><td>Dept A<"));
  // CB's checkbox is expected to be disabled while CA sits below it, so only CA can be deleted
  // here.
  assertTrue(list.contains("value=\"" + b + "\" disabled>"));
  list = delete(admin, "DEPARTMENTS", "DEPARTMENTID", a);
  assertFalse(list.contains(">Dept A<"));
  assertTrue(list.contains(">Dept CB<"));
 }

 @Test
 public void users() throws Exception {
  Browser admin = admin();
  for (String name : new String[] {"uma", "ugo"})
   admin.post("ncsconfig", "ID", "USERS", "USERNAME", name, "NUMBER", "", "PASSWORD", "pw", "FIRSTNAME", "First",
     "LASTNAME", name, "EMAIL", "", "PRIVILEGE", "User", "DEPARTMENT", "0", "ADD", "Add");
  long uma = lookup("SELECT USER_ID FROM USERS WHERE USERNAME=?", "uma");
  String edit = admin.page("ncsconfig?ID=USERS&CMD=EDIT&USER=" + uma);
  assertTrue(edit.contains("name=\"EMAIL\" value=\"\""));
  assertTrue(edit.contains("<option value=\"User\" selected>"));
  // The edit changes the password and raises the privilege to Administrator. The next line checks
  // both at once: a fresh login with the new password reaches the USERS list, which a plain user
  // is refused.
  admin.post("ncsconfig", "ID", "USERS", "USERID", "" + uma, "USERNAME", "uma", "NUMBER", "E1", "PASSWORD", "pw2",
    "FIRSTNAME", "Uma", "LASTNAME", "Ueda", "EMAIL", "uma@example.org", "PRIVILEGE", "Administrator", "DEPARTMENT", "0",
    "EDIT", "Edit");
  assertTrue(new Browser().login("uma", "pw2").page("ncsconfig?ID=USERS").contains(">Uma Ueda<"));
  String list = delete(admin, "USERS", "USERID", lookup("SELECT USER_ID FROM USERS WHERE USERNAME=?", "ugo"));
  assertFalse(list.contains(">ugo<"));
  assertTrue(list.contains(">uma</a></td><td>Uma Ueda<"));
 }

 @Test
 public void userEditPageSendsNoPasswordAndShowsNamesAsText() throws Exception {
  Browser admin = admin();
  admin.post("ncsconfig", "ID", "USERS", "USERNAME", "R&D <lab>", "PASSWORD", "secret9", "PRIVILEGE", "",
    "DEPARTMENT", "0", "ADD", "Add");
  long lab = lookup("SELECT USER_ID FROM USERS WHERE USERNAME=?", "R&D <lab>");
  String edit = admin.page("ncsconfig?ID=USERS&CMD=EDIT&USER=" + lab);
  // The stored password must not appear anywhere in the edit page.
  assertFalse(edit.contains("secret9"));
  assertTrue(edit.contains("<option value=\"0\" selected>Head Office"));
  // The head office's edit page lists this user with the markup characters escaped, so they show
  // as text.
  assertTrue(admin.page("ncsconfig?ID=DEPARTMENTS&CMD=EDIT&DEPARTMENT=0").contains(">R&amp;D &lt;lab&gt;\n"));
  // An edit with an empty password is expected to keep the stored one, which the login with the
  // first password then checks.
  admin.post("ncsconfig", "ID", "USERS", "USERID", "" + lab, "USERNAME", "R&D <lab>", "PASSWORD", "",
    "PRIVILEGE", "User", "DEPARTMENT", "0", "EDIT", "Edit");
  assertTrue(new Browser().login("R&D <lab>", "secret9").page("login").contains("You are logged out."));
 }

 @Test
 public void whatTheDatabaseRefusesGoesToTheErrorPage() throws Exception {
  Browser admin = admin();
  // Three hundred characters is taken to exceed the columns these fields go to, so each write
  // below fails in the database.
  String tooLong = "x".repeat(300);
  // Each refused write must answer with a redirect to the error page; location also asserts the
  // 302 status.
  assertTrue(location(admin.post("ncsconfig", "ID", "DEPARTMENTS", "CODE", tooLong, "NAME", "Long", "MANAGER", "1",
    "PARENT", "0", "ADD", "Add")).endsWith("/NCS/NcsException"));
  assertTrue(location(admin.post("ncsconfig", "ID", "PRIORITIES", "PRIORITY", tooLong, "DESCRIPTION", "",
    "ADD", "Add")).endsWith("/NCS/NcsException"));
  assertTrue(location(admin.post("ncsconfig", "ID", "USERS", "USERNAME", tooLong, "PASSWORD", "pw", "PRIVILEGE", "User",
    "DEPARTMENT", "0", "ADD", "Add")).endsWith("/NCS/NcsException"));
  assertTrue(location(admin.post("ncsconfig", "ID", "USERS", "USERID", "1", "USERNAME", "admin", "PASSWORD", "",
    "EMAIL", tooLong, "PRIVILEGE", "Administrator", "DEPARTMENT", "0", "EDIT", "Edit")).endsWith("/NCS/NcsException"));
  // With USERS renamed away, reading the department edit page fails and must lead to the same
  // error page.
  assertTrue(location(withoutTable("USERS", admin, "ncsconfig?ID=DEPARTMENTS&CMD=EDIT&DEPARTMENT=0"))
    .endsWith("/NCS/NcsException"));
 }

 /** Adds two items to a list of name and description, edits the first, deletes the second. */
 static void nameAndDescriptionList(String list, String prefix, String editParam, String idQuery)
   throws Exception {
  // Shared by newsClasses, priorities and principals, which differ only in names. For NEWSCLASSES
  // with prefix CLASS, it posts CLASS=CLASSOne, edits through CLASSID and opens the edit page with
  // NEWSCLASS=id.
  Browser admin = admin();
  for (String name : new String[] {"One", "Two"})
   admin.post("ncsconfig", "ID", list, prefix, prefix + name, "DESCRIPTION", "About " + name, "ADD", "Add");
  long one = lookup(idQuery, prefix + "One");
  long two = lookup(idQuery, prefix + "Two");
  assertTrue(admin.page("ncsconfig?ID=" + list + "&CMD=EDIT&" + editParam + "=" + one)
    .contains("name=\"DESCRIPTION\" value=\"About One\""));
  // The edit renames the first item, so neither old name should remain once the second item is
  // deleted.
  admin.post("ncsconfig", "ID", list, prefix + "ID", "" + one, prefix, prefix + "Uno", "DESCRIPTION", "Edited", "EDIT", "Edit");
  String page = delete(admin, list, prefix + "ID", two);
  assertTrue(page.contains(">" + prefix + "Uno</a></td><td>Edited<"));
  assertFalse(page.contains(prefix + "One"));
  assertFalse(page.contains(prefix + "Two"));
 }

 @Test
 public void newsClasses() throws Exception {
  nameAndDescriptionList("NEWSCLASSES", "CLASS", "NEWSCLASS", "SELECT CLASS_ID FROM NEWSCLASSES WHERE NEWSCLASS=?");
 }

 @Test
 public void priorities() throws Exception {
  nameAndDescriptionList("PRIORITIES", "PRIORITY", "PRIORITY", "SELECT PRIORITY_ID FROM PRIORITIES WHERE PRIORITY=?");
 }

 @Test
 public void principals() throws Exception {
  nameAndDescriptionList("PRINCIPALS", "PRINCIPAL", "PRINCIPAL", "SELECT PRINCIPAL_ID FROM PRINCIPALS WHERE PRINCIPAL=?");
 }

 @Test
 public void onlyAnAdministratorConfigures() throws Exception {
  assertTrue(new Browser().get("ncsconfig").headers().firstValue("Location").get().endsWith("/NCS/login"));
  admin().post("ncsconfig", "ID", "USERS", "USERNAME", "clerk", "PASSWORD", "pw", "PRIVILEGE", "User",
    "DEPARTMENT", "0", "ADD", "Add");
  // A user of privilege User is redirected to the NOTAUTHORIZED page when reading a list. Its add
  // post is expected to change nothing, which the administrator's list confirms.
  Browser clerk = new Browser().login("clerk", "pw");
  String refused = clerk.get("ncsconfig?ID=USERS").headers().firstValue("Location").get();
  assertTrue(refused.endsWith("/NCS/ncsconfig?ID=NOTAUTHORIZED"));
  assertTrue(clerk.page("ncsconfig?ID=NOTAUTHORIZED").contains("Only an administrator"));
  clerk.post("ncsconfig", "ID", "NEWSCLASSES", "CLASS", "ClerkClass", "DESCRIPTION", "", "ADD", "Add");
  assertFalse(admin().page("ncsconfig?ID=NEWSCLASSES").contains("ClerkClass"));
 }

 @Test
 public void unknownCommandAndNumbersThatAreNot() throws Exception {
  Browser admin = admin();
  // An unknown CMD value is answered with this message as the whole body.
  assertEquals("CMD parameter error !", admin.page("ncsconfig?ID=PRIORITIES&CMD=COPY").trim());
  // MANAGER and PARENT are not numbers here. The test expects -1 to be stored in both columns and
  // the row to be left out of the department list.
  admin.post("ncsconfig", "ID", "DEPARTMENTS", "CODE", "NN", "NAME", "No numbers", "MANAGER", "boss", "PARENT", "top",
    "ADD", "Add");
  assertEquals(-1, lookup("SELECT MANAGER_ID FROM DEPARTMENTS WHERE CODE=?", "NN"));
  assertEquals(-1, lookup("SELECT PARENT_ID FROM DEPARTMENTS WHERE CODE=?", "NN"));
  assertFalse(admin.page("ncsconfig?ID=DEPARTMENTS").contains("No numbers"));
 }
}
