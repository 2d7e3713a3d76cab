package esign;

import java.math.BigDecimal;
import java.util.Stack;

/**
* Implementierung der Subtraktion.
*/
public final class SubtractOperator extends PostfixCommand
{

    /**
     * Konstruktor.
     */
    public SubtractOperator()
    {
        numberOfParameters = 2;
    }

    /**
     * Subtrahiert das oberste Element vom zweiten Element der Eingabe.
     *
     * @param inStack Der Stack für die Eingabe
     * @throws EvaluationException falls die Prüfung des Stacks fehlschlägt oder die Typen inkompatibel sind.
     */
    @Override
    public final void run(Stack inStack) throws EvaluationException
    {
        checkStack(inStack);
        // The top of the stack is the subtrahend. With 7 below 2, the result is 7 - 2 = 5.
        Object o = inStack.pop();
        inStack.push(subtract(inStack.pop(), o));
    }

    /**
     * Subtrahiert zwei Objekte.
     *
     * @param o  Das erste Subtraktionsobjekt
     * @param o1 Das zweite Subtraktionsobjekt
     * @return das Ergebnis
     * @throws EvaluationException Falls die Typen inkompatibel sind
     */
    public final Object subtract(Object o, Object o1) throws EvaluationException
    {
        if (o instanceof BigDecimal)
        {
            if (o1 instanceof BigDecimal)
            {
                return subtract((BigDecimal) o, (BigDecimal) o1);
            }
            if (o1 instanceof Number)
            {
                // Another Number becomes a BigDecimal through doubleValue, so a long beyond 2^53
                // loses digits first.
                return subtract((BigDecimal) o, new BigDecimal(((Number) o1).doubleValue()));
            }
        }
        else if (o1 instanceof BigDecimal && o instanceof Number)
        {
            if (o instanceof Number)
            {
                return subtract(new BigDecimal(((Number) o).doubleValue()), (BigDecimal) o1);
            }
        }
        else if (o instanceof Matrix)
        {
            if (o1 instanceof Matrix)
            {
                return subtract((Matrix) o, (Matrix) o1);
            }
            if (o1 instanceof Number)
            {
                return subtract((Matrix) o, (Number) o1);
            }
        }
        else if (o instanceof Number)
        {
            if (o1 instanceof Matrix)
            {
                return subtractFromNumber((Number) o, (Matrix) o1);
            }
            if (o1 instanceof Number)
            {
                return subtract((Number) o, (Number) o1);
            }
        }
        // Any other combination is rejected, including null and BigDecimal minus Matrix. A Matrix
        // minus a BigDecimal takes the Number branch.
        throw new EvaluationException("Invalid parameter type");
    }

    /**
     * Subtrahiert zwei BigDecimal Zahlen.
     *
     * @param bignum1 Das erste Subtraktionsobjekt.
     * @param bignum2 Das zweite Subtraktionsobjekt.
     * @return Die Differenz.
     */
    private static BigDecimal subtract(BigDecimal bignum1, BigDecimal bignum2)
    {
        return bignum1.subtract(bignum2);
    }

    /**
     * Subtrahiert zwei Zahlen und liefert eine neue Instanz als Subtraktionsergebnis.
     * @param num Das erste Subtraktionsobjekt
     * @param num1 Das zweite Subtraktionsobjekt
     * @return Eine neue Subtraktionsinstanz
     */
    private static Double subtract(Number num, Number num1)
    {
        // Every pair of plain Numbers gives a Double, so Integer 5 minus Integer 2 yields 3.0.
        return new Double(num.doubleValue() - num1.doubleValue());
    }

    /**
     * Subtrahiert zwei Matrizen und liefert eine neue Instanz zurück.
     * @param m Das erste Subtraktionsobjekt.
     * @param m1 Das zweite Subtraktionsobjekt
     * @return Eine neue Subtraktionsinstanz .
     */
    private static Matrix subtract(Matrix m, Matrix m1)
    {
        // The two parts are subtracted separately.
        return new Matrix(m.real - m1.real, m.imaginary - m1.imaginary);
    }

    /**
     * Subtrahiert eine Zahl vom ersten Anteil einer Matrix.
     * @param m Das erste Subtraktionsobjekt.
     * @param num Das zweite Subtraktionsobjekt.
     * @return Eine neue Subtraktionsinstanz.
     */
    private static Matrix subtract(Matrix m, Number num)
    {
        // Only the real part changes: (2+3i) - 5 = -3 + 3i.
        return new Matrix(m.real - num.doubleValue(), m.imaginary);
    }

    /**
     * Subtrahiert eine Matrix von einer Zahl.
     * @param num1 Ein Subtraktionsobjekt.
     * @param m1 Ein zweites Subtraktionsobjekt
     * @return Eine neue Subtraktionsinstanz.
     */
    private static Matrix subtractFromNumber(Number num1, Matrix m1)
    {
        // The imaginary part is negated: 5 - (2+3i) = 3 - 3i.
        return new Matrix(num1.doubleValue() - m1.real, -m1.imaginary);
    }
}
