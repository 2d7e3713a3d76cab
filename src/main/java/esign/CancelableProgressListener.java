/*
 * A progress monitor that only tracks a cancel flag: setCancelled stores it and isCanceled reports
 * it, while progress, status, step and title callbacks do nothing.
 */
package esign;

public final class CancelableProgressListener implements ProgressMonitor
{
	private boolean cancel=false;

	@Override
	public final void done()
	{
		return;
	}

	@Override
	public final boolean isCanceled()
	{
		return cancel;
	}
	
	@Override
	public final void onProgress(double currentPos)
	{
	}

	@Override
	public final void setCancelled(boolean state)
	{
		cancel=state;
	}

	@Override
	public final void onStatus(String msg,int percent)
	{
	}

	@Override
	public final void onSteps(int steps)
	{
	}
	
	@Override
	public final void onTitle(String title)
	{
	}	
}
