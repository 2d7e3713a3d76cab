package esign;

public interface TouchSensing extends Describable {
	boolean getEnabled();
}
