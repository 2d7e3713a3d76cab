package esign;

/**
 * The part of a scene; its children are the parts of the scene's shapes.
 */
public class AbstractViewWrapper extends Component2 {

	public AbstractViewWrapper(GroupElement view) {
		setModel(view);
	}
}
