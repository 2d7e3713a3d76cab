package com.belretra.assortment;

import com.belretra.util.ApplicationConfig;
import com.belretra.xml.Element;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Localisation and decimal number formatting of the assortment applications.
 */
public class Utilities
{
  /** The decimal symbols of the application locale. */
  public static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();

  /** Returns the localized string of the key; throws a RuntimeException if it is missing. */
  public static String getString(String key)
  {
    return ApplicationConfig.getLocalizedString(key);
  }

  /** Returns the attribute <code>package</code> of the element, else the given package name. */
  public static String getPackageName(Element element, String packageName)
  {
    String name = element != null ? element.getAttribute("package") : null;
    // An empty attribute counts as missing.
    return name != null && name.length() > 0 ? name : packageName;
  }

  /** Returns the first existing of path_&lt;locale&gt;.ext, path_&lt;language&gt;.ext, else path itself. */
  public static String localizePath(String path, String locale)
  {
    if (path == null || locale == null)
      return path;
    int dot = path.lastIndexOf('.');
    // A dot only starts the extension after the last '/'. E.g. "img/floor.png" with locale "de_CH"
    // tries "img/floor_de_CH.png", then "img/floor_de.png".
    String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    String ext = path.substring(base.length());
    // Each round cuts the locale at its last '_' until nothing is left.
    for (String l = locale; l.length() > 0; l = l.lastIndexOf('_') > 0 ? l.substring(0, l.lastIndexOf('_')) : "")
    {
      String candidate = base + '_' + l + ext;
      if (new File(candidate).exists())
        return candidate;
    }
    return path;
  }

  public static String getPercentSymbol()
  {
    return String.valueOf(decimalSymbols.getPercent());
  }

  /** The suffix of a relative (percent) price. */
  public static String getPriceSuffix()
  {
    return getPercentSymbol();
  }

  /**
   * Parses a number written with the decimal separator of the locale (or '.'),
   * ignoring grouping separators and blanks.
   * @throws NumberFormatException if the text is no number.
   */
  public static BigDecimal parseDecimal(String text)
  {
    StringBuffer sb = new StringBuffer();
    char decimal = decimalSymbols.getDecimalSeparator();
    char grouping = decimalSymbols.getGroupingSeparator();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // A '.' is taken as the decimal point only when the locale separator is absent and the '.'
      // occurs once. With ',' decimal and '.' grouping, "1.234" gives 1.234 and "1.234.567" gives
      // 1234567.
      if (c == decimal || (c == '.' && text.indexOf(decimal) < 0 && text.indexOf('.') == text.lastIndexOf('.')))
        sb.append('.');
      else if (c != grouping && !Character.isWhitespace(c))
        sb.append(c);
    }
    // Text of only blanks or separators leaves an empty string, which also throws
    // NumberFormatException.
    return new BigDecimal(sb.toString());
  }

  /**
   * Formats a number with the decimal separator of the locale.
   * @param trim whether trailing zeros of the fraction are left out; else the scale of value is kept.
   */
  public static String formatDecimalValue(BigDecimal value, boolean trim)
  {
    DecimalFormat format = new DecimalFormat("0", decimalSymbols);
    format.setGroupingUsed(false);
    // The pattern "0" allows no fraction digits; this lifts the limit so the fraction is not
    // rounded away.
    format.setMaximumFractionDigits(340);
    if (!trim)
      format.setMinimumFractionDigits(Math.max(0, value.scale()));
    return format.format(value);
  }

  /**
   * Formats a catalog price ('.' as decimal separator, optional percent suffix)
   * for the table: two decimals, or a trimmed percentage.
   */
  public static String formatPrice(String price, boolean trim)
  {
    String suffix = getPriceSuffix();
    // A percentage is always trimmed, whatever trim says: "12.50%" gives "12.5%". The number part
    // must use '.'.
    if (price.endsWith(suffix))
      return formatDecimalValue(new BigDecimal(price.substring(0, price.length() - suffix.length()).trim()), true) + suffix;
    BigDecimal value = new BigDecimal(price.trim());
    // Without trim, the price is rounded half up to two decimals: "3.456" gives "3.46", "3" gives
    // "3,00" (',' locale).
    return formatDecimalValue(trim ? value : value.setScale(2, BigDecimal.ROUND_HALF_UP), trim);
  }
}
