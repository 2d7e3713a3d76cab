/*
 * Final WrappedObject subclass that declares no fields or methods of its own.
 */
package esign;

public final class SimpleNode extends WrappedObject
{

}
