/*
 * Edit policy that handles "resize" requests for its host and passes every other request type to
 * AlignMoveTool. It builds the selection handles, shows and removes the move figure as feedback,
 * and turns a resize into a "resize children" node that the host's parent uses to build the
 * command. Which handles appear depends on resizeFlags: 0 gives move handles only, -1 gives full
 * resize handles, and any other value mixes the two kinds handle by handle.
 */
package esign;

import java.util.ArrayList;
import java.util.List;

public final class ChildResizePolicy extends AlignMoveTool {

	/**
	 * Bit set that chooses the handles; -1 is its starting value and no code in this class assigns
	 * it.
	 */
	private int resizeFlags = -1;

	@Override
	public final List buildLayers() {

        List handles = new ArrayList();

        if( resizeFlags == 0)
			MoveHandleKit.addHandles( (EditableNode)host, handles);

		else if( resizeFlags == -1)
			ResizeHandleKit.addHandles( (EditableNode)host, handles);
		
		else {
			// Each single-bit value (16, 4, 8, 1) needs its own bit, while the combined values 20,
			// 12, 9 and 17 need both of their bits. For flags 16|4, this gives resize handles at
			// 16, 20 and 4, but 12 gets a move handle because 20 & 12 is only 4.
			ResizeHandleKit.addBaseHandles( (EditableNode)host, handles);

			// one handle per direction bit and corner: a resize handle where the
			// direction is allowed, a move handle otherwise
			if( (resizeFlags & 16) != 0) {
                ResizeHandleKit.addHandle((EditableNode) host, handles, 16);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 16);

            if ((resizeFlags & 20) == 20) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 20);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 20);

			if( (resizeFlags & 4) != 0) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 4);
			
			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 4);

            if ((resizeFlags & 12) == 12) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 12);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 12);

			if( (resizeFlags & 8) != 0) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 8);
			
			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 8);

            if ((resizeFlags & 9) == 9) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 9);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 9);

			if( (resizeFlags & 1) != 0) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 1);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 1);

            if ((resizeFlags & 17) == 17) {
				ResizeHandleKit.addHandle( (EditableNode)host, handles, 17);

			} else
                MoveHandleKit.addHandle((EditableNode) host, handles, 17);

		}

        return handles;
    }

	@Override
	public final void eraseFeedback(CommandEvent request) {
		if( "resize".equals( request.type)) {

			// remove Figure Layer...
			removeMoveFigure();
		
			// events of other types will be routed...
		} else
			super.eraseFeedback( request);
	}

	@Override
	public final Command2 getCommand(CommandEvent request) {

		if( "resize".equals( request.type))
			return createResizeCommand( (TransformableNode)request);

		return super.getCommand( request);
	}

	/**
	 * Copies the geometry of the incoming request into a new "resize children" node whose item is
	 * the host, so the parent builds the command for this child. The request must be a
	 * TransformableNode, or the cast in getCommand fails.
	 */
	private Command2 createResizeCommand(TransformableNode t) {

		TransformableNode transformable = new TransformableNode( "resize children");
        transformable.setItem(host);
        transformable.offset = t.offset;
        transformable.scale = t.scale;
        transformable.worldTransform = t.worldTransform;
		transformable.effect = t.getEffect();
        transformable.cachedIndex = t.cachedIndex;
		final Command2 command = host.getParent().createChild(transformable);
		return command;
	}

	@Override
	public final void showFeedback(CommandEvent request) {
		if( "resize".equals( request.type))
			applyMove( (TransformableNode)request);

		else super.showFeedback( request);
    }

	@Override
	public final boolean canHandle( CommandEvent request) {

		if( "resize".equals( request.type))
			return true;

		return super.canHandle( request);
    }
}
