/**
 * Holds one USERS row as plain fields with get_/set_ accessors; UserAccessBean fills it column by
 * column and UserLoginServlet keeps it in the session under LOGINUSER. The default user_id of -1
 * marks a bean with no row behind it, and both the lookups and the login pages rely on that. The
 * setters for employee number, first name, last name and e-mail replace null with an empty string,
 * while the username, password, privilege and department setters store null as given.
 */
public class UserBean extends BaseData{
  
  /**
   * -1 serves as the not-found and logged-out marker; ids from get_nextid start at 1, and doPost
   * accepts only ids of 0 or more.
   */
  private long     user_id       = -1;
  /**
   * All string fields start as empty strings, so a fresh bean returns no null until a null-keeping
   * setter stores one.
   */
  private String   employee_number  = "";
  private String   username  = "";
  private String   password  = "";
  private String   firstname = "";
  private String   lastname  = "";
  private String   e_mail    = "";
  /**
   * A NULL DEPARTMENT_ID is also read as 0, so the default and a missing department look the same.
   */
  private long    department_id = 0L;
  private String   Privilege = "";
  /**
   * UserAccessBean neither reads nor writes this field; it changes only through set_department.
   */
  private String   Department = "";
  
  //*****************************************************
  //			ユーザのID（user_id）をセット
  //*****************************************************
  public void set_user_id(long user_id){
    this.user_id = user_id; 
  }
  
  //*****************************************************
  //			ユーザのID（user_id）を取得
  //*****************************************************
  public long get_user_id(){
    return user_id; 
  }
  
  //*****************************************************
  //			社員番号（employee_number）をセット
  //*****************************************************
  public void set_employee_number(String employee_number){
    this.employee_number = (employee_number == null) ? "" : employee_number;  // SQL NULL shows as empty
  }
  
  //*****************************************************
  //			社員番号（employee_number）を取得
  //*****************************************************
  public String get_employee_number(){
    return employee_number; 
  }
  
  //*****************************************************
  //			ユーザ名（username）をセット
  //*****************************************************
  public void set_username(String username){
    // Stores null as given; insert_user and update_user write both null and empty as SQL NULL.
    this.username = username; 
  }
  
  //*****************************************************
  //			ユーザ名（username）を取得
  //*****************************************************
  public String get_username(){
    return username; 
  }
  
  //*****************************************************
  //			パスワード（password）をセット
  //*****************************************************
  public void set_password(String password){
    // Holds the stored PASSWORD text, which doPost compares with the submitted value using
    // compareTo, an exact and case-sensitive match.
    this.password = password; 
  }
  
  //*****************************************************
  //			パスワード（password）を取得
  //*****************************************************
  public String get_password(){
    return password; 
  }
  
  //*****************************************************
  //			姓（firstname）をセット
  //*****************************************************
  public void set_firstname(String firstname){
    this.firstname = (firstname == null) ? "" : firstname;  // SQL NULL shows as empty
  }
  
  //*****************************************************
  //			姓（firstname）を取得
  //*****************************************************
  public String get_firstname(){
    return firstname; 
  }
  
  //*****************************************************
  //			名（lastname）をセット
  //*****************************************************
  public void set_lastname(String lastname){
    this.lastname = (lastname == null) ? "" : lastname;  // SQL NULL shows as empty
  }
  
  //*****************************************************
  //			名（lastname）を取得
  //*****************************************************
  public String get_lastname(){
    return lastname; 
  }
  
  //*****************************************************
  //			E-MAIL（e_mail）をセット
  //*****************************************************
  public void set_email(String email){
    this.e_mail = (email == null) ? "" : email;  // SQL NULL shows as empty
  }
  
  //*****************************************************
  //			E-MAIL（e_mail）を取得
  //*****************************************************
  public String get_email(){
    return e_mail; 
  }
  
  //*****************************************************
  //			組織ID（department_id）をセット
  //*****************************************************
  public void set_department_id(long department_id){
    this.department_id = department_id; 
  }
  
  //*****************************************************
  //			組織ID（department_id）を取得
  //*****************************************************
  public long get_department_id(){
    return department_id; 
  }
  
  //*****************************************************
  //			組織（Department）をセット
  //*****************************************************
  public void set_department(String Department){
    this.Department = Department; 
  }
  
  //*****************************************************
  //			組織（Department）を取得
  //*****************************************************
  public String get_department(){
    return Department; 
  }
  
  //*****************************************************
  //			権利（Privilege）をセット
  //*****************************************************
  public void set_privilege(String Privilege){
    // Stores null as given, unlike the empty-string default.
    this.Privilege = Privilege; 
  }
  
  //*****************************************************
  //			権利（Privilege）を取得
  //*****************************************************
  public String get_privilege(){
    return Privilege; 
  }
  
}
