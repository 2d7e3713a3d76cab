/*
 * Adapts a Shout3D ImageTexture node to ImageLink. Its url is read and written as a single string
 * stored as the first element of the node's url array, and each write renders one frame. Each
 * method that touches the node checks it first.
 */
package esign;

import com.belretra.x3d.shout3d.Shout3DBrowser;

import java.awt.Image;

import shout3d.core.ImageTexture;
import shout3d.core.Node;

/**
 * Wraps a Shout3D ImageTexture node.
 */
public final class TextureNode extends NodeAdapter implements ImageLink {

    public TextureNode(Node node) {
        super(node);
    }

    @Override
    public final String getUrl() {
        checkNode();
        String[] url = ((ImageTexture) node).url.getValue();
        // Only the first url counts, and an empty or absent array gives null.
        return url == null || url.length == 0 ? null : url[0];
    }

    @Override
    public final void setUrl(String url) {
        checkNode();
        ((ImageTexture) node).url.setValue(url == null ? new String[0] : new String[] {url});
        Shout3DBrowser.instance.renderOnce();
    }

    /**
     * Does nothing: Shout3D textures are read from their url.
     */
    @Override
    public final void setImage(Image image) {
    }
}
