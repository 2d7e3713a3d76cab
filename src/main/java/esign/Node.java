package esign;

/**
 * The root of a tree of edit parts: holds the part that shows the contents and the canvas that shows them.
 */
public interface Node
{
	EditPart getPeer();

	void setPeer(EditPart peer);

	Canvas2 getHost();

	void setHost(Canvas2 host);
}
