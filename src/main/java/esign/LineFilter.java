/*
 * Copies a text file line by line to another file, passing each line through a hook chosen by its
 * first word. filterFile opens both files and hands them to filterLines, which splits each line
 * with the inherited splitWords. Lines starting with "Surface" or "Display" go to their own hooks,
 * and other lines go to filterOther. Lines with no words, or whose first word starts with '#', are
 * copied unchanged.
 */
package esign;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public class LineFilter extends LineTokenizer
{
    public final void filterFile( File infile, File outfile) throws FileNotFoundException, IOException
    {
        BufferedReader brfile = null;
        PrintStream outstream = null;
        try
        {
            brfile = new BufferedReader( new FileReader( infile));
            outstream = new PrintStream( new BufferedOutputStream( new FileOutputStream(outfile)));
            filterLines(brfile, outstream);
        }
        finally
        {
            if( brfile != null)
            {
                // A failure closing the input is ignored, so the output below is still closed.
                try{ brfile.close(); }catch( IOException e) {}
            }
            if( outstream != null)
            {
                // Closing the PrintStream flushes its buffer; without it, written lines could be
                // lost.
                outstream.close();
            }
        }
    }

    public final void filterLines( BufferedReader brfile, PrintStream outstream) throws IOException
    {
        String  line = null;
        String  newline = null;
        while(( line=brfile.readLine()) != null)
        {
            ArrayList words = null;
            if((words=splitWords(line)).isEmpty() || ((String)words.get(0)).charAt(0)=='#')
            {
               newline = line;
            }
            else 
            {
                // newline briefly holds the first word to pick the hook, then takes the hook's
                // result.
                if((newline=(String)words.get(0)).equals( "Surface"))
                {
                    newline = filterSurface(line);
                }
                else if( newline.equals( "Display"))
                {
                    newline = filterDisplay(line);
                }
                else
                {
                    newline = filterOther(line);
                }
            }
           
            // A hook returning null drops that line from the output.
            if (newline != null)
            {
               outstream.println(newline);
            }
        }
    }
    
    /**
     * Each hook returns its line unchanged. filterDisplay alone is an instance method, so only it
     * can be overridden.
     */
    public static String filterSurface(String line)
    {
        return(line);
    }
    
    public String filterDisplay(String line)
    {
        return(line);
    }
    
    public static String filterOther(String line)
    {
        return(line);
    }
}
