package esign;

import java.util.ArrayList;
import java.util.List;

public class AlignMoveTool extends LayerList {
  private Figure alignHandle;
  private Figure moveFigure;
  public boolean allowMove;

  public AlignMoveTool() {
    this.allowMove = true;
  }

  public final Figure createFigure() {
    RectFigure collector = new RectFigure();
    CanvasUtil.styleCanvas(collector);
    collector.setLineWidth(3);
    collector.setColor(Colors.white);
    collector.setFrameBounds(this.getParentBounds());
    this.addFigure(collector);
    return collector;
  }

  @Override
  public List buildLayers() {
    ArrayList figures = new ArrayList();
    if (this.allowMove)
      LayoutHelper.collect((EditableNode)this.editPart, figures);
    else
      LayoutHelper.collect((EditableNode)this.editPart, figures, new ParentFilter(this.editPart), CursorFactory.defaultCursor);
    return figures;
  }
  @Override
  public final void deactivate() {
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
  public void onChildChange(CommandEvent change) {
    if (("move".equals(change.type) && this.allowMove) || "clone".equals(change.type) || "add children".equals(change.type)) {
      this.removeMoveFigure();
    }
  }
  @Override
  public EditCommand createEditCommand(CommandEvent request) {
    Object type = request.type;
    if ("move".equals(type) && this.allowMove) return this.createMoveCommand((TransformableNode)request);
    else if ("orphan".equals(type)) return createOrphanCommand();
    else if ("align".equals(type)) return this.createAlignCommand((AlignCommand)request);
    else return null;
  }

  public final Figure getFigure() {
    if (this.moveFigure == null) this.moveFigure = this.createFigure();
    return this.moveFigure;
  }

  public final EditCommand createAlignCommand(AlignCommand request) {
    AlignCommand cmd = new AlignCommand("align children");
    cmd.setEditPart(this.editPart);
    cmd.alignment = request.alignment;
    cmd.margin = request.margin;
    return this.editPart.getParent().createChild(cmd);
  }

  public final IntRect getParentBounds() {
    if (((EditableNode)this.editPart).getRoot() instanceof ContainerFigure) return ((ContainerFigure)((EditableNode)this.editPart).getRoot()).getInnerBounds();
    else return ((EditableNode)this.editPart).getRoot().getBounds();
  }
  public final EditCommand createMoveCommand(TransformableNode request) {
    TransformableNode cmd = new TransformableNode("move children");
    cmd.setEditPart(this.editPart);
    cmd.offset = request.offset;
    cmd.scale = request.scale;
    cmd.worldTransform = request.worldTransform;
    cmd.target = request.getTarget();
    return this.editPart.getParent().createChild(cmd);
  }
  public static EditCommand createOrphanCommand() {
    return null;
  }

  @Override
  public final void removeAlignHandle() {
    if (this.alignHandle != null) this.removeFigure(this.alignHandle);
    this.alignHandle = null;
  }

  public final void applyMove(TransformableNode request) {
    Figure fig = this.getFigure();
    FeedbackBounds f = new FeedbackBounds(this.getParentBounds().copy());
    this.getEditFigure().setBounds(f);
    f.translate(request.offset);
    f.applyScale(request.scale);
    fig.setFrame(f);
    fig.setFrameBounds(f);
  }
  @Override
  public final void createAlignHandle() {
    this.alignHandle = new AbstractEditPart((EditableNode)this.editPart, new Handler() {
      @Override
      public final void handle(Figure feedback) {
        IntRect rect;
        Figure fig = AlignMoveTool.this.getEditFigure();
        if (fig instanceof ContainerFigure) rect = ((ContainerFigure)fig).getInnerBounds().copy();
        else {
          rect = AlignMoveTool.this.getEditFigure().getBounds();
          rect = rect.createBounds(-1, -1);
        }
        AlignMoveTool.this.getEditFigure().setBounds(rect);
        feedback.setFrame(rect);
        feedback.setFrameBounds(rect.grow(5, 5).moveBy(1, 1));
      }
    }) {
      {
        this.addEditPolicy(new OutlinedBoxRenderer());
      }
      @Override
      public final RefreshableView createFigure() {
        return null;
      }
    };
    this.addFigure(this.alignHandle);
  }
  @Override
  public void executeEvent(CommandEvent change) {
    if (("move".equals(change.type) && this.allowMove) || "add children".equals(change.type) || "clone".equals(change.type)) {
      this.applyMove((TransformableNode)change);
    }
  }
  @Override
  public boolean canHandle(CommandEvent request) {
    if ("move".equals(request.type)) return this.allowMove;
    if ("clone".equals(request.type) || "add children".equals(request.type) || "orphan".equals(request.type) || "align".equals(request.type)) return true;
    return super.canHandle(request);
  }
}
