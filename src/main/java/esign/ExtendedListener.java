package esign;

public interface ExtendedListener extends Describable {
}
