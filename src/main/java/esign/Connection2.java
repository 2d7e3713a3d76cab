/*
 * A figure with start and end providers, plus handler and element setters.
 */
package esign;

public interface Connection2 extends Figure {
    void setHandler(final Handler2 p0);

    Provider getStartPoint();

    Provider getEndPoint();

    Element2 getElement();

    void setElement(final Element2 p0);
}
