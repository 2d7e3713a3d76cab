/*
 * Multiplies a variable number of operands for a postfix evaluator: run pops the operands and
 * folds them right to left through multiply, then pushes one product. multiply chooses the
 * operation from the runtime types. Mixed BigDecimal and Number give a BigDecimal, plain Numbers
 * give a Double, Matrix operands are multiplied or scaled, and a Vector scales element by element
 * or turns into a Vector of scaled matrices. Any other pairing raises EvaluationException.
 */
package esign;

import java.math.BigDecimal;
import java.util.Stack;
import java.util.Vector;

public final class MultiplyOperator
     extends    PostfixCommand {

  {
    numberOfParameters = -1 ;
  }

  public final void run(Stack operands) throws EvaluationException {

    checkStack(operands) ;

    // The top of the stack becomes the right-hand multiplier. Each deeper operand is multiplied on
    // the left, so for pushes 2,3,4 with currentIndex 3 the steps are 3*4=12 and then 2*12=24.
    Object result = operands.pop() ;

    for (int i=1 ; i<currentIndex ; i++) {
      Object multiplicand = operands.pop() ;
      result = multiply(multiplicand, result) ;
    }

    operands.push(result) ;
  }

  public final Object multiply(Object multiplicand, Object multiplier) throws EvaluationException {

    // BigDecimal times any Number keeps BigDecimal precision; the other operand is converted only
    // when it is not already a BigDecimal.
    if (              multiplicand instanceof BigDecimal && multiplier instanceof Number) {
      if (            multiplier instanceof BigDecimal) {
        return multiplyDecimals(
                (BigDecimal)multiplicand,
                (BigDecimal)multiplier) ;
      }
      else if (       multiplier instanceof Number) {
        // The conversion goes through double, so an Integer 3 becomes BigDecimal 3, but a Float
        // carries its binary rounding into the product.
        return multiplyDecimals(
                (BigDecimal)multiplicand,
                new BigDecimal(((Number)multiplier).doubleValue())) ;
      }
    }
    else if (         multiplier instanceof BigDecimal && multiplicand instanceof Number) {
      if (            multiplicand instanceof Number) {
        return multiplyDecimals(
                new BigDecimal(((Number)multiplicand).doubleValue()),
                (BigDecimal)multiplier) ;
      }
    }
    else if (         multiplicand instanceof Matrix) {
      if (            multiplier instanceof Matrix) {
        return multiplyMatrices(
                (Matrix)multiplicand,
                (Matrix)multiplier) ;
      }
      else if (       multiplier instanceof Number) {
        return scaleMatrix(
                (Matrix)multiplicand,
                (Number)multiplier) ;
      }
      else if (       multiplier instanceof Vector) {
        return scaleMatrixByVector(
                (Vector)multiplier,
                (Matrix)multiplicand) ;
      }
    }
    else if (         multiplicand instanceof Number) {
      if (            multiplier instanceof Matrix) {
        return scaleMatrix(
                (Matrix)multiplier,
                (Number)multiplicand) ;
      }
      else if (       multiplier instanceof Number) {
        return multiplyNumbers(
                (Number)multiplicand,
                (Number)multiplier) ;
      }
      else if (       multiplier instanceof Vector) {
        return scaleVector(
                (Vector)multiplier,
                (Number)multiplicand) ;
      }

    }
    else if (         multiplicand instanceof Vector) {
      if (            multiplier instanceof Matrix) {
        return scaleMatrixByVector(
            (Vector)multiplicand,
            (Matrix)multiplier) ;
      }
      else if (         multiplier instanceof Number) {
        return scaleVector(
                        (Vector)multiplicand,
                        (Number)multiplier) ;
      }
    }

    // Reached for every unhandled pairing, such as Vector times Vector, Matrix times a non-numeric
    // object, or any null operand.
    throw new EvaluationException("Invalid parameter type") ;
  }

  private static BigDecimal multiplyDecimals(BigDecimal multiplicand, BigDecimal multiplier) {
    return multiplicand.multiply(multiplier) ;
  }

  private static Double multiplyNumbers(Number multiplicand, Number multiplier) {
    return new Double(multiplicand.doubleValue() * multiplier.doubleValue()) ;
  }

  private static Matrix multiplyMatrices(Matrix multiplicand, Matrix multiplier) {
    return multiplicand.multiply(multiplier) ;
  }

  private static Matrix scaleMatrix(Matrix matrix, Number scalar) {
    return matrix.scale(scalar.doubleValue()) ;
  }

  /**
   * Every element must be a Number, or the cast throws ClassCastException. Each product is a
   * Double, even for BigDecimal elements, and an empty vector gives an empty result.
   */
  private Vector scaleVector(Vector vector, Number scale) {
    Vector result = new Vector() ;
    for (int i=0 ; i<vector.size() ; i++) {
      Number number = (Number)vector.elementAt(i) ;
      result.addElement(multiplyNumbers(
                              number,
                              scale)) ;
    }
    return result ;
  }

  /**
   * Result element i is scale multiplied by the double value of vector element i.
   */
  private Vector scaleMatrixByVector(Vector vector, Matrix scale) {
    Vector result = new Vector() ;
    for (int i=0 ; i<vector.size() ; i++) {
      Number number = (Number)vector.elementAt(i) ;
      result.addElement(scaleMatrix(
                              scale,
                              number)) ;
    }
    return result ;
  }
}
