/*
 * Adapts a shout3d Appearance node to the BoundaryHolder interface. Getters wrap the node's
 * material or texture value through NodeAdapter.wrap and cast the result. Setters store the
 * underlying node of the given MaterialNode or TextureNode and then redraw once. Each getter and
 * setter calls checkNode first.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import shout3d.core.Appearance;
import shout3d.core.Node;

/**
 * Appearance node
 */
public final class AppearanceNode extends NodeAdapter implements BoundaryHolder {

  public AppearanceNode(Node node) {
    super(node);
  }

  @Override
  public final ColoredItem getMaterial() {
    checkNode();

    return (ColoredItem) NodeAdapter.wrap(((Appearance) this.node).material.getValue());
  }

  @Override
  public final ImageLink getTexture() {
    this.checkNode();

    return (ImageLink) NodeAdapter.wrap(((Appearance) this.node).texture.getValue());
  }

  @Override
  public final void setMaterial(ColoredItem m) {
    checkNode();

    ((Appearance) this.node).material.setValue(((MaterialNode) m).node);
    // Redraws once so the new material shows.
    Shout3DBrowser.instance.renderOnce();
  }

  @Override
  public final void setTexture(ImageLink t) {
    checkNode();

    ((Appearance) this.node).texture.setValue(((TextureNode) t).node);
    Shout3DBrowser.instance.renderOnce();
  }

  /**
   * Does nothing.
   */
  @Override
  public final void setTextureDirectly(ImageLink t) {
    // empty
  }

}
