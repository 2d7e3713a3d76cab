package esign;

/**
 * Collects the problems found while checking data.
 */
public interface Report
{
   public void addException(Throwable e);
   public void addMessage(String message);
}
