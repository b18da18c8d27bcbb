/**
 * Stand-in for the product's server licence check, which is not available outside the product.
 * It always refuses, so every servlet that asks it stays unauthorized.
 */
public class onlineCheck {

 public boolean chk(String aJarFilePath) {
  return false;
 }
}
