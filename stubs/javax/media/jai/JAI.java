// Stands in for JAI's javax.media.jai.JAI (JAI is not served by any registry here): the operations the project
// uses (fileload, filestore, transpose, convolve, scale, border, bandselect, colorquantizer, crop, translate, mosaic),
// done with ImageIO and Java2D.
package javax.media.jai;

import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.IndexColorModel;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JAI {
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new RenderingHints.Key(1) {
        public boolean isCompatibleValue(Object value) {
            return value instanceof BorderExtender;
        }
    };

    public static RenderedOp create(String op, Object arg) {
        if (arg instanceof ParameterBlock)
            return create(op, (ParameterBlock) arg, null);
        // The operation name is not read here: any argument that is not a ParameterBlock is loaded
        // at once as an image file path, unlike JAI, which looks up the named operation.
        try {
            BufferedImage image = ImageIO.read(new File((String) arg));
            if (image == null)
                throw new IllegalArgumentException("Unsupported image: " + arg);
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static RenderedOp create(String op, RenderedImage image, Object path, Object format) {
        return create(op, image, path, format, null);
    }

    /** "filestore": writes the image to a file. */
    public static RenderedOp create(String op, RenderedImage image, Object path, Object format, Object param) {
        BufferedImage b = PlanarImage.toBuffered(image);
        try {
            if (param instanceof PNGEncodeParam.Palette && ((PNGEncodeParam.Palette) param).alpha != null
                    && b.getColorModel() instanceof IndexColorModel) {
                IndexColorModel cm = (IndexColorModel) b.getColorModel();
                int n = cm.getMapSize();
                byte[] r = new byte[n], g = new byte[n], bl = new byte[n];
                cm.getReds(r);
                cm.getGreens(g);
                cm.getBlues(bl);
                b = new BufferedImage(new IndexColorModel(8, n, r, g, bl, ((PNGEncodeParam.Palette) param).alpha),
                        b.getRaster(), false, null);
            }
            ImageWriter writer = ImageIO.getImageWritersByFormatName((String) format).next();
            ImageWriteParam wp = writer.getDefaultWriteParam();
            if (param instanceof JPEGEncodeParam) {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionQuality(((JPEGEncodeParam) param).quality);
                if (b.getColorModel().hasAlpha())
                    b = bands(b);
            }
            File file = new File((String) path);
            file.delete();
            ImageOutputStream out = ImageIO.createImageOutputStream(file);
            writer.setOutput(out);
            writer.write(null, new IIOImage(b, null, null), wp);
            out.close();
            writer.dispose();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new RenderedOp(b);
    }

    public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
        BufferedImage src = pb.getNumSources() > 0 ? PlanarImage.toBuffered(pb.getRenderedSource(0)) : null;
        BufferedImage dst;
        int w = src == null ? 0 : src.getWidth(), h = src == null ? 0 : src.getHeight();
        if (op.equals("transpose")) {
            // The transpose type parameter is never read, so every transpose is the same fixed
            // quarter turn, unlike JAI, which applies the flip or rotation given.
            dst = new AffineTransformOp(new AffineTransform(0, 1, -1, 0, h, 0), AffineTransformOp.TYPE_NEAREST_NEIGHBOR)
                    .filter(src, null);
        } else if (op.equals("convolve")) {
            KernelJAI k = (KernelJAI) pb.getObjectParameter(0);
            // The kernel origin is dropped by the KernelJAI stub, so ConvolveOp centres the
            // kernel, unlike JAI, which uses the origin given.
            dst = new ConvolveOp(new Kernel(k.width, k.height, k.data), ConvolveOp.EDGE_NO_OP, null).filter(argb(src), null);
        } else if (op.equals("scale")) {
            // Only the two scale factors are read; the translation parameters are ignored.
            float sx = num(pb, 0), sy = num(pb, 1);
            Interpolation interp = pb.getNumParameters() > 4 ? (Interpolation) pb.getObjectParameter(4) : null;
            BufferedImage s = argb(src);
            dst = new BufferedImage(Math.max(1, Math.round(w * sx)), Math.max(1, Math.round(h * sy)), s.getType());
            new AffineTransformOp(AffineTransform.getScaleInstance(sx, sy),
                    interp == null ? AffineTransformOp.TYPE_BILINEAR : interp.opType()).filter(s, dst);
        } else if (op.equals("border")) {
            // The BorderExtender parameter is ignored, so the padding stays transparent.
            int l = (int) num(pb, 0), r = (int) num(pb, 1), t = (int) num(pb, 2), b = (int) num(pb, 3);
            dst = new BufferedImage(w + l + r, h + t + b, BufferedImage.TYPE_INT_ARGB);
            dst.createGraphics().drawImage(src, l, t, null);
        } else if (op.equals("bandselect")) {
            // The band indices are not read: every image loses its alpha band and keeps its RGB
            // bands.
            dst = bands(src);
        } else if (op.equals("colorquantizer")) {
            // Algorithm and colour-count parameters are ignored; the image is redrawn into Java's
            // default indexed palette.
            dst = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
            dst.createGraphics().drawImage(bands(src), 0, 0, null);
        } else if (op.equals("crop")) {
            dst = src.getSubimage(Math.round(num(pb, 0)), Math.round(num(pb, 1)),
                    Math.round(num(pb, 2)), Math.round(num(pb, 3)));
        } else if (op.equals("translate")) {
            // The offsets are only recorded on the result; no pixels move and interpolation is not
            // read.
            RenderedOp t = new RenderedOp(src);
            t.x = num(pb, 0);
            t.y = pb.getNumParameters() > 1 ? num(pb, 1) : 0;
            return t;
        } else if (op.equals("mosaic")) {
            int mw = 0, mh = 0;
            // Mosaic type and thresholds are not read; sources are painted in order, so later ones
            // cover earlier ones.
            for (Iterator i = pb.getSources().iterator(); i.hasNext();) {
                PlanarImage p = (PlanarImage) i.next();
                mw = Math.max(mw, (int) p.x + p.getWidth());
                mh = Math.max(mh, (int) p.y + p.getHeight());
            }
            dst = new BufferedImage(mw, mh, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            for (Iterator i = pb.getSources().iterator(); i.hasNext();) {
                PlanarImage p = (PlanarImage) i.next();
                g.drawImage(p, (int) p.x, (int) p.y, null);
            }
        } else {
            throw new IllegalArgumentException("Unsupported operation: " + op);
        }
        return new RenderedOp(dst);
    }

    private static float num(ParameterBlock pb, int i) {
        return ((Number) pb.getObjectParameter(i)).floatValue();
    }

    private static BufferedImage argb(BufferedImage src) {
        if (src.getType() == BufferedImage.TYPE_INT_ARGB || src.getType() == BufferedImage.TYPE_INT_RGB)
            return src;
        BufferedImage d = new BufferedImage(src.getWidth(), src.getHeight(),
                src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        d.createGraphics().drawImage(src, 0, 0, null);
        return d;
    }

    /** The colour bands of an image, without alpha. */
    private static BufferedImage bands(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage d = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        d.setRGB(0, 0, w, h, src.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return d;
    }
}
