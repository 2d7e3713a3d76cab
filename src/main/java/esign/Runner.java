package esign;

public abstract class Runner
{
  public final int runWithStats (CommandEvent evt, int foo, Frame2[] bar,
      Totals totals)
  {
    Frame2 f2 = new Frame2 ();
    int ret = runLoop (evt, foo, bar, f2);
    totals.primaryTotal += f2.primaryTotal;
    totals.secondaryTotal += f2.secondaryTotal;
    totals.recompute ();
    return ret;
  }

  /**
   * Calls step() at most once per frame until it returns 0.
   *
   * @return the last status value.
   */
  public final int runLoop (CommandEvent evt, int foo, Frame2[] bar, Frame2 x)
  {
    for (int i = 0; i < bar.length; i++)
    {
      if (foo == 0)
      {
        break;
      }
      foo = step ();
    }
    return foo;
  }

  public abstract int step ();
}
