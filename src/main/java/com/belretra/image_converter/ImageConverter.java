package com.belretra.image_converter;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.raster.JimiRasterImage;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.awt.RenderingHints;
import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

/**
 * Helper class to convert images to PNG and to read image information. Note
 * that this class is not threadsafe as instance fields are used to store source
 * and target sizes.
 */
public class ImageConverter {

  /** Logger **/
  private static Logger log =
    Logger.getLogger("com.belretra.image_converter.ImageConverter");

  /** Array containing possible image file extensions **/
  public static String[] imageExtensions =
    new String[] { ".gif", ".jpg", ".jpeg", ".png", ".tif", ".tiff", ".bmp" };

  /** Width of source image **/
  private int sourceWidth = -1;

  /** Height of source image **/
  private int sourceHeight = -1;

  /** Target width **/
  private int targetWidth = -1;

  /** Target height **/
  private int targetHeight = -1;

  /**
   * Orientation. If orientation is set to be portrait, and the image is 
   * landscape, the image will be rotated.
   */
  public int orientation = 0;

  /** List of pre-calculated Gaussian blur kernels **/
  private KernelJAI[] kernels = null;

  /**
   * Set target size. Aspect ratio is kept intact, so image might be re-scaled
   * to fit within the specified size.
   * 
   * @param width target width
   * @param height target height
   */
  public final void setTargetSize(int width, int height) {

    targetWidth = width;
    targetHeight = height;
  }

  /**
   * Convert given image file to PNG.
   * 
   * @param srcFile source file
   * @param dstFolder target folder
   * @param filename target filename without extension, or null to use
   *        filename of src file
   * @return PNG file object, relative to target folder
   * @throws Exception on error
   */
  public final File convertToPng(File srcFile, File dstFolder, String filename)
    throws Exception {

    // determine name
    String name;
    // A given name gets ".png" appended. Otherwise only the last extension is replaced, so
    // "a.tar.gz" becomes "a.tar.png", and a name without a dot just gets ".png".
    if (filename != null) {
      name = filename + ".png";
    } else {
      name = srcFile.getName();
      int dotIdx = name.lastIndexOf(".");

      if (dotIdx != -1) {
        name = name.substring(0, dotIdx) + ".png";
      } else {
        name = name + ".png";
      }
    }
    // The returned file is relative to the target folder. The absolute one is where the PNG is
    // written.
    File relativeFile = new File(name);
    File file = new File(dstFolder, name);

    // load source image
    RenderedOp image = JAI.create("fileload", srcFile.getAbsolutePath());

    // common rendering hints
    RenderingHints hints =
      new RenderingHints(JAI.KEY_BORDER_EXTENDER,
        BorderExtender.createInstance(BorderExtender.BORDER_COPY));
    ParameterBlock pb;
    // set image width and height
    sourceWidth = image.getWidth();
    // Stored in instance fields, which is why one instance must not be shared between threads.
    sourceHeight = image.getHeight();

    // rotate if necessary
    if ((orientation == 1 && sourceHeight < sourceWidth)
      || (orientation == 2 && sourceWidth < sourceHeight)) {
      // Rotation happens before the scale factors are computed, because it swaps width and height.
      // Orientation 1 turns landscape into portrait, 2 turns portrait into landscape, and any
      // other value leaves the image as it is.
      pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(TransposeDescriptor.ROTATE_90);
      image = JAI.create("transpose", pb, hints);
    }

    // determine scale factors
    float scaleX = 1.0f;
    // A target of -1 means that axis is unconstrained, so its factor stays 1.
    if (targetWidth != -1) {
      scaleX = ((float) targetWidth) / image.getWidth();
    }

    float scaleY = 1.0f;
    if (targetHeight != -1) {
      scaleY = ((float) targetHeight) / image.getHeight();
    }

    // determine whether border is needed
    boolean drawBorder = false;

    // scale image
    if (scaleX != 1.0f || scaleY != 1.0f) {

      // The smaller factor is applied to both axes, so the aspect ratio is kept and the result
      // fits inside the target box.
      float scale = Math.min(scaleX, scaleY);

      // The five kernels are built once per instance and reused on later calls.
      if (kernels == null) {
        kernels = new KernelJAI[5];
        for (int i = 0; i < kernels.length; i++) {
          kernels[i] = createGaussianKernel(i + 1);
        }
      }

      // Blur strength follows the shrink factor: scale 0.25 gives level 4 (a 9x9 kernel), and a
      // scale of 1 or more gives 0, which is raised to the lightest level 1. Anything below 0.2 is
      // capped at level 5.
      int kernelLevel = (int) (1.0f / scale);
      if (kernelLevel < 1) {
        kernelLevel = 1;
      }
      if (kernelLevel > kernels.length) {
        kernelLevel = kernels.length;
      }

      pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(kernels[kernelLevel - 1]);
      RenderedOp result = JAI.create("convolve", pb, hints);

      pb = new ParameterBlock();
      pb.addSource(result);
      pb.add(scale);
      pb.add(scale);
      pb.add(0.0f);
      pb.add(0.0f);
      image = JAI.create("scale", pb, hints);

      // add padding if necessary
      if (targetWidth != image.getWidth() || targetHeight != image.getHeight()) {

        int px = 0;
        // All horizontal padding goes to the right. Vertical padding is split, and the odd pixel
        // goes to the bottom: target height 100 with image height 75 gives py 12 and ph 13.
        int pw = targetWidth - image.getWidth() - px;

        int py = (targetHeight - image.getHeight()) / 2;
        int ph = targetHeight - image.getHeight() - py;

        pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(px);
        pb.add(pw);
        pb.add(py);
        pb.add(ph);
        // Border type 0 (BORDER_ZERO) fills the padding with zero-valued pixels.
        pb.add(BorderExtender.createInstance(0));
        image = JAI.create("border", pb, null);

        drawBorder = true;
      }
    }

    // determine alpha channel
    byte[] alpha = null;

    // if not already indexed, index it
    if (!(image.getColorModel() instanceof IndexColorModel)) {

      // if multi-band, select first 3 bands
      if (image.getNumBands() > 3) {
        // Only bands 0 to 2 are kept, so extra bands such as alpha are dropped before quantizing.
        int[] bands = new int[] { 0, 1, 2 };
        pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(bands);
        image = JAI.create("bandselect", pb, null);
      }

      // quantize
      pb = new ParameterBlock();
      pb.addSource(image);
      // The quantizer turns the image into an indexed palette image for the PNG palette encoding.
      // Images that are already indexed skip this step and never get the transparency table.
      image = JAI.create("colorquantizer", pb, null);

      // set alpha
      if (drawBorder) {
        // There is one alpha entry per palette entry of the quantized image. The cast relies on
        // colorquantizer producing an IndexColorModel.
        alpha = new byte[((IndexColorModel) image.getColorModel()).getMapSize()];
        for (int i = alpha.length - 1; i >= 0; i--) {
          alpha[i] = (byte) 255;
        }
        // Palette entry 0 becomes fully transparent and every other entry stays opaque.
        alpha[0] = 0;
      }
    }

    // store as PNG
    String fileName = file.getAbsolutePath();
    PNGEncodeParam.Palette paletteParam = new PNGEncodeParam.Palette();

    // set alpha
    if (alpha != null) {
      paletteParam.setPaletteTransparency(alpha);
    }

    RenderedOp result =
      JAI.create("filestore", image, file.getAbsolutePath(), "png",
        paletteParam);

    // Both the source chain and the filestore op are disposed only after the write has run.
    image.dispose();
    result.dispose();

    return relativeFile;
  }

  /**
   * Convenience method to resize an image using JAI library.
   * 
   * @param image source image
   * @param crop whether image cropping is needed
   * @return resized image
   */
  public final RenderedOp resizeImage(RenderedOp image, boolean crop) {

    RenderingHints hints =
      new RenderingHints(JAI.KEY_BORDER_EXTENDER,
        BorderExtender.createInstance(BorderExtender.BORDER_COPY));
    ParameterBlock pb;

    // set image width and height
    sourceWidth = image.getWidth();
    sourceHeight = image.getHeight();

    // rotate if necessary
    if ((orientation == 1 && sourceHeight < sourceWidth)
      || (orientation == 2 && sourceWidth < sourceHeight)) {
      // Same rotation rule as in convertToPng, applied before cropping and scaling.
      pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(TransposeDescriptor.ROTATE_90);
      image = JAI.create("transpose", pb, hints);
    }

    // define crop source rectangle
    float sx = 0.0f;
    float sy = 0.0f;

    // check aspect ratio
    if (crop) {
      // These are per-axis scale factors. Whichever axis would scale more has its source extent
      // reduced, so the crop takes on the target aspect ratio.
      float destRatio = ((float) targetWidth) / image.getWidth();
      float sourceRatio = ((float) targetHeight) / image.getHeight();

      float width = image.getWidth();
      float height = image.getHeight();
      if (destRatio > sourceRatio) {
        // This is integer arithmetic, so the product is truncated before being stored as a float.
        // For example, a 400x300 image with a 200x200 target takes the else branch and gets width
        // 300.
        height = image.getWidth() * targetHeight / targetWidth;
      } else {
        width = image.getHeight() * targetWidth / targetHeight;
      }

      // crop
      pb = new ParameterBlock();
      pb.addSource(image);
      // The crop is centred: in the 400x300 example it starts at x 50, y 0 and covers 300x300.
      pb.add((image.getWidth() - width) / 2.0f);
      pb.add((image.getHeight() - height) / 2.0f);
      pb.add(width);
      pb.add(height);
      image = JAI.create("crop", pb, hints);
    }

    // determine scale factors
    float scaleX = 1.0f;
    if (targetWidth != -1) {
      scaleX = ((float) targetWidth) / image.getWidth();
    }

    float scaleY = 1.0f;
    if (targetHeight != -1) {
      scaleY = ((float) targetHeight) / image.getHeight();
    }

    // determine whether border is needed
    boolean drawBorder = false;

    // scale image
    if (scaleX != 1.0f || scaleY != 1.0f) {

      float scale = Math.min(scaleX, scaleY);

      if (kernels == null) {
        kernels = new KernelJAI[5];
        for (int i = 0; i < kernels.length; i++) {
          kernels[i] = createGaussianKernel(i + 1);
        }
      }

      // Same blur-level choice as in convertToPng: scale 0.25 gives level 4, and the level is
      // clamped to 1..5.
      int kernelLevel = (int) (1.0f / scale);
      if (kernelLevel < 1) {
        kernelLevel = 1;
      }
      if (kernelLevel > kernels.length) {
        kernelLevel = kernels.length;
      }

      pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(kernels[kernelLevel - 1]);
      RenderedOp result = JAI.create("convolve", pb, hints);

      pb = new ParameterBlock();
      pb.addSource(result);
      pb.add(scale);
      pb.add(scale);
      pb.add(0.0f);
      pb.add(0.0f);
      image = JAI.create("scale", pb, hints);

      // add padding if necessary
      if (targetWidth != image.getWidth() || targetHeight != image.getHeight()) {

        // Same padding split as in convertToPng: nothing on the left, and vertical padding is
        // centred.
        int px = 0;
        int pw = targetWidth - image.getWidth() - px;

        int py = (targetHeight - image.getHeight()) / 2;
        int ph = targetHeight - image.getHeight() - py;

        pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(px);
        pb.add(pw);
        pb.add(py);
        pb.add(ph);
        pb.add(BorderExtender.createInstance(0));
        image = JAI.create("border", pb, null);
      }
    }

    return image;
  }

  /**
   * This is a helper method for the resizing algorithm, it pre-calculates Gauss
   * kernels. The higher the level parameter, the coarser the Gaussian blur.
   * 
   * @param level blur level
   * @return Gaussian kernel
   */
  private static KernelJAI createGaussianKernel(int level) {

    int size = 1 + 2 * level;
    // This holds the inverse of the variance term, so the weight is exp(-x*x/(level*level)). Level
    // 1 gives raw weights 0.368, 1, 0.368, which normalise to about 0.212, 0.576, 0.212.
    float sigma = 1.0f / (level * level);
    float[] kernel = new float[size];
    float sum = 0;

    for (int i = 0; i < size; i++) {
      float x = i - level;
      kernel[i] = (float) Math.exp(-x * x * sigma);
      sum += kernel[i];
    }
    // Dividing by the sum makes the weights add up to 1, so blurring keeps the overall brightness.
    float norm = 1.0f / sum;

    for (int i = 0; i < size; i++) {
      kernel[i] *= norm;
    }

    // The same 1-D array is used for both directions, giving a separable kernel. Its key element
    // is the centre (level, level).
    return new KernelJAI(size, size, level, level, kernel, kernel);
  }

  /**
   * Convert given image file. If the image is a .tif or .bmp file it will be
   * converted to .jpg. All others images are copied as they are. If given
   * array is not null, image information will be read and written into the
   * array.
   * 
   * @param file original image
   * @param targetFolder target folder
   * @param imageInfo array where image information will be stored
   * @return converted image (relative to target folder), or null if not an
   *         image
   * @throws Exception on error reading image or writing converted image
   */
  public final File convertImage(File file, File targetFolder, double[] imageInfo) throws Exception {

    // check extension
    String filenameLower = file.getName().toLowerCase();
    // The index into imageExtensions is used as a type code, so the order of that array matters: 0
    // to 3 are copied, 4 and 5 are TIFF, and 6 is BMP.
    int imageIndex = 0;
    for (; imageIndex < imageExtensions.length; imageIndex++) {
      if (filenameLower.endsWith(imageExtensions[imageIndex])) {
        break;
      }
    }
    boolean image = imageIndex < imageExtensions.length;

    // return if not an image
    if (!image) {
      return null;
    }

    // files to return
    File returnFile = null;

    // gif, jpeg and png are copied
    if (imageIndex <= 3) {

      returnFile = new File(file.getName());

      // copy file
      copyFile(file, new File(targetFolder, file.getName()));

      // read image info
      if (imageInfo != null) {
        // With a null image, readImageInfo always reads the file with ImageInfo.
        readImageInfo(imageIndex, null, file, imageInfo);
      }

    // tiff and bmp to jpeg
    } else {

      String filename = file.getName();
      // The matched extension's length is removed. It is the same length in the original name,
      // because only the case differs.
      filename = filename.substring(0, filename.length()
        - imageExtensions[imageIndex].length())
        + ".jpg";

      returnFile = new File(filename);
      File jpegFile = new File(targetFolder, filename);

      RenderedOp image1 = JAI.create("fileload", file.getAbsolutePath());

      // store as jpeg
      JPEGEncodeParam param = new JPEGEncodeParam();
      // JPEG quality runs from 0 to 1, and 0.8 is fixed here.
      param.setQuality(0.8f);
      RenderedOp image2 =
        JAI.create("filestore", image1, jpegFile.getAbsolutePath(), "jpeg",
          param);

      // read image info
      if (imageInfo != null) {
        // Passing the loaded image lets TIFF files use JAI. BMP (index 6) still goes through
        // ImageInfo, because readImageInfo only uses the image for indexes 4 and 5.
        readImageInfo(imageIndex, image1, file, imageInfo);
      }

      image1.dispose();
      image2.dispose();
    }
    return returnFile;
  }

  /**
   * Copy a file from source to destination.
   * 
   * @param src source file
   * @param dst destination file
   * @throws Exception on error
   */
  public static void copyFile(File src, File dst) throws Exception {

    FileInputStream in = new FileInputStream(src);
    FileOutputStream out = new FileOutputStream(dst);
    // The file is copied in 1024-byte chunks until read returns -1 at end of file.
    byte[] buf = new byte[1024];
    int len;

    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }

  /**
   * Read image info from image file. Image info for .tif files is read using
   * the JAI library, for all other file types ImageInfo is used to read image
   * properties. Length array 6. Field 0 and 1 contain image width and height,
   * respectively, 2 and 3 contain dpi x and y, and 4 and 5 contain source size
   * in millimeter.
   * 
   * @param imageIndex type of image (see definition of array
   *        imageExtensions[])
   * @param image parameter only used if a .tif image is read; if null, the
   *        file is read using ImageInfo
   * @param file image file
   * @param imageInfo array to store image info, length must be 6
   * @return true if image information read successfully
   */
  public static boolean readImageInfo(int imageIndex, PlanarImage image, File file, double[] imageInfo) {

    // stays set unless ImageInfo reads the file successfully
    boolean error = true;

    // initialize image info
    imageInfo[0] = -1f;
    // -1 marks "unknown". The 75 dpi default further down tests for exactly this value, and all
    // fields keep -1 when false is returned.
    imageInfo[1] = -1f;
    imageInfo[2] = -1f;
    imageInfo[3] = -1f;
    imageInfo[4] = -1f;
    imageInfo[5] = -1f;

    // use JAI to read .tif, others are read by ImageInfo
    boolean useTiff = image != null && (imageIndex == 4 || imageIndex == 5);

    if (useTiff) {

      // read size
      imageInfo[0] = image.getWidth();
      imageInfo[1] = image.getHeight();

      // read and set image dpi
      double[] dpi = readDpiFromTiff(file);
      if (dpi != null) {

        imageInfo[2] = dpi[0];
        imageInfo[3] = dpi[1];

        // if dpi > 10000, read dpi using Jimi instead, workaround in case of
        // wrong resolution value in tif format
        if (dpi[0] > 10000 || dpi[1] > 10000) {

          // The Jimi values replace the TIFF ones only if Jimi finds a resolution.
          dpi = readDpiFromPath(file.getAbsolutePath());
          if (dpi != null) {
            imageInfo[2] = dpi[0];
            imageInfo[3] = dpi[1];
          }
        }
      }

    } else {

      // read size and dpi using ImageInfo
      ImageInfo ii = new ImageInfo();
      try {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
        ii.setInput(is);
        // error is cleared only when check() succeeds; an exception leaves it set.
        error = !ii.check();
        is.close();
      } catch (Exception e) {
        log.log(Level.SEVERE, "error while reading", e);
      }

      // if image read successfully, set image info
      if (!error) {

        imageInfo[0] = ii.width;
        imageInfo[1] = ii.height;
        imageInfo[2] = ii.physicalWidthDpi;
        imageInfo[3] = ii.physicalHeightDpi;

      } else {
        return false;
      }
    }

    // if dpi undefined, set to 75
    if (imageInfo[2] == -1f) {
      // 75 dpi is assumed when no resolution is known.
      imageInfo[2] = 75;
    }
    if (imageInfo[3] == -1f) {
      imageInfo[3] = 75;
    }

    // calculate image size in millimeter
    imageInfo[4] = imageInfo[0] / imageInfo[2] * 25.4;
    imageInfo[5] = imageInfo[1] / imageInfo[3] * 25.4;

    return true;
  }

  /**
   * Read image dpi values from a given file path using Jimi, returns dpi x and
   * y in an array of length 2, or null.
   * 
   * @param path file path
   * @return containing resolution x and y or null if not set
   */
  public static double[] readDpiFromPath(String path) {

    JimiRasterImage jri = null;
    try {
      jri = Jimi.createJimiReader(path).getRasterImage();
    } catch (JimiException je) {
      return null;
    }
    return readDpiFromImage(jri);
  }

  /**
   * Read image dpi values from a given Jimi image (properties of image),
   * returns dpi x and y in an array of length 2, or null.
   * 
   * @param jri jimi image
   * @return containing resolution x and y or null if not set
   */
  public static double[] readDpiFromImage(JimiRasterImage jri) {

    // This blocks until the image properties are available.
    jri.waitInfoAvailable();

    // check if dpi defined
    double[] dpi = null;

    if (jri.getProperties() != null) {

      // check unit, 1 means no absolute unit (dpi not set)
      Object unit = jri.getProperties().get("resolutionunit");
      // A missing unit is treated as 2 (inch), following TIFF ResolutionUnit: 1 has no absolute
      // unit and 3 is centimetre.
      int u = 2;
      if (unit != null && unit instanceof Number) {
        u = ((Number) unit).intValue();
      }

      // get resolution values
      Object xres = jri.getProperties().get("xres");
      Object yres = jri.getProperties().get("yres");
      if (u != 1 && xres != null && yres != null) {
        if (xres instanceof Number && yres instanceof Number) {

          dpi = new double[2];
          dpi[0] = ((Number) xres).doubleValue();
          dpi[1] = ((Number) yres).doubleValue();

          // if unit centimeter, convert to inch
          if (u == 3) {
            // Per-centimetre values are converted to per-inch: 100 px/cm becomes 254 dpi.
            dpi[0] *= 2.54;
            dpi[1] *= 2.54;
          }
        }
      }
    }
    return dpi;
  }

  /**
   * Read image dpi values from a given tiff file using JAI, returns dpi x and y
   * in an array of length 2, or null.
   * 
   * @param file tiff file
   * @return containing resolution x and y or null if not set
   */
  @SuppressWarnings("cast")
  public static double[] readDpiFromTiff(File file) {

    double[] dpi = null;

    try {

      // use Jai to read the resolution from tiff
      FileSeekableStream fss = new FileSeekableStream(file);
      // Directory 0 is the first image in the file.
      TIFFDirectory dir = new TIFFDirectory(fss, 0);

      // tag 296: resolution unit
      TIFFField fd = dir.getField(296);
      int unit = 2;
      if (fd != null) {
        unit = fd.getAsInt(0);
      }

      // tags 282 and 283: x and y resolution
      TIFFField xres = dir.getField(282);
      TIFFField yres = dir.getField(283);
      if (unit != 1 && xres != null && yres != null) {

        dpi = new double[2];
        // TIFF resolutions are rationals. The cast gives floating-point division, so 300/1 becomes
        // 300.0, and a zero denominator with a nonzero numerator gives Infinity, which triggers
        // the Jimi fallback.
        dpi[0] = (double) xres.getAsRational(0)[0] / xres.getAsRational(0)[1];
        dpi[1] = (double) yres.getAsRational(0)[0] / yres.getAsRational(0)[1];

        // if unit centimeter, convert to inch
        if (unit == 3) {
          dpi[0] *= 2.54;
          dpi[1] *= 2.54;
        }
      }
      fss.close();

    } catch (Exception e) {
      log.log(Level.SEVERE, "error while reading", e);
      return null;
    }

    return dpi;
  }
}
