package esign;

// Referenced classes of package esign:
//            Selection, PyVisitor

public interface Canvas {

	public abstract void addListener(PyVisitor pyvisitor);

	public abstract Selection getSelection();

	public abstract void removeListener(PyVisitor pyvisitor);

	public abstract void setSelection(Selection selection);
}
