package esign;

/**
 * visitor interface to process each known type of figure with its own visit() call
 */
public interface ItemVisitor
{
  /**
   * visit a figure info
   * 
   * @param figureInfo
   *          the figure to visit
   * @param area
   *          the argument passed to the visitor
   * @return the visitor's result
   * @throws EvaluationException
   *           thrown, if the evaluation went wrong for any reason
   */
  public abstract Object visit(FigureInfo figureInfo, Object area)
    throws EvaluationException;


  /**
   * visit a figure item
   * 
   * @param figureItem
   *          the figure to visit
   * @param area
   *          the argument passed to the visitor
   * @return the visitor's result
   * @throws EvaluationException
   *           thrown, if the evaluation went wrong for any reason
   */
  public abstract Object visit(FigureItem figureItem, Object area)
    throws EvaluationException;


  /**
   * visit a special brick figure
   * 
   * @param figureSpecialBrick
   *          the figure to visit
   * @param area
   *          the argument passed to the visitor
   * @return the visitor's result
   * @throws EvaluationException
   *           thrown, if the evaluation went wrong for any reason
   */
  public abstract Object visit(FigureSpecialBrick figureSpecialBrick, Object area)
    throws EvaluationException;


  /**
   * visit a brick figure
   * 
   * @param figureBrick
   *          the figure to visit
   * @param area
   *          the argument passed to the visitor
   * @return the visitor's result
   * @throws EvaluationException
   *           thrown, if the evaluation went wrong for any reason
   */
  public abstract Object visit(FigureBrick figureBrick, Object area)
    throws EvaluationException;


  /**
   * visit a special figure
   * 
   * @param figureSpecial
   *          the figure to visit
   * @param argument
   *          the argument passed to the visitor
   * @return the visitor's result
   * @throws EvaluationException
   *           thrown, if the evaluation went wrong for any reason
   */
  public abstract Object visit(FigureSpecial figureSpecial, Object argument)
    throws EvaluationException;
}
