/*
 * Supplies the editing behaviour for a host node: canHandle decides which request types are
 * accepted, getCommand turns move and align requests into commands built by the host's parent, and
 * showFeedback and eraseFeedback draw and remove an outline figure. The move outline is created
 * lazily by getFigure and kept in moveFigure until removeMoveFigure or deactivate drops it. The
 * align frame is kept the same way in alignHandle. allowMove is read by canHandle, getCommand,
 * both feedback methods and buildLayers, so it switches move support on or off across all of them
 * together.
 */
package esign;

import java.util.ArrayList;
import java.util.List;

public class AlignMoveTool extends LayerList {
  private Figure alignHandle;
  private Figure moveFigure;
  /**
   * Starts true. When false, "move" requests are refused by canHandle, produce no command and draw
   * no feedback, while clone and add children still show the outline.
   */
  public boolean allowMove;

  public AlignMoveTool() {
    this.allowMove = true;
  }

  public final Figure createFigure() {
    // Outline is 3 wide and white, and starts over the parent bounds. Call it only through
    // getFigure, or a second figure is added that removeMoveFigure never removes.
    OutlineFigure collector = new OutlineFigure();
    CanvasUtil.styleCanvas(collector);
    collector.lineWidth = 3;
    collector.setColor(Colors.white);
    collector.setBounds(this.getParentBounds());
    this.addFigure(collector);
    return collector;
  }

  @Override
  public List buildLayers() {
    ArrayList figures = new ArrayList();
    // Without move support the handles get a null argument and the default cursor in place of the
    // normal move handles.
    if (this.allowMove)
      MoveHandleKit.addHandles((EditableNode)this.host, figures);
    else
      MoveHandleKit.addHandles((EditableNode)this.host, figures, null, CursorFactory.defaultCursor);
    return figures;
  }
  @Override
  public final void deactivate() {
    // Both feedback figures are removed before the superclass deactivates, so none is left on the
    // layer.
    if (this.moveFigure != null) {
      this.removeFigure(this.moveFigure);
      this.moveFigure = null;
    }
    this.removeAlignHandle();
    super.deactivate();
  }

  public final void removeMoveFigure() {
    if (this.moveFigure != null) this.removeFigure(this.moveFigure);
    this.moveFigure = null;
  }
  @Override
  public void eraseFeedback(CommandEvent change) {
    // Uses the same condition as showFeedback, so every outline that was shown is also erased.
    if (("move".equals(change.type) && this.allowMove) || "clone".equals(change.type) || "add children".equals(change.type)) {
      this.removeMoveFigure();
    }
  }
  @Override
  public Command2 getCommand(CommandEvent request) {
    Object type = request.type;
    // "orphan" yields whatever createOrphanCommand returns, which is null; unknown types also give
    // null.
    if ("move".equals(type) && this.allowMove) return this.createMoveCommand((TransformableNode)request);
    else if ("orphan".equals(type)) return createOrphanCommand();
    else if ("align".equals(type)) return this.createAlignCommand((AlignChildrenRequest)request);
    else return null;
  }

  public final Figure getFigure() {
    if (this.moveFigure == null) this.moveFigure = this.createFigure();
    return this.moveFigure;
  }

  public final Command2 createAlignCommand(AlignChildrenRequest request) {
    // A fresh "align children" request carries the host as its item plus the caller's alignment
    // and margin; the parent turns it into the command.
    AlignChildrenRequest cmd = new AlignChildrenRequest("align children");
    cmd.setItem(this.host);
    cmd.alignment = request.alignment;
    cmd.margin = request.margin;
    return this.host.getParent().createChild(cmd);
  }

  public final IntRect getParentBounds() {
    // A resizable root gives its resize bounds; any other root gives its plain bounds.
    if (((EditableNode)this.host).getRoot() instanceof ResizableFigure) return ((ResizableFigure)((EditableNode)this.host).getRoot()).getResizeBounds();
    else return ((EditableNode)this.host).getRoot().getBounds();
  }
  public final Command2 createMoveCommand(TransformableNode request) {
    // Copies offset, scale, world transform and target into a "move children" request with the
    // host as item, so the parent builds the command.
    TransformableNode cmd = new TransformableNode("move children");
    cmd.setItem(this.host);
    cmd.offset = request.offset;
    cmd.scale = request.scale;
    cmd.worldTransform = request.worldTransform;
    cmd.target = request.getTarget();
    return this.host.getParent().createChild(cmd);
  }
  public static Command2 createOrphanCommand() {
    return null;
  }

  @Override
  public final void removeAlignHandle() {
    if (this.alignHandle != null) this.removeFigure(this.alignHandle);
    this.alignHandle = null;
  }

  public final void applyMove(TransformableNode request) {
    Figure fig = this.getFigure();
    // The parent bounds are copied so the source rectangle is not changed. The copy goes to
    // absolute coordinates through the edit figure, gets the request offset and then the scale,
    // and ends in the feedback figure's own coordinates.
    Frame2 f = new Frame2(this.getParentBounds().copy());
    this.getEditFigure().translateToAbsolute(f);
    f.translate(request.offset);
    f.scale(request.scale);
    fig.translateToRelative(f);
    fig.setBounds(f);
  }
  @Override
  public final void createAlignHandle() {
    this.alignHandle = new AbstractEditPart((EditableNode)this.host, new Handler() {
      @Override
      public final void handle(Figure feedback) {
        IntRect rect;
        Figure fig = AlignMoveTool.this.getEditFigure();
        // A resizable figure gives a copy of its resize bounds; otherwise the plain bounds are
        // adjusted by createBounds(-1, -1). In both cases the result is grown by 5,5 and moved by
        // 1,1 before it is set on the feedback.
        if (fig instanceof ResizableFigure) rect = ((ResizableFigure)fig).getResizeBounds().copy();
        else {
          rect = AlignMoveTool.this.getEditFigure().getBounds();
          rect = rect.createBounds(-1, -1);
        }
        AlignMoveTool.this.getEditFigure().translateToAbsolute(rect);
        feedback.translateToRelative(rect);
        feedback.setBounds(rect.grow(5, 5).moveBy(1, 1));
      }
      @Override
      public final void beforeValidate(AbstractEditPart part) {
        // Runs the same bounds calculation before each validation, so the frame follows the edited
        // figure.
        handle(part);
      }
    }) {
      {
        this.setBorder(new OutlinedBoxRenderer());
      }
      @Override
      public final Refreshable2 createFigure() {
        return null;
      }
    };
    this.addFigure(this.alignHandle);
  }
  @Override
  public void showFeedback(CommandEvent change) {
    if (("move".equals(change.type) && this.allowMove) || "add children".equals(change.type) || "clone".equals(change.type)) {
      this.applyMove((TransformableNode)change);
    }
  }
  @Override
  public boolean canHandle(CommandEvent request) {
    // Move acceptance follows allowMove. The other four types are always accepted, and anything
    // else is left to the superclass.
    if ("move".equals(request.type)) return this.allowMove;
    if ("clone".equals(request.type) || "add children".equals(request.type) || "orphan".equals(request.type) || "align".equals(request.type)) return true;
    return super.canHandle(request);
  }
}
