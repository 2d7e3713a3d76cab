package esign;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Decorator that provides progress-estimation for longer-running progress-monitors.
 */
public final class ProgressEstimator extends ProgressMonitorWrapper
{
 public MessageFormat secondsFormat;
 public MessageFormat minutesFormat;
 public RateTracker rateTracker;
 public long lastUpdate;
 public int total, processed = 0;
 public String lastMessage = "";

 /**
  * Constructs a new <code>ProgressEstimator</code> for the given <code>ProgressMonitor</code> with
  * standard-format.
  * @param pm <code>ProgressMonitor</code> for which an estimation-message is shown.
  * @param s Format for seconds.
  * @param m Format for minutes.
  */
 public ProgressEstimator( ProgressMonitor pm, MessageFormat s, MessageFormat m )
 {
  super( pm );
  secondsFormat = s;
  minutesFormat = m;
  rateTracker   = new RateTracker();
 }

 @Override
 public final void start( String s, int total )
 {
  if( total != -1 )
  {
   lastUpdate = System.currentTimeMillis();
  }
  this.total = total;
  super.start( s, total );
 }

 @Override
 public final void advance( double amount )
 {
  if( total != -1 )
  {
    long now = System.currentTimeMillis();
    long elapsed = now - lastUpdate;
    processed += amount;
    if( (processed > 0) && (elapsed > 1000) )
    {
     lastUpdate = now;
     rateTracker.record( processed, now );
     double rate;
     if( (rate = rateTracker.getRate()) > 0.0 )
     {
      long t = (long)((total - processed) / rate);
      String s;
      if( t > 60 * 1000 )
      {  //Remaining time more than 1 minutes
       if( (t /= 60 * 1000) < 2 ) t = 2;  //at least 2 minutes
       s = minutesFormat.format( new Object[] { Long.toString( t ) } );
      }
      else
      {
       if( t > 10 * 1000 )
       {
        t = (t / 10000) * 10;
       }
       else if( (t /= 1000) < 2 )
       {
        t = 2;  //at least 2 seconds
       }
       s = secondsFormat.format( new Object[] { Long.toString( t ) } );
      }
      if( !s.equals( lastMessage ) )
      {
       super.delegate.setMessage( s );
       lastMessage = s;
      }
     }
    }
  }
  super.advance( amount );
 }

 /**
  * Utility class to tracks the rate of progress for
  * <code>ProgressMonitor</code>s.
  */
 public static class RateTracker
 {
  public LinkedList samples = new LinkedList()
  {
   public int maxSize = 10;

   @Override
   public void addFirst( Object o )
   {
    if( size() >= maxSize )
    {
     removeLast();
    }
    super.addFirst( o );
   }
  };

  private int   sampleCount = 0;
  private float average     = 0.0f;
  private float cachedRate  = 0.0f;

  public long lastTime;
  public int lastValue;
  public float rate;

  /**
   * Records the current progress (add a sample to the model).
   */
  public synchronized void record( int current, long time )
  {
   if( (lastValue != 0) && (time != lastTime) )
   {
    rate = (float)(current - lastValue) / (time - lastTime);
    rate = Math.max( rate, 0.0f );
   }
   else
   {
    rate = 0.0f;
   }
   lastTime  = time;
   lastValue = current;
   average   = ((average * sampleCount) + rate) / ++sampleCount;
   samples.addFirst( new Float( rate ) );
   cachedRate = 0.0f;
  }

  /**
   * Calculate the progress (units/millisecond).
   * @return Number of units of progress that are occuring per millisecond, or 0 if there are insufficient
   * samples to estimate the progress rate.
   */
  public synchronized float getRate()
  {
   if( cachedRate != 0.0f )
   {
    return cachedRate;
   }
   int n = samples.size();
   if( n < 3 )
   {
    return 0.0f;
   }
   float total = 0.0f;
   Iterator iter = samples.iterator();
   while( iter.hasNext() )
   {
    total += ((Float)iter.next()).floatValue();
   }
   cachedRate = total / n;
   return cachedRate;
  }
 }
}
