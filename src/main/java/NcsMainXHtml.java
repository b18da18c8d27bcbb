/*
 * Fills placeholder tokens in an XHTML page template with menu links, user, news, department,
 * class, priority and principal data. Each set_XHtml* method reads the page through
 * get_XHtmlContents and scans it for one token prefix such as "$NCS_" or "$NEWS_". It appends
 * literal text and substituted values to a StringBuffer and stores the result back with
 * set_XHtmlContents. Since every method rewrites the same page text, a caller can run several in
 * turn on one instance, each leaving other prefixes alone. Some tokens expand into repeated
 * markup: option lists filled from access beans, numbered attachment rows, and one row per stored
 * news object.
 */
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The page text lives in BaseXHtml behind get_XHtmlContents and set_XHtmlContents. Each
 * substitution method below reads it once at the start and replaces it once at the end.
 */
public class NcsMainXHtml extends BaseXHtml {
	private String MARK;
	
	/**
	 * Hands the template location and encoding to ReadXHtml in the base class. The substitution
	 * methods then work on whatever get_XHtmlContents returns after that.
	 */
	public NcsMainXHtml(String path,String filename,String encoding){
		ReadXHtml(path, filename, encoding);	
	}
	
	/**
	 * Uses ncsurl.url for the $NCS_URL token. The three-argument overload lets a caller put a
	 * different URL there while keeping every other menu link from ncsurl.
	 */
	public void set_XHtmlMenu(NcsUrlBean ncsurl, UserBean user){
		set_XHtmlMenu(ncsurl, user, ncsurl.url);
	}
	
	/**
	 * Returns null for null input; otherwise returns a copy with &, <, >, double quote and single
	 * quote replaced by entities, in one pass. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Text that already holds an entity is escaped again, so &amp; comes out as
	 * &amp;amp;.
	 */
	static String escapeHtml(String value){
		if(value == null){
			return null;
		}
		// The initial capacity equals the input length; the buffer grows on its own when entities
		// make the output longer.
		StringBuffer out = new StringBuffer(value.length());
		for(int n = 0; n < value.length(); n++){
			char c = value.charAt(n);
			switch(c){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Replaces $NCS_URL with the url argument, $NCS_LOGINUSER with a login line, and the other
	 * known $NCS_ tokens with fields of ncsurl, inserted as stored. Values are appended to the
	 * buffer and never rescanned, so a value that itself contains $NCS_ is not expanded. An
	 * exception here is not caught, so the page text stays as it was.
	 */
	public void set_XHtmlMenu(NcsUrlBean ncsurl, UserBean user, String url){
		StringBuffer buffer = new StringBuffer();		
		String s = get_XHtmlContents();
		// The loop really ends when no prefix is left: the remaining text is copied once and s is
		// set to null.
		while(s != null && s != ""){
			// Only the first remaining prefix is handled per pass. s is then cut just past the
			// handled token, so each token is visited once, from left to right.
			int i = s.indexOf("$NCS_");
			if(i>=0){
				String temp = s.substring(0, i);
				// temp1 is at most 50 characters starting at the marker. Every token tested here
				// is shorter, so startsWith on the window gives the same answer as on s. Because
				// the tests are prefix tests, a new token that starts with an existing one must be
				// tested before it.
				String temp1 = s.substring(i, Math.min(i+50, s.length()));
				if(temp1.startsWith("$NCS_URL")){
					buffer.append(temp);
				    buffer.append(url);
					s = s.substring(i+"$NCS_URL".length());
				}else if(temp1.startsWith("$NCS_INTRODUCTION")){
					buffer.append(temp);
				    buffer.append(ncsurl.main);
					s = s.substring(i+"$NCS_INTRODUCTION".length());
				}else if(temp1.startsWith("$NCS_PUBLISH")){
					buffer.append(temp);
				    buffer.append(ncsurl.ncspublish);
					s = s.substring(i+"$NCS_PUBLISH".length());
				}else if(temp1.startsWith("$NCS_CONFIG")){
					buffer.append(temp);
				    buffer.append(ncsurl.ncsconfig);
					s = s.substring(i+"$NCS_CONFIG".length());
				}else if(temp1.startsWith("$NCS_HELP")){
					buffer.append(temp);
				    buffer.append(ncsurl.ncshelp);
					s = s.substring(i+"$NCS_HELP".length());
				}else if(temp1.startsWith("$NCS_NEWSBROWSE")){
					buffer.append(temp);
				    buffer.append(ncsurl.newsbrowse);
					s = s.substring(i+"$NCS_NEWSBROWSE".length());
				}else if(temp1.startsWith("$NCS_NEWSQUERY")){
					buffer.append(temp);
				    buffer.append(ncsurl.newsquery);
					s = s.substring(i+"$NCS_NEWSQUERY".length());
				}else if(temp1.startsWith("$NCS_NEWSSTATISTICS")){
					buffer.append(temp);
				    buffer.append(ncsurl.ncsstatistics);
					s = s.substring(i+"$NCS_NEWSSTATISTICS".length());
				}else if(temp1.startsWith("$NCS_NEWSPUBLISH")){
					buffer.append(temp);
				    buffer.append(ncsurl.newspublish);
					s = s.substring(i+"$NCS_NEWSPUBLISH".length());
				}else if(temp1.startsWith("$NCS_NEWSFORM")){
					buffer.append(temp);
				    buffer.append(ncsurl.newsform);
					s = s.substring(i+"$NCS_NEWSFORM".length());
				}else if(temp1.startsWith("$NCS_USERLOGIN")){
					buffer.append(temp);
				    buffer.append(ncsurl.login);
					s = s.substring(i+"$NCS_USERLOGIN".length());
				}else if(temp1.startsWith("$NCS_LOGINUSER")){
					buffer.append(temp);
					// Only a user id of zero or more counts as logged in. For a negative id the
					// token is dropped and nothing is written in its place.
					if(user.get_user_id() >= 0){
					    // The user name is escaped. The logout link reuses ncsurl.login, the same
					    // target that $NCS_USERLOGIN inserts.
					    buffer.append("Login User:" + escapeHtml(user.get_username()) + " ");
					    buffer.append("<a href=\"" + ncsurl.login + "\">LOGOUT</a>");
	    			}
					s = s.substring(i+"$NCS_LOGINUSER".length());
				}else{
					// An unrecognized token keeps its prefix, and scanning resumes right after the
					// prefix. For example, $NCS_FOO comes out as $NCS_ followed by the untouched
					// FOO.
					buffer.append(temp);
					buffer.append("$NCS_");
					s = s.substring(i+"$NCS_".length());
				}
			}else{
				buffer.append(s);
				s = null;
			}	
		}
		set_XHtmlContents(buffer.toString());
	}
	/**
	 * Replaces $USER_USERNAME, $USER_LASTNAME and $USER_FIRSTNAME with the escaped fields of user.
	 * A null field reaches StringBuffer.append as null and appears as the text null, whereas
	 * set_XHtmlNewsQuery skips null fields. Exceptions propagate and leave the page text
	 * unchanged.
	 */
	public void set_XHtmlUser(UserBean user){
		StringBuffer buffer = new StringBuffer();		
		String s = get_XHtmlContents();
		while(s != null && s != ""){
			int i = s.indexOf("$USER_");
			if(i>=0){
				String temp = s.substring(0, i);
				String temp1 = s.substring(i, Math.min(i+50, s.length()));
				if(temp1.startsWith("$USER_USERNAME")){
					buffer.append(temp);
					String username = user.get_username();
					buffer.append(escapeHtml(username));
					s = s.substring(i+"$USER_USERNAME".length());
				}else if(temp1.startsWith("$USER_LASTNAME")){
					buffer.append(temp);
					String lastname = user.get_lastname();
					buffer.append(escapeHtml(lastname));
					s = s.substring(i+"$USER_LASTNAME".length());
				}else if(temp1.startsWith("$USER_FIRSTNAME")){
					buffer.append(temp);
					String firstname = user.get_firstname();
					buffer.append(escapeHtml(firstname));
					s = s.substring(i+"$USER_FIRSTNAME".length());
				}else{
					buffer.append(temp);
					buffer.append("$USER_");
					// 6 is the length of "$USER_", so scanning resumes right after the prefix, as
					// in the other methods.
					s = s.substring(i+6);
				}
			}else{
				buffer.append(s);
				s = null;
			}	
		}
		set_XHtmlContents(buffer.toString());
	}
	/**
	 * Fills a news edit page from the news bean. Scalar tokens become escaped fields or formatted
	 * dates. The class, priority and principal tokens become option lists from their access beans,
	 * with the news bean's value marked selected. $NEWS_ATTACHBEGIN repeats an attachment row
	 * ncsurl.filenumber times, and $NEWS_OBJECTBEGIN writes one row per object stored on the news.
	 * Any exception is wrapped in a ServletException before set_XHtmlContents is reached, so a
	 * failed call leaves the page text as it was.
	 */
	public void set_XHtmlNewsEdit(HttpServletRequest req, NewsBean news, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$NEWS_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					
					if(temp1.startsWith("$NEWS_TODAY")){
						buffer.append(temp);
						// Formats with a four-digit year, then a two-digit month and day,
						// separated by slashes. It uses the current time from the default calendar
						// and time zone.
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Calendar cal = Calendar.getInstance();
						Date today = cal.getTime();
						String today1 = df.format(today);
						buffer.append(today1);
						s = s.substring(i+"$NEWS_TODAY".length());
					}else if(temp1.startsWith("$NEWS_CLASSVALUE")){
						// The template is expected to hold one option such as <OPTION
						// value="$NEWS_CLASSVALUE">$NEWS_CLASSDESCRIPTION, and it is replaced by
						// one option per class in the list. The same scheme, with other markers
						// and lists, serves priority, principal, department manager, department
						// parent and user department.
						String marks1 = "$NEWS_CLASSVALUE";
						String marks2 = "$NEWS_CLASSDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						// The tag is matched without regard to case, so <option and <Option also
						// count. The search starts seven characters before the marker and moves
						// left one character at a time, so the nearest preceding tag wins.
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						// Only the text before the tag is written now; the tag opening up to the
						// marker is held back in m31 so it can be repeated for each option. If no
						// <OPTION precedes the marker, m3 ends below zero and this substring
						// throws, which the catch turns into a ServletException.
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							// marks3 is the text between the value marker and the description
							// marker. For the example template, m31 is <OPTION value=" and marks3
							// is ">. Anything after the description marker, such as a closing
							// </OPTION>, stays in s and is emitted once after the last generated
							// option.
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsClassAccessBean classaccess = new NewsClassAccessBean();
							// The class list is fetched once per expansion with the current
							// request. An empty list removes the option tag entirely.
							ArrayList classlist = classaccess.get_classlist(req);
							for(int k=0;k<classlist.size();k++){
								NewsClassBean newsclass = (NewsClassBean)classlist.get(k);
								// Matching is an exact, case-sensitive compareTo between the list
								// entry and the news bean's class. If several list entries match,
								// each one is marked selected.
								if(newsclass.get_newsclass().compareTo(news.get_newsclass()) == 0 ){
									// When the value is quoted, the closing quote is moved ahead
									// of selected. With class A and description Alpha this gives
									// <OPTION value="A" selected>Alpha followed by a newline. An
									// unquoted template gives <OPTION value=A selected>Alpha
									// instead.
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newsclass.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) +" selected" + 
										    marks3 + escapeHtml(newsclass.get_description()) + "\n");
									}	
								}else{
									// Unselected entries keep marks3 as is, giving for example
									// <OPTION value="B">Beta, each on its own line.
									buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) + 
											marks3 + escapeHtml(newsclass.get_description()) + "\n");								
								}
							}
						}else{
							// Without a description marker no list is built: only the value marker
							// text is written, and scanning goes on after it.
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$NEWS_PRIORITYVALUE")){
						String marks1 = "$NEWS_PRIORITYVALUE";
						String marks2 = "$NEWS_PRIORITYDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsPriorityAccessBean priorityaccess = new NewsPriorityAccessBean();
							ArrayList prioritylist = priorityaccess.get_prioritylist(req);
							for(int k=0;k<prioritylist.size();k++){
								NewsPriorityBean newspriority = (NewsPriorityBean)prioritylist.get(k);
								// Matched with equals on the list entry, so a null priority on the
								// news bean selects no entry.
								if(newspriority.get_priority().equals(news.get_priority())){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newspriority.get_priority()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newspriority.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newspriority.get_priority()) +" selected" + 
										    marks3 + escapeHtml(newspriority.get_description()) + "\n");
									}	
								}else{
									buffer.append(m31 + escapeHtml(newspriority.get_priority()) + 
											marks3 + escapeHtml(newspriority.get_description()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$NEWS_PRINCIPALVALUE")){
						String marks1 = "$NEWS_PRINCIPALVALUE";
						String marks2 = "$NEWS_PRINCIPALDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsPrincipalAccessBean principalaccess = new NewsPrincipalAccessBean();
							ArrayList principallist = principalaccess.get_principallist(req);
							for(int k=0;k<principallist.size();k++){
								NewsPrincipalBean newsprincipal = (NewsPrincipalBean)principallist.get(k);
								// The comparison runs on the news bean's principal against each
								// list entry, the reverse of the class case.
								if(news.get_principal().compareTo(newsprincipal.get_principal()) == 0 ){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newsprincipal.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) +" selected" + 
										    marks3 + escapeHtml(newsprincipal.get_description()) + "\n");
									}	
								}else{
									buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) + 
											marks3 + escapeHtml(newsprincipal.get_description()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$NEWS_ATTACHBEGIN")){
						// Expects a row whose markers appear in this order: $NEWS_ATTACHBEGIN,
						// then $ATTACH_NUMBER, then $NEWS_ATTACHEND followed by a quote and >. The
						// row opening, from <tr up to the end marker, is copied once per
						// attachment slot, with only the number changing.
						String marks1 = "$NEWS_ATTACHBEGIN";
						String marks2 = "$NEWS_ATTACHEND\">";
						String mark3 = "<tr";
						String mark4 = "$ATTACH_NUMBER";
						// walk back to the start of the enclosing row
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						// Unlike the option lists, m31 includes the begin marker itself, so
						// $NEWS_ATTACHBEGIN remains in every generated row.
						String m31 = s.substring(m3,i+marks1.length());
						s = s.substring(i+marks1.length());
						i = s.indexOf(mark4);						
						if(i >= 0){
							m31 = m31 + s.substring(0, i);
							s = s.substring(i+mark4.length());
	
							i = s.indexOf(marks2);
							if(i >= 0){
								// m32 runs from just after $ATTACH_NUMBER through the end marker,
								// so $NEWS_ATTACHEND and its closing quote and > also stay in each
								// row.
								String m32 = s.substring(0, i + marks2.length());
								s = s.substring(i+marks2.length());
							
								// The slot index starts at 0. With filenumber 3 the row is written
								// three times with 0, 1 and 2 in place of $ATTACH_NUMBER. Zero or
								// a negative count writes no rows. Text after the end marker is
								// emitted once, after the last row.
								for(int k=0;k<ncsurl.filenumber;k++){
									buffer.append(m31);							
									buffer.append(k);							
									buffer.append(m32);
									buffer.append("\n");
								}									
							}else{
								// With no end marker, the row head and the number marker are
								// written once unchanged, and scanning resumes after the number
								// marker.
								buffer.append(m31);
								buffer.append(mark4);
							}
						}else{
							buffer.append(m31);
						}
					}else if(temp1.startsWith("$NEWS_OBJECTBEGIN")){
						// Expects a row from <tr up to $NEWS_OBJECTEND followed by a quote and >,
						// containing $NEWS_NEWSID, $NEWS_OBJECTS, $NEWS_OLDNAME, $NEWS_NEWNAME and
						// $OBJECT_NUMBER in that order. The row is cut at those markers and
						// written once per object stored on the news.
						String marks1 = "$NEWS_OBJECTBEGIN";
						String marks2 = "$NEWS_OBJECTEND\">";
						String mark3 = "<tr";
						String mark4 = "$NEWS_NEWSID";
						String mark5 = "$NEWS_OBJECTS";
						String mark6 = "$NEWS_OLDNAME";
						String mark7 = "$NEWS_NEWNAME";
						String mark8 = "$OBJECT_NUMBER";
						// walk back to the start of the enclosing row
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i+marks1.length());
						s = s.substring(i+marks1.length());

						i = s.indexOf(marks2);
						if(i >= 0){
							// m31 now holds the whole template row, including both begin and end
							// markers. It is kept as row in case the inner markers are incomplete.
							m31 = m31 + s.substring(0, i + marks2.length());
							s = s.substring(i+marks2.length());
							
							String row = m31;
							String m32 = m31;
							String m41 = "";
							String m42 = "";
							String m43 = "";
							String m44 = "";
							String m51 = "";

							// Splits the row at each inner marker in turn. m31 ends before the
							// news id; m41, m42, m43 and m44 are the pieces between successive
							// markers; m51 is everything after $OBJECT_NUMBER. Each search runs on
							// the remainder, so the markers must appear in this order.
							i = m31.indexOf(mark4);
							if(i >= 0){
								m31 = m31.substring(0, i);
								m32  = m32.substring(i+mark4.length());
								i = m32.indexOf(mark5);
								if(i >= 0){
									m41 = m32.substring(0,i);
									m32 = m32.substring(i+mark5.length());
									i = m32.indexOf(mark6);
									if(i >= 0){
										m42 = m32.substring(0,i);
										m32 = m32.substring(i+mark6.length());
										i = m32.indexOf(mark7);
										if(i >= 0){
											m43 = m32.substring(0,i);
											m32 = m32.substring(i+mark7.length());
											i = m32.indexOf(mark8);
											if(i >= 0){
											    m44 = m32.substring(0,i);
											    m51 = m32.substring(i+mark8.length());											
											
											    // get_objects holds entries separated by "|", each
											    // of the form code,name.
											    String objects = news.get_objects();
											    String object1 = null;
											    int j = 0;
											    while(objects != null && objects != ""){	
												    int objnum = objects.indexOf("|");
												    String objname = null;
												    String objcode = null;
												    // Only entries followed by "|" produce rows. The
												    // text after the last "|" is replaced by the marker
												    // text, which has no comma, so it is never rendered.
												    if(objnum >= 0){
													    object1 = objects.substring(0, objnum);
													    objects = objects.substring(objnum+1);
												    }else{
													    object1 = mark5;
													    objects = null;
												    }
												    // The split is at the first comma, so A1,Big,Report
												    // gives code A1 and name Big,Report.
												    objnum = object1.indexOf(",");
												    if(objnum >= 0){
												        objname = object1.substring(objnum+1);
												        objcode = object1.substring(0,objnum);
													
												        // Each row gets the news id, then the name in the
												        // objects slot, the code in the old-name slot, the
												        // name again in the new-name slot, and then the
												        // running number.
												        buffer.append(m31);
												        buffer.append(news.get_news_id());
												        buffer.append(m41);
												        buffer.append(escapeHtml(objname));
												        buffer.append(m42);
												        buffer.append(escapeHtml(objcode));
												        buffer.append(m43);
												        buffer.append(escapeHtml(objname));
												        buffer.append(m44);
												        buffer.append(j);
												        buffer.append(m51);
												    }
												    // The counter advances for every segment, including
												    // skipped ones. For A1,Report|bad|B2,Photo| the rows
												    // are numbered 0 and 2.
												    j++;
											    }
										    }
										}
									}
								}
							}
							// m51 still holds its initial literal only when some inner marker was
							// missing. In that case the template row is written once, unchanged,
							// instead of object rows.
							if(m51 == ""){
								buffer.append(row);
							}
						}else{
							// With no end marker, the row head including the begin marker is
							// written unchanged, and scanning resumes after the begin marker.
							buffer.append(m31);
						}
					}else if(temp1.startsWith("$NEWS_NEWSTITLE")){
						buffer.append(temp);
						String title = news.get_newstitle();
						buffer.append(escapeHtml(title));
						s = s.substring(i+"$NEWS_NEWSTITLE".length());
					}else if(temp1.startsWith("$NEWS_RELEASEDATE")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedate();
						// Uses the same slash-separated year, month and day format as $NEWS_TODAY.
						String s1 = df.format(releasedate);
						buffer.append(s1);
						s = s.substring(i+"$NEWS_RELEASEDATE".length());
					}else if(temp1.startsWith("$NEWS_KEYWORDS")){
						buffer.append(temp);
						String keywords = news.get_keywords();
						buffer.append(escapeHtml(keywords));
						s = s.substring(i+"$NEWS_KEYWORDS".length());
					}else if(temp1.startsWith("$NEWS_CONTENTS")){
						buffer.append(temp);
						String contents = news.get_contents();
						buffer.append(escapeHtml(contents));
						s = s.substring(i+"$NEWS_CONTENTS".length());
					}else if(temp1.startsWith("$NEWS_HYPERLINK")){
						buffer.append(temp);
						String hyperlink = news.get_hyperlink();
						buffer.append(escapeHtml(hyperlink));
						s = s.substring(i+"$NEWS_HYPERLINK".length());
					}else{
						buffer.append(temp);
						buffer.append("$NEWS_");
						s = s.substring(i+6);
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			// Wrapping the exception skips set_XHtmlContents below, so the page keeps its text
			// from before this call.
			throw new ServletException(e);
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Fills a department edit page. Manager and parent tokens expand into option lists of users
	 * and departments; code, id, name, location, address and phone become single values. Any
	 * exception is wrapped in a ServletException before the page text is replaced.
	 */
	public void set_XHtmlDepartmentEdit(HttpServletRequest req, DepartmentBean department, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$DEPARTMENT_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$DEPARTMENT_MANAGERID")){
						String marks1 = "$DEPARTMENT_MANAGERID";
						String marks2 = "$DEPARTMENT_MANAGERNAME";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							UserAccessBean useraccess = new UserAccessBean();
							ArrayList userlist = useraccess.get_userlist(req);
							for(int k=0;k<userlist.size();k++){
								UserBean user = (UserBean)userlist.get(k);
								// Ids are compared numerically. The option value is the user id
								// and the option text is the escaped user name.
								if(user.get_user_id() == department.get_manager_id() ){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + user.get_user_id() +"\" selected" + 
											marks3.substring(1) + escapeHtml(user.get_username()) + "\n");									
									}else{
									    buffer.append(m31 + user.get_user_id() +" selected" + 
										    marks3 + escapeHtml(user.get_username()) + "\n");
									}	
								}else{
									buffer.append(m31 + user.get_user_id() + 
											marks3 + escapeHtml(user.get_username()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$DEPARTMENT_PARENTID")){
						String marks1 = "$DEPARTMENT_PARENTID";
						String marks2 = "$DEPARTMENT_PARENTNAME";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							DepartmentAccessBean departmentaccess = new DepartmentAccessBean();
							ArrayList departmentlist;
							// A negative parent id skips the lookup, which leads to the
							// single-option case below.
							if(department.get_parent_id() < 0) {
								departmentlist = new ArrayList();
							}else{
								// The candidate parents come from get_childexcludelist, called
								// with the request, 0 and this department's own id.
								departmentlist = departmentaccess.get_childexcludelist(req, 0L, department.get_department_id());
							}
							if(departmentlist.size() != 0){
								for(int k=0;k<departmentlist.size();k++){
									DepartmentBean tempdepartment = (DepartmentBean)departmentlist.get(k);
									if(tempdepartment.get_department_id() == department.get_parent_id()){
										if(marks3.startsWith("\"")){
										    buffer.append(m31 + tempdepartment.get_department_id() +"\" selected" + 
												marks3.substring(1) + escapeHtml(tempdepartment.get_name()) + "\n");									
										}else{
										    buffer.append(m31 + tempdepartment.get_department_id() +" selected" + 
											    marks3 + escapeHtml(tempdepartment.get_name()) + "\n");
										}	
									}else{
										buffer.append(m31 + tempdepartment.get_department_id() + 
												marks3 + escapeHtml(tempdepartment.get_name()) + "\n");								
									}
								}
							}else{
								// With no candidates, exactly one option is written, marked
								// selected, whose value and text are both the current parent id.
								// For a parent id of -1 this gives <OPTION value="-1" selected>-1.
								if(marks3.startsWith("\"")){
								    buffer.append(m31 + department.get_parent_id() +"\" selected" + 
										marks3.substring(1) + department.get_parent_id() + "\n");									
								}else{
								    buffer.append(m31 + department.get_parent_id() +" selected" + 
									    marks3 + department.get_parent_id() + "\n");
								}									
							}							
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$DEPARTMENT_CODE")){
						buffer.append(temp);
						String code = department.get_code();
						buffer.append(escapeHtml(code));
						s = s.substring(i+"$DEPARTMENT_CODE".length());
					}else if(temp1.startsWith("$DEPARTMENT_ID")){
						buffer.append(temp);
						long department_id = department.get_department_id();
						// Numeric ids are appended as decimal text and need no escaping.
						buffer.append(department_id);
						s = s.substring(i+"$DEPARTMENT_ID".length());
					}else if(temp1.startsWith("$DEPARTMENT_NAME")){
						buffer.append(temp);
						String name = department.get_name();
						buffer.append(escapeHtml(name));
						s = s.substring(i+"$DEPARTMENT_NAME".length());
					}else if(temp1.startsWith("$DEPARTMENT_LOCATION")){
						buffer.append(temp);
						String location = department.get_location();
						buffer.append(escapeHtml(location));
						s = s.substring(i+"$DEPARTMENT_LOCATION".length());
					}else if(temp1.startsWith("$DEPARTMENT_ADDRESS")){
						buffer.append(temp);
						String address = department.get_address();
						buffer.append(escapeHtml(address));
						s = s.substring(i+"$DEPARTMENT_ADDRESS".length());
					}else if(temp1.startsWith("$DEPARTMENT_PHONE")){
						buffer.append(temp);
						buffer.append(department.get_phone_number());
						s = s.substring(i+"$DEPARTMENT_PHONE".length());
					}else{
						buffer.append(temp);
						buffer.append("$DEPARTMENT_");
						s = s.substring(i+"$DEPARTMENT_".length());
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Fills a user edit page. $USER_DEPARTMENTID expands into a department option list with the
	 * user's department selected, the two selection tokens mark the matching privilege, and the
	 * remaining tokens take escaped user fields. Exceptions are wrapped in a ServletException
	 * before the page text is replaced.
	 */
	public void set_XHtmlUserEdit(HttpServletRequest req, UserBean user, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$USER_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$USER_DEPARTMENTID")){
						String marks1 = "$USER_DEPARTMENTID";
						String marks2 = "$USER_DEPARTMENTNAME";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							DepartmentAccessBean departmentaccess = new DepartmentAccessBean();
							ArrayList departmentlist = departmentaccess.get_departmentlist(req);
							for(int k=0;k<departmentlist.size();k++){
								DepartmentBean department = (DepartmentBean)departmentlist.get(k);
								// The department ids are compared numerically. The option value is
								// the department id and the option text is the escaped department
								// name.
								if(department.get_department_id() == user.get_department_id() ){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + department.get_department_id() +"\" selected" + 
											marks3.substring(1) + escapeHtml(department.get_name()) + "\n");									
									}else{
									    buffer.append(m31 + department.get_department_id() +" selected" + 
										    marks3 + escapeHtml(department.get_name()) + "\n");
									}	
								}else{
									buffer.append(m31 + department.get_department_id() + 
											marks3 + escapeHtml(department.get_name()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$USER_ADMINISTRATORSELECTED")){
						buffer.append(temp);
						// The comparison ignores case and starts from the literal, so a null
						// privilege writes nothing instead of throwing. The token becomes selected
						// or disappears.
						if("Administrator".equalsIgnoreCase(user.get_privilege())){
							buffer.append("selected");
						}
						s = s.substring(i+"$USER_ADMINISTRATORSELECTED".length());
					}else if(temp1.startsWith("$USER_USERSELECTED")){
						buffer.append(temp);
						if("User".equalsIgnoreCase(user.get_privilege())){
							buffer.append("selected");
						}
						s = s.substring(i+"$USER_USERSELECTED".length());					
					}else if(temp1.startsWith("$USER_USERNAME")){
						buffer.append(temp);
						String username = user.get_username();
						buffer.append(escapeHtml(username));
						s = s.substring(i+"$USER_USERNAME".length());
					}else if(temp1.startsWith("$USER_ID")){
						buffer.append(temp);
						long id = user.get_user_id();
						buffer.append(id);
						s = s.substring(i+"$USER_ID".length());
					}else if(temp1.startsWith("$USER_CODE")){
						buffer.append(temp);
						// $USER_CODE takes its value from the employee number.
						String code = user.get_employee_number();
						buffer.append(escapeHtml(code));
						s = s.substring(i+"$USER_CODE".length());
					}else if(temp1.startsWith("$USER_PASSWORD")){
						// The stored password is not sent to the browser; the field stays empty.
						buffer.append(temp);
						s = s.substring(i+"$USER_PASSWORD".length());
					}else if(temp1.startsWith("$USER_FIRSTNAME")){
						buffer.append(temp);
						String firstname = user.get_firstname();
						buffer.append(escapeHtml(firstname));
						s = s.substring(i+"$USER_FIRSTNAME".length());
					}else if(temp1.startsWith("$USER_LASTNAME")){
						buffer.append(temp);
						String lastname = user.get_lastname();
						buffer.append(escapeHtml(lastname));
						s = s.substring(i+"$USER_LASTNAME".length());
					}else if(temp1.startsWith("$USER_EMAIL")){
						buffer.append(temp);
						String email = user.get_email();
						buffer.append(escapeHtml(email));
						s = s.substring(i+"$USER_EMAIL".length());
					}else{
						buffer.append(temp);
						buffer.append("$USER_");
						s = s.substring(i+"$USER_".length());
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		set_XHtmlContents(buffer.toString());
	}
		
	/**
	 * Replaces $CLASS_VALUE, $CLASS_DESCRIPTION and $CLASS_ID with the fields of newsclass; other
	 * $CLASS_ tokens are copied through. The request and ncsurl are not read here.
	 */
	public void set_XHtmlClassEdit(HttpServletRequest req, NewsClassBean newsclass, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$CLASS_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$CLASS_VALUE")){
						buffer.append(temp);
						String value = newsclass.get_newsclass();
						buffer.append(escapeHtml(value));
						s = s.substring(i+"$CLASS_VALUE".length());
					}else if(temp1.startsWith("$CLASS_DESCRIPTION")){
						buffer.append(temp);
						String description = newsclass.get_description();
						buffer.append(escapeHtml(description));
						s = s.substring(i+"$CLASS_DESCRIPTION".length());
					}else if(temp1.startsWith("$CLASS_ID")){
						buffer.append(temp);
						long id = newsclass.get_class_id();
						buffer.append(id);
						s = s.substring(i+"$CLASS_ID".length());
					}else{
						buffer.append(temp);
						buffer.append("$CLASS_");
						s = s.substring(i+"$CLASS_".length());
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Same scheme for $PRIORITY_ tokens, using the value, description and id of newspriority.
	 */
	public void set_XHtmlPriorityEdit(HttpServletRequest req, NewsPriorityBean newspriority, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$PRIORITY_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$PRIORITY_VALUE")){
						buffer.append(temp);
						String value = newspriority.get_priority();
						buffer.append(escapeHtml(value));
						s = s.substring(i+"$PRIORITY_VALUE".length());
					}else if(temp1.startsWith("$PRIORITY_DESCRIPTION")){
						buffer.append(temp);
						String description = newspriority.get_description();
						buffer.append(escapeHtml(description));
						s = s.substring(i+"$PRIORITY_DESCRIPTION".length());
					}else if(temp1.startsWith("$PRIORITY_ID")){
						buffer.append(temp);
						long id = newspriority.get_priority_id();
						buffer.append(id);
						s = s.substring(i+"$PRIORITY_ID".length());
					}else{
						buffer.append(temp);
						buffer.append("$PRIORITY_");
						s = s.substring(i+"$PRIORITY_".length());
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Same scheme for $PRINCIPAL_ tokens, using the value, description and id of newsprincipal.
	 */
	public void set_XHtmlPrincipalEdit(HttpServletRequest req, NewsPrincipalBean newsprincipal, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$PRINCIPAL_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$PRINCIPAL_VALUE")){
						buffer.append(temp);
						String value = newsprincipal.get_principal();
						buffer.append(escapeHtml(value));
						s = s.substring(i+"$PRINCIPAL_VALUE".length());
					}else if(temp1.startsWith("$PRINCIPAL_DESCRIPTION")){
						buffer.append(temp);
						String description = newsprincipal.get_description();
						buffer.append(escapeHtml(description));
						s = s.substring(i+"$PRINCIPAL_DESCRIPTION".length());
					}else if(temp1.startsWith("$PRINCIPAL_ID")){
						buffer.append(temp);
						long id = newsprincipal.get_principal_id();
						buffer.append(id);
						s = s.substring(i+"$PRINCIPAL_ID".length());
					}else{
						buffer.append(temp);
						buffer.append("$PRINCIPAL_");
						s = s.substring(i+"$PRINCIPAL_".length());
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Fills a news form page, with the department and reporter tokens that the edit page does not
	 * have. The object row uses only $NEWS_NEWSID, $NEWS_OBJECTS and $NEWS_OLDNAME. Exceptions are
	 * wrapped in a ServletException before the page text is replaced.
	 */
	public void set_XHtmlNewsForm(HttpServletRequest req, NewsBean news, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$NEWS_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));

					if(temp1.startsWith("$NEWS_OBJECTBEGIN")){
						String marks1 = "$NEWS_OBJECTBEGIN";
						String marks2 = "$NEWS_OBJECTEND\">";
						String mark3 = "<tr";
						String mark4 = "$NEWS_NEWSID";
						String mark5 = "$NEWS_OBJECTS";
						String mark6 = "$NEWS_OLDNAME";
						// walk back to the start of the enclosing row
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i+marks1.length());
						s = s.substring(i+marks1.length());

						i = s.indexOf(marks2);
						if(i >= 0){
							m31 = m31 + s.substring(0, i + marks2.length());
							s = s.substring(i+marks2.length());
							
							String row = m31;
							String m32 = m31;
							String m41 = "";
							String m42 = "";
							String m43 = "";

							i = m31.indexOf(mark4);
							if(i >= 0){
								m31 = m31.substring(0, i);
								m32  = m32.substring(i+mark4.length());
								i = m32.indexOf(mark5);
								if(i >= 0){
									m41 = m32.substring(0,i);
									m32 = m32.substring(i+mark5.length());
									i = m32.indexOf(mark6);
									if(i >= 0){
										m42 = m32.substring(0,i);
										// m43 is everything after $NEWS_OLDNAME, so each object
										// row ends with the rest of the template row.
										m43 = m32.substring(i+mark6.length());

										String objects = news.get_objects();
										String object1 = null;
										// As in the edit page, only entries followed by "|" are
										// rendered, split at the first comma into code and name.
										// No running number is kept here.
										while(objects != null && objects != ""){	
											int objnum = objects.indexOf("|");
											String objname = null;
											String objcode = null;
											if(objnum >= 0){
												object1 = objects.substring(0, objnum);
												objects = objects.substring(objnum+1);
											}else{
												object1 = mark5;
												objects = null;
											}
											objnum = object1.indexOf(",");
											if(objnum >= 0){
											    objname = object1.substring(objnum+1);
											    objcode = object1.substring(0,objnum);
												
											    buffer.append(m31);
											    buffer.append(news.get_news_id());
											    buffer.append(m41);
											    buffer.append(escapeHtml(objname));
											    buffer.append(m42);
											    buffer.append(escapeHtml(objcode));
											    buffer.append(m43);
											}
										}
									}else{
										// When any inner marker is missing, the template row is
										// written once unchanged.
										buffer.append(row);
									}
								}else{
									buffer.append(row);
								}
							}else{
								buffer.append(row);
							}
						}else{
							buffer.append(m31);
						}
					}else if(temp1.startsWith("$NEWS_NEWSTITLE")){
						buffer.append(temp);
						String title = news.get_newstitle();
						buffer.append(escapeHtml(title));
						s = s.substring(i+"$NEWS_NEWSTITLE".length());
					}else if(temp1.startsWith("$NEWS_RELEASEDATE")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedate();
						String s1 = df.format(releasedate);
						buffer.append(s1);
						s = s.substring(i+"$NEWS_RELEASEDATE".length());
					}else if(temp1.startsWith("$NEWS_KEYWORDS")){
						buffer.append(temp);
						String keywords = news.get_keywords();
						buffer.append(escapeHtml(keywords));
						s = s.substring(i+"$NEWS_KEYWORDS".length());
					}else if(temp1.startsWith("$NEWS_DEPARTMENT")){
						buffer.append(temp);
						String department = news.get_department_name();
						buffer.append(escapeHtml(department));
						s = s.substring(i+"$NEWS_DEPARTMENT".length());
					}else if(temp1.startsWith("$NEWS_REPORTER")){
						buffer.append(temp);
						String reporter = news.get_reporter();
						buffer.append(escapeHtml(reporter));
						s = s.substring(i+"$NEWS_REPORTER".length());
					}else if(temp1.startsWith("$NEWS_CONTENTS")){
						buffer.append(temp);
						String contents = news.get_contents();
						buffer.append(escapeHtml(contents));
						s = s.substring(i+"$NEWS_CONTENTS".length());
					}else if(temp1.startsWith("$NEWS_HYPERLINK")){
						buffer.append(temp);
						String hyperlink = news.get_hyperlink();
						buffer.append(escapeHtml(hyperlink));
						s = s.substring(i+"$NEWS_HYPERLINK".length());
					}else{
						buffer.append(temp);
						buffer.append("$NEWS_");
						s = s.substring(i+6);
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Fills a news query page from a NewsQueryBean. It builds the same three option lists as the
	 * edit page and a date range instead of a single release date. Unlike the edit page, null text
	 * fields and dates write nothing rather than failing or showing null.
	 */
	public void set_XHtmlNewsQuery(HttpServletRequest req, NewsQueryBean news, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$NEWS_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$NEWS_CLASSVALUE")){
						String marks1 = "$NEWS_CLASSVALUE";
						String marks2 = "$NEWS_CLASSDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsClassAccessBean classaccess = new NewsClassAccessBean();
							ArrayList classlist = classaccess.get_classlist(req);
							for(int k=0;k<classlist.size();k++){
								NewsClassBean newsclass = (NewsClassBean)classlist.get(k);
								String newsclasstemp = news.get_newsclass();
								// Checking for null first avoids calling compareTo with a null
								// argument when no class has been chosen for the query. In that
								// case no option is marked selected.
								if(newsclasstemp != null && newsclass.get_newsclass().compareTo(newsclasstemp) == 0 ){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newsclass.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) +" selected" + 
										    marks3 + escapeHtml(newsclass.get_description()) + "\n");
									}	
								}else{
									buffer.append(m31 + escapeHtml(newsclass.get_newsclass()) + 
											marks3 + escapeHtml(newsclass.get_description()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
							System.out.println("Get = 3 " + marks1);
						}
					}else if(temp1.startsWith("$NEWS_PRIORITYVALUE")){
						String marks1 = "$NEWS_PRIORITYVALUE";
						String marks2 = "$NEWS_PRIORITYDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsPriorityAccessBean priorityaccess = new NewsPriorityAccessBean();
							ArrayList prioritylist = priorityaccess.get_prioritylist(req);
							for(int k=0;k<prioritylist.size();k++){
								NewsPriorityBean newspriority = (NewsPriorityBean)prioritylist.get(k);
								if(newspriority.get_priority().equals(news.get_priority())){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newspriority.get_priority()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newspriority.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newspriority.get_priority()) +" selected" + 
										    marks3 + escapeHtml(newspriority.get_description()) + "\n");
									}	
								}else{
									buffer.append(m31 + escapeHtml(newspriority.get_priority()) + 
											marks3 + escapeHtml(newspriority.get_description()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$NEWS_PRINCIPALVALUE")){
						String marks1 = "$NEWS_PRINCIPALVALUE";
						String marks2 = "$NEWS_PRINCIPALDESCRIPTION";
						String mark3 = "<OPTION";
						// walk back to the start of the enclosing tag
						int m3 = i - mark3.length();
						int l = mark3.length();
						for(;m3>=0;m3--){
							String k1 = s.substring(m3,m3+l);
							if(k1.compareToIgnoreCase(mark3)==0){
								break;
							}							
						}
						buffer.append(s.substring(0,m3));
						String m31 = s.substring(m3,i);
						s = s.substring(i+marks1.length());
						i = s.indexOf(marks2);
						if(i >=0){
							String marks3 = s.substring(0, i);
							s = s.substring(i+marks2.length());
							
							NewsPrincipalAccessBean principalaccess = new NewsPrincipalAccessBean();
							ArrayList principallist = principalaccess.get_principallist(req);
							for(int k=0;k<principallist.size();k++){
								NewsPrincipalBean newsprincipal = (NewsPrincipalBean)principallist.get(k);
								if(newsprincipal.get_principal().equals(news.get_principal())){
									if(marks3.startsWith("\"")){
									    buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) +"\" selected" + 
											marks3.substring(1) + escapeHtml(newsprincipal.get_description()) + "\n");									
									}else{
									    buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) +" selected" + 
										    marks3 + escapeHtml(newsprincipal.get_description()) + "\n");
									}	
								}else{
									buffer.append(m31 + escapeHtml(newsprincipal.get_principal()) + 
											marks3 + escapeHtml(newsprincipal.get_description()) + "\n");								
								}
							}
						}else{
							buffer.append(marks1);
						}
					}else if(temp1.startsWith("$NEWS_NEWSTITLE")){
						buffer.append(temp);
						String title = news.get_newstitle();
						// A null title leaves the field empty instead of showing the text null.
						if(title != null)
						    buffer.append(escapeHtml(title));
						s = s.substring(i+"$NEWS_NEWSTITLE".length());
					}else if(temp1.startsWith("$NEWS_RELEASEDATEFROM")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedatefrom();
						// A missing start date leaves the field empty. The same check guards the
						// end date below.
						if(releasedate != null){
							String s1 = df.format(releasedate);
						    buffer.append(s1);
					    }
						s = s.substring(i+"$NEWS_RELEASEDATEFROM".length());
					}else if(temp1.startsWith("$NEWS_RELEASEDATETO")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedateto();
						if(releasedate != null){
						    String s1 = df.format(releasedate);
						    buffer.append(s1);
						}
					    s = s.substring(i+"$NEWS_RELEASEDATETO".length());
					}else if(temp1.startsWith("$NEWS_KEYWORDS")){
						buffer.append(temp);
						String keywords = news.get_keywords();
						if(keywords != null)
						    buffer.append(escapeHtml(keywords));
						s = s.substring(i+"$NEWS_KEYWORDS".length());
					}else if(temp1.startsWith("$NEWS_CONTENTS")){
						buffer.append(temp);
						String contents = news.get_contents();
						if(contents != null)
						buffer.append(escapeHtml(contents));
						s = s.substring(i+"$NEWS_CONTENTS".length());
					}else if(temp1.startsWith("$NEWS_HYPERLINK")){
						buffer.append(temp);
						String hyperlink = news.get_hyperlink();
						if(hyperlink != null)
						    buffer.append(escapeHtml(hyperlink));
						s = s.substring(i+"$NEWS_HYPERLINK".length());
					}else{
						buffer.append(temp);
						buffer.append("$NEWS_");
						s = s.substring(i+6);
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		set_XHtmlContents(buffer.toString());
	}
	
	/**
	 * Fills only the date-range tokens of a statistics page, formatted with a four-digit year,
	 * then a two-digit month and day, separated by slashes. Null dates write nothing, and any
	 * other $NEWS_ token is copied through unchanged.
	 */
	public void set_XHtmlNewsStatistics(HttpServletRequest req, NewsQueryBean news, NcsUrlBean ncsurl)throws IOException, ServletException{
		StringBuffer buffer = new StringBuffer();		
		try{
			String s = get_XHtmlContents();	
			while(s != null && s != ""){
				int i = s.indexOf("$NEWS_");
				if(i>=0){
					String temp = s.substring(0, i);
					String temp1 = s.substring(i, Math.min(i+50, s.length()));
					if(temp1.startsWith("$NEWS_RELEASEDATEFROM")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedatefrom();
						if(releasedate != null){
							String s1 = df.format(releasedate);
						    buffer.append(s1);
					    }
						s = s.substring(i+"$NEWS_RELEASEDATEFROM".length());
					}else if(temp1.startsWith("$NEWS_RELEASEDATETO")){
						buffer.append(temp);
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						Date releasedate = news.get_releasedateto();
						if(releasedate != null){
						    String s1 = df.format(releasedate);
						    buffer.append(s1);
						}
					    s = s.substring(i+"$NEWS_RELEASEDATETO".length());
					}else{
						buffer.append(temp);
						buffer.append("$NEWS_");
						s = s.substring(i+6);
					}
				}else{
					buffer.append(s);
					s = null;
				}	
			}
		}catch(Exception e){
			
		}
		set_XHtmlContents(buffer.toString());
	}
}
