/*
 * Builds a Path from its text form by reading one-letter commands through a StreamTokenizer, each
 * followed by the coordinate pairs it needs: M and L take one point, Q two, C three and Z none.
 * Numbers come in as word tokens and are parsed with Double.parseDouble. An unknown command, a
 * missing number or a malformed number raises ParseException with offset 0.
 */
package com.belretra.eroom.geom;

import esign.Vector2d;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;

/**
 * Creates a Path from its text form as written by Path.toString(), e.g. "M0.0 0.0 L5.0 0.0 L5.0 4.0 Z".
 */
public final class PathProducer
{
   public static Path createPath(String text) throws ParseException, IOException
   {
      StreamTokenizer st = new StreamTokenizer(new StringReader(text));
      // resetSyntax turns off the tokenizer's own number parsing, so digits, the range '+' to '.'
      // (which also holds ',' and '-') and both exponent letters join into one word token.
      st.resetSyntax();
      st.wordChars('0', '9');
      st.wordChars('+', '.');
      st.wordChars('E', 'E');
      st.wordChars('e', 'e');
      // Control characters and space separate tokens; any other character, such as 'M', comes back
      // alone as its own character code, which the switch reads as a command.
      st.whitespaceChars(0, ' ');
      Path path = new Path();
      int command;
      while ((command = st.nextToken()) != StreamTokenizer.TT_EOF) {
         switch (command) {
            case 'M':
               path.moveTo(point(st));
               break;
            case 'L':
               path.lineTo(point(st));
               break;
            case 'Q':
               // Arguments are evaluated left to right, so the control point is read before the
               // end point.
               path.quadTo(point(st), point(st));
               break;
            case 'C':
               path.curveTo(point(st), point(st), point(st));
               break;
            case 'Z':
               path.closePath();
               break;
            default:
               throw new ParseException(text, 0);
         }
      }
      return path;
   }

   private static Vector2d point(StreamTokenizer st) throws ParseException, IOException
   {
      return new Vector2d(number(st), number(st));
   }

   private static double number(StreamTokenizer st) throws ParseException, IOException
   {
      // For "M0.0 0.0" the tokens are 'M', then the words "0.0" and "0.0".
      if (st.nextToken() != StreamTokenizer.TT_WORD)
         throw new ParseException("number expected", 0);
      try {
         return Double.parseDouble(st.sval);
      }
      catch (NumberFormatException e) {
         throw new ParseException(st.sval, 0);
      }
   }
}
