/**
 * Holds the application's default address, page names, file system paths, language and display
 * colours as public fields that callers read and may overwrite. The statistics servlet reads
 * homedir and language to load templates, and errorurl and unauthorizedurl as redirect targets.
 */
public class NcsUrlBean {

    public String   url                 ="HTTP://LOCALHOST:8080/NCS";
    public String   root                ="/NCS";
    public String   main                ="main";
    public String   login               ="login";
    public String   newspublish         ="newspublish";
    public String   newsquery           ="newsquery";
    public String   newsbrowse          ="newsbrowse";
    public String   newsform            ="newsform";
    public String   ncspublish          ="ncspublish";
    public String   ncsconfig           ="ncsconfig";
    public String   ncshelp             ="ncshelp";
    public String   ncsstatistics       ="ncsstatistics";
    /**
     * Redirect target used when page building fails.
     */
    public String   errorurl            ="NcsException";
    /**
     * Redirect target used when the server identification check in init did not pass.
     */
    public String   unauthorizedurl     ="UnAuthorized";
    public String   basedir             ="C:\\NCS\\news";
    /**
     * Passed with language to NcsMainXHtml to locate page templates.
     */
    public String   homedir             ="C:\\tomcat\\webapps\\NCS\\";
    public String   language            ="EN";
    public int      filenumber          =3; //The number of all "File Input Text"
    public String   bgcolor             ="#66CCFF";
    public String   forecolor           ="#000000";
}
