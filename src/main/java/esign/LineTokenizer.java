package esign;

import java.util.ArrayList;

/**
 * Splits the lines of a RenderMan (RIB) file into words.
 */
public class LineTokenizer
{
    /** @return the words of the line: the runs of characters between white space */
    public static ArrayList splitWords( String line)
    {
        ArrayList words = new ArrayList();
        for( String word : line.trim().split( "\\s+"))
        {
            if( word.length() > 0)
                words.add( word);
        }
        return words;
    }
}
