package esign;

/**
 * a filter for figures
 */
public interface ItemMatcher
{
  /**
   * check the given item against this filter
   * 
   * @param item
   *          the subject to check
   * @return the result of the check
   */
  public boolean matches(Figure item);


  /**
   * check the given item against this filter
   * 
   * @param item
   *          the subject to check
   * @return the result of the check
   */
  public boolean excludes(Figure item);
}
