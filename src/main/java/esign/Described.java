package esign;

public interface Described {

	public java.lang.String getDescription ();
}
