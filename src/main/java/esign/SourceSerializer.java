package esign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Reads and writes the object that a {@link SharedFile} keeps in step with its file.
 */
public interface SourceSerializer
{
 void read( BufferedReader reader, Object source ) throws IOException;

 void write( PrintStream out, Object source ) throws IOException;
}
