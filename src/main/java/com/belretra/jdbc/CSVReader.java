package com.belretra.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a table from a text file with separated values. The first line holds
 * the column names. Values may be enclosed in quote characters, which allows
 * separators and line breaks inside; a doubled quote stands for one quote.
 */
public class CSVReader
{

  /**
   * The names of the columns, from the first line
   */
  public String[] columnNames;

  private BufferedReader reader;

  private char separator;

  private char quote;

  private boolean ignoreEmptyLines;

  private boolean trim;

  private String[] values;

  /**
   * Opens the file and reads the column names.
   *
   * @param fileName the file to read
   * @param separator the character between values
   * @param quote the character enclosing values
   * @param ignoreEmptyLines whether empty lines are skipped instead of read as rows
   * @param trim whether white space around values is removed
   */
  public CSVReader(String fileName, char separator, char quote, boolean ignoreEmptyLines, boolean trim)
    throws IOException
  {
    reader = new BufferedReader(new FileReader(fileName));
    this.separator = separator;
    this.quote = quote;
    this.ignoreEmptyLines = ignoreEmptyLines;
    this.trim = trim;
    columnNames = next() ? values : new String[0];
  }

  /**
   * Reads the next row.
   *
   * @return <code>false</code> at the end of the file
   */
  public final boolean next() throws IOException
  {
    String line;
    do {
      if ((line = reader.readLine()) == null) {
        values = null;
        return false;
      }
    } while (ignoreEmptyLines && line.trim().length() == 0);

    ArrayList row = new ArrayList();
    StringBuffer value = new StringBuffer();
    boolean quoted = false;
    for (int i = 0; ; i++) {
      if (i == line.length()) {
        if (!quoted || (line = reader.readLine()) == null) {
          break;
        }
        value.append('\n');
        i = -1;
        continue;
      }
      char c = line.charAt(i);
      if (c == quote && quoted && i + 1 < line.length() && line.charAt(i + 1) == quote) {
        value.append(c);
        i++;
      } else if (c == quote) {
        quoted = !quoted;
      } else if (c == separator && !quoted) {
        row.add(trim ? value.toString().trim() : value.toString());
        value.setLength(0);
      } else {
        value.append(c);
      }
    }
    row.add(trim ? value.toString().trim() : value.toString());
    values = (String[])row.toArray(new String[row.size()]);
    return true;
  }

  /**
   * Returns a value of the current row; an empty string for a column the row lacks.
   */
  public final String getValue(int column)
  {
    return column < values.length ? values[column] : "";
  }

  public final void close()
  {
    try {
      reader.close();
    } catch (IOException e) {
    }
  }
}
