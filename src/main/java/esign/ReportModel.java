package esign;

/**
 * Collects the problems of a check or transfer as rows of a MessageTable.
 */
public final class ReportModel extends ProblemMarkerLogger implements Report
{
    public void addException(Throwable e)
    {
        reportError(e);
    }

    public void addMessage(String message)
    {
        showWarning(message);
    }
}
