package esign;

public interface Holder
    extends EditPart
{

    public abstract HeldValue getValue();

    public abstract void setValue(HeldValue value);
}
