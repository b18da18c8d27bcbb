/*
 * Checks listing, paging, searching and counting of news against a fixed set stored once by
 * storeNews. storeNews adds two classes, a chain of departments and a writer in the lowest one,
 * then publishes the items. lists finds a title by its exact link text. daysAgo gives dates in the
 * yyyy/MM/dd form the forms take. Tests that publish more do so as the administrator, who is in
 * the head office, so the counts for WNE stay fixed whatever order the tests run in.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browse, query and statistics over news of its own: 22 Weather items released 1 to 22 days ago
 * and one Culture item of 2025, all from department WNE, which sits below WN below the head office.
 */
public class NewsBrowseTest extends NcsTestCase {

 /**
  * Set once by storeNews. A non-null value tells later runs that the news already exists.
  */
 static Browser writer;

 static String daysAgo(int days) {
  // Counts back from the current date, so the items move with the clock but keep their order and
  // gaps.
  return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
 }

 static long department(String code) throws Exception {
  return lookup("SELECT DEPARTMENT_ID FROM DEPARTMENTS WHERE CODE=?", code);
 }

 @BeforeClass
 public static void storeNews() throws Exception {
  if (writer != null) return;
  Browser admin = admin();
  admin.post("ncsconfig", "ID", "NEWSCLASSES", "CLASS", "Weather", "DESCRIPTION", "Weather reports", "ADD", "Add");
  admin.post("ncsconfig", "ID", "NEWSCLASSES", "CLASS", "Culture", "DESCRIPTION", "Culture news", "ADD", "Add");
  admin.post("ncsconfig", "ID", "DEPARTMENTS", "CODE", "WN", "NAME", "Weather North", "MANAGER", "1", "PARENT", "0", "ADD", "Add");
  // WNE's parent is WN's id, read from the database right after WN is added.
  admin.post("ncsconfig", "ID", "DEPARTMENTS", "CODE", "WNE", "NAME", "Weather North East", "MANAGER", "1",
    "PARENT", "" + department("WN"), "ADD", "Add");
  admin.post("ncsconfig", "ID", "USERS", "USERNAME", "wne", "PASSWORD", "pw", "PRIVILEGE", "User",
    "DEPARTMENT", "" + department("WNE"), "ADD", "Add");
  writer = new Browser().login("wne", "pw");
  // Weather i is released i days ago, so Weather 1 is the newest and Weather 22 the oldest. Its
  // keywords are wi and weather.
  for (int i = 1; i <= 22; i++)
   publish(writer, "Weather " + i, "Weather", daysAgo(i), "w" + i + ",weather");
  publish(writer, "Opera night", "Culture", "2025/01/05", "opera");
 }

 static boolean lists(String page, String title) {
  // The title must be followed directly by the closing tag, so Weather 2 does not match Weather 20
  // or Weather 22.
  return page.contains(">" + title + "</a>");
 }

 @Test
 public void browseShowsEachClassWithItsLatestFive() throws Exception {
  String page = new Browser().page("newsbrowse");
  assertTrue(page.contains("<a href=\"newsbrowse?CLASS=Weather\">Weather reports</a>"));
  // With newest first and five per class, Weather 1 to 5 show and Weather 6 does not.
  assertTrue(lists(page, "Weather 5"));
  assertFalse(lists(page, "Weather 6"));
  assertTrue(page.contains("<a href=\"newsbrowse?CLASS=Weather&amp;PAGE=0\">More</a>"));
  assertTrue(lists(page, "Opera night"));
 }

 @Test
 public void browseOneClassTwentyAPage() throws Exception {
  // At twenty per page, the first page holds Weather 1 to 20 and the second holds 21 and 22. The
  // writer, who published them, gets EDIT links; the anonymous browser on the second page does
  // not.
  String first = writer.page("newsbrowse?CLASS=Weather");
  assertTrue(lists(first, "Weather 20"));
  assertFalse(lists(first, "Weather 21"));
  assertTrue(first.contains("PAGE=1\">More</a>"));
  assertTrue(first.contains("newspublish?NEWSID=" + newsId("Weather 1") + "\">EDIT</a>"));
  String second = new Browser().page("newsbrowse?CLASS=Weather&PAGE=1");
  assertTrue(lists(second, "Weather 22"));
  assertFalse(lists(second, "Weather 20"));
  assertTrue(second.contains("PAGE=0\">Previous page</a>"));
  assertFalse(second.contains("More</a>"));
  assertFalse(second.contains("EDIT</a>"));
 }

 @Test
 public void queryPagesTenAtATime() throws Exception {
  Browser browser = new Browser();
  assertTrue(browser.page("newsquery").contains("<option value=\"Weather\">Weather reports"));
  String first = browser.post("newsquery", "NEWSTITLE", "", "NEWSCLASS", "Weather", "KEYWORDS", "").body();
  assertTrue(lists(first, "Weather 10"));
  assertFalse(lists(first, "Weather 11"));
  // The paging links carry no search fields, so the test keeps the same Browser, and its session,
  // for the later pages.
  assertTrue(first.contains("newsquery?PAGE=1\">Next page</a>"));
  String second = browser.page("newsquery?PAGE=1");
  // At ten per page, page 1 holds Weather 11 to 20 and page 2 holds 21 and 22.
  assertTrue(lists(second, "Weather 11") && lists(second, "Weather 20"));
  assertFalse(lists(second, "Weather 10") || lists(second, "Weather 21"));
  assertTrue(second.contains("newsquery?PAGE=0\">Previous page</a>"));
  assertTrue(second.contains("newsquery?PAGE=2\">Next page</a>"));
  String third = browser.page("newsquery?PAGE=2");
  assertTrue(lists(third, "Weather 22"));
  assertFalse(third.contains("Next page"));
  assertTrue(browser.page("newsquery?ID=ADVANCED&PAGE=0").contains("<option value=\"Boss\">The boss"));
 }

 @Test
 public void keywordsSeparatedByCommasAreOred() throws Exception {
  // An item matching any of the comma-separated keywords is listed. w3 finds Weather 3 and opera
  // finds Opera night, while Weather 4 has neither keyword.
  String page = new Browser().post("newsquery", "NEWSTITLE", "", "NEWSCLASS", "", "KEYWORDS", "w3,opera").body();
  assertTrue(lists(page, "Weather 3"));
  assertTrue(lists(page, "Opera night"));
  assertFalse(lists(page, "Weather 4"));
 }

 @Test
 public void dateRangeLeavesOutWhatLiesOutside() throws Exception {
  String page = new Browser().post("newsquery?ID=ADVANCED", "NEWSTITLE", "", "NEWSCLASS", "Weather", "PRIORITY", "High",
    "PRINCIPAL", "Boss", "DATEFROM", daysAgo(3), "DATETO", daysAgo(2), "KEYWORDS", "").body();
  assertTrue(page.contains("name=\"DATEFROM\" value=\"" + daysAgo(3) + "\""));
  assertTrue(lists(page, "Weather 2") && lists(page, "Weather 3"));
  assertFalse(lists(page, "Weather 1") || lists(page, "Weather 4"));
 }

 @Test
 public void unparsableDateSetsNoBound() throws Exception {
  Browser browser = new Browser();
  // A DATEFROM that does not parse sets no lower bound, so the older Culture item is still found.
  String page = browser.post("newsquery?ID=ADVANCED", "NEWSTITLE", "", "NEWSCLASS", "Culture", "PRIORITY", "",
    "PRINCIPAL", "", "DATEFROM", "last year", "DATETO", daysAgo(0), "KEYWORDS", "").body();
  assertTrue(lists(page, "Opera night"));
  // 2025/13 does not parse either, so WNE counts all 23 of its items.
  String counts = browser.post("ncsstatistics", "DATEFROM", "2025/13", "DATETO", daysAgo(0)).body();
  assertTrue(counts.contains("WNE</td><td>Weather North East</td><td>23</td>"));
 }

 @Test
 public void statisticsCountsEachDepartment() throws Exception {
  Browser browser = new Browser();
  String month = browser.page("ncsstatistics");
  // The default range ends today. Going by the expected counts, it takes in all 22 Weather items
  // but not the older Culture one. WN shows 0 because its items sit in WNE, one level further
  // indented.
  assertTrue(month.contains("name=\"DATETO\" value=\"" + daysAgo(0) + "\""));
  String indent = "&nbsp;&nbsp;&nbsp;&nbsp;";
  assertTrue(month.contains("<td>" + indent + "WN</td><td>Weather North</td><td>0</td>"));
  assertTrue(month.contains("<td>" + indent + indent + "WNE</td><td>Weather North East</td><td>22</td>"));
  String range = browser.post("ncsstatistics", "DATEFROM", daysAgo(60), "DATETO", daysAgo(10)).body();
  // The range from 60 to 10 days ago covers Weather 10 to 22, which is 13 items.
  assertTrue(range.contains("WNE</td><td>Weather North East</td><td>13</td>"));
  assertTrue(location(withoutTable("NEWS", browser, "ncsstatistics")).endsWith("/NCS/NcsException"));
 }

 @Test
 public void markupInATitleIsShownAsText() throws Exception {
  publish(admin(), "Fish & <chips>", "Culture", "2025/01/04", "fish");
  assertTrue(new Browser().page("newsbrowse?CLASS=Culture").contains(">Fish &amp; &lt;chips&gt;</a>"));
 }

 @Test
 public void newsWithoutAReleaseDateGoesToTheErrorPage() throws Exception {
  try (Connection con = database(); Statement st = con.createStatement()) {
   // Only the listed columns are set, so the release date is left to the table's default. The
   // fixed id 9999 lets the three pages below ask for this item.
   st.execute("INSERT INTO NEWS (NEWS_ID, NEWSTITLE, NEWSCLASS, DEPARTMENT_ID, CREATED_BY, OBJECTS) "
     + "VALUES (9999, 'Undated', 'Undated', 0, 1, '')");
  }
  Browser admin = admin();
  assertTrue(location(admin.get("newsbrowse?CLASS=Undated")).endsWith("/NCS/NcsException"));
  assertTrue(location(admin.get("newspublish?NEWSID=9999")).endsWith("/NCS/NcsException"));
  assertTrue(location(admin.get("newsform?ID=9999")).endsWith("/NCS/NcsException"));
 }

 @Test
 public void textThatIsNotAsciiComesBackUnchanged() throws Exception {
  Browser admin = admin();
  // A non-ASCII class name and description must come back unchanged in the list. The class must
  // then work for publishing, for browsing by class and for a keyword query.
  admin.post("ncsconfig", "ID", "NEWSCLASSES", "CLASS", "體育", "DESCRIPTION", "Café", "ADD", "Add");
  assertTrue(admin.page("ncsconfig?ID=NEWSCLASSES").contains(">體育</a></td><td>Café<"));
  publish(admin, "Ball game", "體育", "2025/02/01", "棒球");
  assertTrue(lists(new Browser().page("newsbrowse?CLASS=%E9%AB%94%E8%82%B2"), "Ball game"));
  assertTrue(lists(new Browser().post("newsquery", "NEWSTITLE", "", "NEWSCLASS", "", "KEYWORDS", "棒球").body(), "Ball game"));
 }

 @Test
 public void helpHasAPagePerTopic() throws Exception {
  Browser browser = new Browser();
  assertTrue(browser.page("ncshelp?ID=QUERY").contains("<h2>Help: Query</h2>"));
  assertTrue(browser.page("ncshelp?ID=EDIT").contains("<h2>Help: Edit</h2>"));
  String index = browser.page("ncshelp?ID=NONE");
  assertTrue(index.contains("<a href=\"ncshelp?ID=PRINCIPALS\">"));
  assertFalse(index.contains("$NCS_"));
 }
}
