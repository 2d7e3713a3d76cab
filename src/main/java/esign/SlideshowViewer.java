/*
 * Shows images full screen in a modal, undecorated dialog. slides holds File objects: showSlide
 * reads the chosen file into image and repaints, and the content pane then calls paintSlide to
 * draw it over black together with the overlay logo, the text and the badge. Keys, clicks and an
 * optional timer all call next(), which moves forward while there are two or more slides and
 * closes the view otherwise. open() sizes the dialog to the screen and blocks in setVisible until
 * close() hides and disposes it.
 */
package esign;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Full screen view of one image or a slideshow of image files, with an
 * overlay logo and text at the bottom left and a badge at the top right.
 * A key or a click shows the next slide, Escape (or a click on the last
 * slide) closes the view.
 */
public class SlideshowViewer extends JDialog {

    private static Logger log = Logger.getLogger("esign.SlideshowViewer");

    /** shows the next slide every {@link #delay} ms */
    public boolean autoPlay;

    /**
     * Period of the autoplay timer in milliseconds; it is read when open() builds the timer.
     */
    public int delay = 5000;

    /**
     * Holds File objects; showSlide casts each entry to File.
     */
    public List slides = new ArrayList();

    public int index;

    public Image image, overlayImage, badgeImage;

    public String overlayText;

    public SlideshowViewer(Frame owner) {
        // Modal, so setVisible(true) in open() does not return until the dialog is hidden.
        super(owner, true);
        setUndecorated(true);
        setContentPane(new JComponent() {
            public void paintComponent(Graphics g) {
                paintSlide(g, getWidth(), getHeight());
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    close();
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    showSlide(index - 1);
                } else {
                    // Any key other than Escape or Left advances, so on a single slide any such
                    // key closes the view.
                    next();
                }
            }
        });
        getContentPane().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                next();
            }
        });
    }

    public final void setSingleImage(BufferedImage image) {
        this.image = image;
        // With no slides, showSlide returns at once and next() closes the view, so this image
        // stays shown until the viewer is closed.
        slides.clear();
    }

    /** @param files the image files of the slideshow */
    public final void setSlides(List files) {
        slides = new ArrayList(files);
        showSlide(0);
    }

    public final void setOverlayImage(File file, String text) {
        overlayImage = read(file);
        overlayText = text;
    }

    /** @return whether the badge image could be read */
    public final boolean loadBadgeImage(File file) {
        return (badgeImage = read(file)) != null;
    }

    private static Image read(File file) {
        try {
            // A path that is not a regular file gives null without logging; only read failures are
            // logged.
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (Exception e) {
            log.log(Level.WARNING, "Can't read " + file, e);
            return null;
        }
    }

    public final void showSlide(int i) {
        if (slides.isEmpty()) {
            return;
        }
        // The modulo wraps the index in both directions: with 4 slides, i = -1 gives (−1+4)%4 = 3
        // and i = 4 gives 8%4 = 0.
        index = (i + slides.size()) % slides.size();
        image = read((File) slides.get(index));
        repaint();
    }

    public final void next() {
        if (slides.size() > 1) {
            showSlide(index + 1);
        } else {
            close();
        }
    }

    public final void open() {
        Rectangle screen = getGraphicsConfiguration().getBounds();
        setBounds(screen);
        // The timer is created on every open(). It only starts for autoplay with two or more
        // slides, and it is stopped once the modal setVisible returns.
        Timer timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        if (autoPlay && slides.size() > 1) {
            timer.start();
        }
        setVisible(true);
        timer.stop();
    }

    public final void close() {
        setVisible(false);
        dispose();
    }

    /** Paints the image scaled to fit, centred on black, and the overlays. */
    public final void paintSlide(Graphics g, int width, int height) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        // getWidth(null) is -1 while the width is not yet known, and the check skips the image in
        // that case.
        if (image != null && image.getWidth(null) > 0) {
            // The smaller ratio makes the image fit both ways. For example, an 800×600 image on a
            // 1920×1080 screen gives min(2.4, 1.8) = 1.8, so it is drawn at 1440×1080 at x = 240,
            // y = 0.
            double scale = Math.min((double) width / image.getWidth(null), (double) height / image.getHeight(null));
            int w = (int) (image.getWidth(null) * scale), h = (int) (image.getHeight(null) * scale);
            g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        }
        int x = 10;
        if (overlayImage != null) {
            // The logo sits 10 px from the left and bottom edges, and the text starts 10 px to its
            // right.
            g.drawImage(overlayImage, x, height - 10 - overlayImage.getHeight(null), null);
            x += overlayImage.getWidth(null) + 10;
        }
        if (overlayText != null) {
            g.setColor(Color.WHITE);
            // The baseline is raised by the font descent so that the lowest glyph parts stay 10 px
            // above the bottom edge.
            g.drawString(overlayText, x, height - 10 - g.getFontMetrics().getDescent());
        }
        if (badgeImage != null) {
            g.drawImage(badgeImage, width - 10 - badgeImage.getWidth(null), 10, null);
        }
    }
}
