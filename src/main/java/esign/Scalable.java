package esign;

/**
 * Something whose size can be scaled.
 */
public interface Scalable
{
	void scale(double factor);

	void setSize(int width, int height);
}
