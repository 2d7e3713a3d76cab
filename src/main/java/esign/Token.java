package esign;

/**
 * Describes a token of the input token stream.
 */

public final class Token {

  /**
   * An integer that describes the kind of this token.
   */
  public int kind;

  /**
   * beginLine and beginColumn describe the position of the first character
   * of this token.
   */
  public int beginLine, beginColumn;

  /**
   * The string image of the token.
   */
  public String image;

  /**
   * A reference to the next token from the input stream.
   */
  public Token next;

  /**
   * Returns the image.
   */
  @Override
  public final String toString()
  {
    return image;
  }

  /**
   * Returns a new Token object; the kind is not used.
   */
  public static final Token newToken(int ofKind)
  {
    return new Token();
  }
}
