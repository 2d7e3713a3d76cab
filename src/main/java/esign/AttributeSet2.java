/*
 * Holds a key, a name and a visibility flag; copyTo overwrites those three fields in another
 * instance.
 */
package esign;

public class AttributeSet2 {

  public String key     = null ;
  public String name    = null ;
  public boolean visible = false ;

  public final void copyTo(AttributeSet2 dest) {
    dest.key      = key ;
    dest.name     = name ;
    dest.visible  = visible ;
  }
}
