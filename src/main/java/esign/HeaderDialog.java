package esign;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * BaseDialog2 under the name some dialogs use.
 */
public class HeaderDialog extends BaseDialog2
{
    public HeaderDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
    }

    public HeaderDialog(Dialog owner, boolean modal)
    {
        super(owner, modal);
    }
}
