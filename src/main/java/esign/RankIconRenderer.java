package esign;

import com.belretra.util.IMarker;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an 'info', 'warning' or 'error' icon
 * depending on the severity of the value.
 * The description is taken from the "message" attribute.
 */
public final class RankIconRenderer extends DefaultTableCellRenderer {

  public static final ImageIcon errorIcon
      = new ImageIcon("media/error_tsk.gif");

  public static final ImageIcon warningIcon
      = new ImageIcon("media/warn_tsk.gif");

  public static final ImageIcon infoIcon
      = new ImageIcon("media/info_tsk.gif");

  /**
   * If enabled, sets the tool tip for this cell.
   */
  public boolean showTooltip = false;


  @Override
  public final void setValue(Object value) {
    IMarker marker = (IMarker)value;
    if(marker == null) {
      setIcon(null);
      setText(null);
      return;
    }
    Integer severity = (Integer)marker.getAttribute("severity");
    if(severity != null) {
      switch(severity.intValue()) {
        case 1: setIcon(warningIcon); break;
        case 2 : setIcon(errorIcon);  break;
        case 0 : setIcon(infoIcon);  break;
        default : {
          setIcon(null);
          break;
        }
      }
    }
    else {
      setIcon(null);
    }
    String text = marker.getAttribute("message", "");
    setText(text);

    if(showTooltip) {
      setToolTipText(text);
    }
  }
}
