/*
 * Checks the pages the app serves at start. These are the main menu with its placeholders filled,
 * the redirect to the notice after a refused licence check, and the error page. It also checks the
 * text after a mark that has no closing bracket.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

public class NcsStartTest extends NcsTestCase {

 @Test
 public void mainPageShowsTheFilledMenu() throws Exception {
  String page = new Browser().page("main");
  assertTrue(page.contains("<a href=\"newsbrowse\">"));
  assertTrue(page.contains("<a href=\"ncsconfig\">"));
  assertFalse(page.contains("$NCS_"));
 }

 @Test
 public void refusedLicenceCheckLeadsToTheNotice() throws Exception {
  // All servlets are set as refused. The finally block sets them back, because every other test
  // class shares the server and its servlets.
  authorize(false);
  try {
   HttpResponse<String> response = new Browser().get("main");
   assertEquals(302, response.statusCode());
   String location = response.headers().firstValue("Location").get();
   assertTrue(location.endsWith("/NCS/UnAuthorized"));
   assertTrue(new Browser().page("UnAuthorized").contains("not Authorized"));
  } finally {
   authorize(true);
  }
 }

 @Test
 public void textAfterAMarkWithNoClosingBracketIsEmpty() {
  // Both helpers, on BaseServlet and on BaseXHtml, are expected to return an empty string here.
  assertEquals("", new BaseServlet().get_XHtmlAfterBody("<p>$NEWS_MOREEND", "$NEWS_MOREEND"));
  BaseXHtml page = new BaseXHtml();
  page.set_XHtmlContents("<p>$STATISTICS_END");
  assertEquals("", page.get_XHtmlAfterBody("$STATISTICS_END"));
 }

 @Test
 public void exceptionPageAnswers() throws Exception {
  HttpResponse<String> response = new Browser().get("NcsException");
  assertEquals(200, response.statusCode());
  assertTrue(response.body().contains("An error occurred"));
  assertFalse(response.body().contains("$NCS_"));
 }
}
