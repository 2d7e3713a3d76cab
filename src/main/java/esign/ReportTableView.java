package esign;

/**
 * MessageTable under the name the server dialog uses.
 */
public final class ReportTableView extends MessageTable
{
    public ReportTableView(ReportModel model)
    {
        super(model);
    }
}
