/*
 * Lets the user pick how the 3D client renders (software, OpenGL or Direct3D) and writes the
 * choice into the application configuration. The constructor loads the configuration and string
 * resources, builds the radio-button window and restores any saved mode. When no mode is saved
 * yet, autoConfigure starts a test program once per hardware renderer, combines its exit code,
 * reported frame rate and the user's yes/no answer into a score, and selects a renderer.
 * selectRenderer sets the browser class and mode properties and, for a legacy installation, copies
 * the chosen runtime into the runtime folder. The OK button stores the properties to disk and
 * exits the JVM.
 */
package com.belretra.x3d.java3d;

import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Java application that configures the 3D renderer (software, OpenGL or Direct3D) of the client.
 */
public class Setup3D extends JFrame {

    // CONSTANTS: -------------------------------------------------------------
    public static final String[] RENDERER_NAMES = { "Software-Rendering", "OpenGL", "Direct3D" };
    
    // DEFAULTS ---------------------------------------------------------------
    
    // runtime folder (relative to basedir)
    public String runtimeDir = "runtime";
    
    // OpenGL alternative runtime-folder (used if OpenGL was selected)
    public String openGlJrePath = "runtime/jre_ogl/jre";
    
    // Direct3D alternative runtime-folder (used if Direct3D was selected)
    public String direct3dJrePath = "runtime/jre_d3d/jre";
    
    public String configDir = "config";
    
    // FIELDS -----------------------------------------------------------------
    public String configFile;
    /**
     * Set in the constructor before initLocalisation, which uses it to look up the supported
     * locales.
     */
    public String appName;

    /**
     * Null means paths stay relative to the working directory; otherwise args[0] is prefixed to
     * every default folder.
     */
    public String baseDir = null;

    /**
     * The group keeps exactly one of the three renderer buttons selected, so applySelection can
     * derive the mode from whichever button is on.
     */
    public ButtonGroup browserGroup = new ButtonGroup();
    public JRadioButton openGlButton = new JRadioButton();
    public JRadioButton direct3dButton = new JRadioButton();
    public JRadioButton softwareButton = new JRadioButton();
    
    /**
     * Tri-state cache for isLegacyJava3D: -1 not yet checked, 0 no, 1 yes.
     */
    public static int legacyJava3dState = -1;

    // runtime folder inspected by the legacy check:
    private static String legacyRuntimeDir = "runtime";

    /**
     * Constructor
     */
    public Setup3D(String[] args) {
        if (args.length > 0) {
            this.baseDir = args[0];
            if (baseDir != null) {
                runtimeDir = baseDir + '/' + runtimeDir;
                // The static copy lets the static isLegacyJava3D check the same resolved runtime
                // folder, but only if that check has not already been cached.
                legacyRuntimeDir = runtimeDir;
                openGlJrePath = baseDir + '/' + openGlJrePath;
                direct3dJrePath = baseDir + '/' + direct3dJrePath;
                configDir = baseDir + '/' + configDir;
            }
        }
        
        // Configuration and localisation must be loaded before any getString call, because the
        // colour warning and the layout both read localized text.
        AppFolders.initialize();
        configFile = "config/ParkettstudioClient.xdat";
        appName = "ParkettstudioClient";
        ApplicationConfig app = ApplicationConfig.instance;
        app.load(AppFolders.resolvePath(35, configFile));
        this.initLocalisation();
        
        // check color-depth:
        ColorModel cModel = Toolkit.getDefaultToolkit().getColorModel();
        // Below 16 bits per pixel the user is only warned and setup continues.
        int bitsPerPixel = cModel.getPixelSize();
        System.out.println("colordepth=" + bitsPerPixel);
        if (bitsPerPixel < 16) {
            String title = getString("Setup3D.ColorDepthWarning");
            JOptionPane.showMessageDialog(this, title, "Setup3D", JOptionPane.INFORMATION_MESSAGE);
        }

        // build complete dialog:
        try {
            // A layout failure is printed and construction continues with whatever was added to
            // the content pane.
            initLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // add window-listener:
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                Setup3D.exitApplication();
            }
        });
        
        // properties-check (no means: first program-call => autmagic-configuration):
        boolean autoconfig = false;
        // A missing browser property marks the first run: the default browser class is stored and
        // automatic configuration is requested.
        String browserClass = ApplicationConfig.getProperty("X3DControl.browser");
        if (browserClass == null) {
            browserClass = "com.belretra.x3d.blaxxun.BlaxxunBrowser";
            ApplicationConfig.setProperty("X3DControl.browser", browserClass);
            autoconfig = true;
        }
        String renderingModeString = ApplicationConfig.getProperty("Setup3D.selectedBrowser");
        if (renderingModeString == null) {
            autoconfig = true;
        } else {
            // This runs after initLayout on purpose, because createRendererPanel preselects OpenGL
            // and the saved mode must override it. 0 selects software, 1 OpenGL, and any other
            // number Direct3D.
            int renderingMode = Integer.parseInt(renderingModeString);
            if (renderingMode == 0) {
                softwareButton.setSelected(true);
            } else if (renderingMode == 1) {
                openGlButton.setSelected(true);
            } else {
                direct3dButton.setSelected(true);
            }
        }
        
        String softwareClass = ApplicationConfig.getProperty("Setup3D.softwareBrowser");
        if (softwareClass == null) {
            // Records the software fallback browser once: the configured browser is used unless it
            // is the Java3DBrowser, in which case the default browser class set above is stored.
            if (!browserClass.equals("com.belretra.x3d.java3d.Java3DBrowser")) {
                ApplicationConfig.setProperty("Setup3D.softwareBrowser", browserClass);
            } else {
                ApplicationConfig.setProperty("Setup3D.softwareBrowser", "com.belretra.x3d.blaxxun.BlaxxunBrowser");
            }
        }
        
        // disable Direct3D-button on NT:
        if (System.getProperty("os.name").equals("Windows NT")) {
            // autoConfigure also skips the Direct3D benchmark under this OS name.
            this.direct3dButton.setEnabled(false);
        }

        // size window to preferred-size:
        this.pack();
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The fixed 300x200 size replaces the packed size, clamped to the screen, e.g. on a
        // 1024x768 screen the size stays 300x200.
        Dimension size = new Dimension(300, 200);
        if (screenSize.width < size.width) {
            size.width = screenSize.width;
        }
        if (screenSize.height < size.height) {
            size.height = screenSize.height;
        }
        this.setSize(size);
        
        // place dialog in the center of the screen:
        Point location = new Point();
        // Centres the window, e.g. on a 1024x768 screen x = 512 - 150 = 362 and y = 384 - 100 =
        // 284.
        location.x = (screenSize.width / 2) - (size.width / 2);
        location.y = (screenSize.height / 2) - (size.height / 2);
        this.setLocation(location.x, location.y);

        this.setVisible(true);
        
        // The window is already visible, so the automatic configuration dialogs have a shown
        // parent. Its result is only written to disk later, when OK runs applySelection.
        if (autoconfig) {
            this.autoConfigure();
        }
    }
    
    // initialize string resources:
    public final void initLocalisation() {
        ApplicationConfig conf = ApplicationConfig.instance;
        Vector localeVect = conf.getSupportedLocales(this.appName);
        conf.initializeLocalisation(this.appName, localeVect);
    }
    
    // creates all components according to layout and adds them to the contentpane:
    public final void initLayout() {
        // Header and footer go to the north and south of the content pane, with the renderer
        // buttons filling the centre.
        JComponent headerPanel = this.createHeaderPanel();
        this.setTitle("3D-Setup");
        JComponent rendererPanel = this.createRendererPanel();
        rendererPanel.setBorder(new EmptyBorder(10, 30, 10, 30));
        JComponent footerPanel = this.createFooterPanel();
        
        if (headerPanel != null) {
            getContentPane().add(headerPanel, BorderLayout.NORTH);
        }
        getContentPane().add(rendererPanel, BorderLayout.CENTER);
        getContentPane().add(footerPanel, BorderLayout.SOUTH);
    }
    
    // creates component that is contained within the header-area:
    public final JComponent createHeaderPanel()
    {
        JPanel ret = new JPanel(new BorderLayout());
        
            // The label sits in column 0 and the glue in column 1 takes all extra width (weightx
            // 1.0), which keeps the text left-aligned.
            JPanel headerLineInner = new JPanel(new GridBagLayout());
            GridBagConstraints gbc2 = new GridBagConstraints();
            
            JLabel textline = new JLabel(getString("Setup3D.Choose3D"));
            textline.setForeground(Color.black);
            gbc2.gridx = 0; gbc2.gridy = 0;
        gbc2.insets = new Insets(5, 5, 3, 0);
        headerLineInner.add(textline, gbc2);
            gbc2.gridx++;
            gbc2.weightx = 1.0;
            headerLineInner.add(Box.createHorizontalGlue(), gbc2);
            ret.add(headerLineInner, BorderLayout.CENTER);

        return ret;
    }
    
    // creates the panel with the renderer choices:
    public final JComponent createRendererPanel() {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // WEST keeps the radio buttons left-aligned inside their cells.
        gbc.anchor = GridBagConstraints.WEST;
        
        this.openGlButton.setToolTipText(getString("Setup3D.OpenGL.tooltip"));
        openGlButton.setText("OpenGL");
        openGlButton.setSelected(true);
        gbc.gridx = 0;
        // gridy starts as GridBagConstraints.RELATIVE (-1), so the first increment puts OpenGL in
        // row 0, then Direct3D in row 1 and software in row 2.
        ++gbc.gridy;
        ret.add(openGlButton, gbc);
    
        direct3dButton.setToolTipText(getString("Setup3D.Direct3D.tooltip"));
        direct3dButton.setText("Direct3D");
        ++gbc.gridy;
        ret.add(direct3dButton, gbc);
        
        softwareButton.setToolTipText(getString("Setup3D.Software.tooltip"));
        softwareButton.setText("Software");
        ++gbc.gridy;
        ret.add(softwareButton, gbc);
        
        // The buttons join the group after OpenGL was preselected, so that button stays the single
        // selected default until a saved or automatic mode replaces it.
        browserGroup.add(softwareButton);
        browserGroup.add(openGlButton);
        browserGroup.add(direct3dButton);
        return ret;
    }
    
    // creates the footer with a separator and the button line:
    public final JComponent createFooterPanel() {
        JPanel ret = new JPanel(new BorderLayout());
        JComponent buttonline = this.createButtonPanel();
        buttonline.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ret.add(new JSeparator(), BorderLayout.NORTH);
        // EAST pushes the OK/CANCEL pair to the right edge below the separator.
        ret.add(buttonline, BorderLayout.EAST);
        
        return ret;
    }
    
    // creates the OK and CANCEL buttons:
    public final JComponent createButtonPanel() {
        // One row with two columns of equal width and a 5-pixel gap.
        JPanel ret = new JPanel(new GridLayout(1, 2, 5, 5));
        
        JButton b = new JButton(getString("OK"));
        b.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                Setup3D.handleOkAction(Setup3D.this, e);
            }
        });
        ret.add(b);
        
        JButton cancelButton = new JButton(getString("CANCEL"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                Setup3D.exitApplication();
            }
        });
        ret.add(cancelButton);
        
        // Pressing Enter in the window fires OK.
        this.getRootPane().setDefaultButton(b);
        return ret;
    }
    
    /**
     * Generate the classpath by collecting all jar-files in a directory.
     */
    public final String buildClassPath() {
        // Each jar adds a path separator in front of its entry, so the result starts with a
        // separator or is empty. With baseDir "app" and files a.jar and b.txt on Windows it is
        // ";app\a.jar".
        String cpath = "";
        String prefix = "";
        File dir = null;
        if (baseDir == null) {
            dir = new File(".");
        } else {
            dir = new File(baseDir);
            prefix = baseDir + File.separator;
        }
        // list() returns null if the folder is unreadable; the result is then an empty string.
        String[] files = dir.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].endsWith(".jar")) {
                    cpath += File.pathSeparator + prefix + files[i];
                }
            }
        }
        return cpath;
    }

    // replaces current java3d-installation with source-directory:
    public final void copyRuntime(String runtimeSource) {
        // The copy targets the runtime folder that runBenchmark starts the child JVM from, so the
        // copied runtime is the one the test program runs in. A failed copy is only logged.
        File srcDir = new File(runtimeSource);
        File destDir = new File(this.runtimeDir);
        try {
            Utilities.copy(srcDir, destDir, true);
        } catch (IOException ex) {
            System.out.println("Could not copy directory " + srcDir + " to " + destDir);
        }
    }
    
    // selects the renderer button and sets the browser properties:
    public final void selectRenderer(int renderingMode) {
        String browserClass;
        // Mode 0 sets the stored software fallback browser; every other value is treated as a
        // hardware mode, and anything other than 1 means Direct3D.
        if (renderingMode == 0) {
            // software rendering uses the configured fallback browser:
            this.softwareButton.setSelected(true);
            browserClass = ApplicationConfig.getProperty("Setup3D.softwareBrowser");
        } else {
            // set java3d-jre to application-directory:
            String jrePath;
            if (renderingMode == 1) {
                this.openGlButton.setSelected(true);
                jrePath = this.openGlJrePath;
            } else {
                this.direct3dButton.setSelected(true);
                jrePath = this.direct3dJrePath;
            }
            // The runtime is copied only for a legacy installation. Otherwise only the properties
            // change.
            if (isLegacyJava3D()) {
                this.copyRuntime(jrePath);
            }
            browserClass = "com.belretra.x3d.java3d.Java3DBrowser";
        }
        ApplicationConfig.setProperty("X3DControl.browser", browserClass);
        // The stored mode is what the constructor reads back to preselect a button on the next
        // start.
        ApplicationConfig.setProperty("Setup3D.selectedBrowser", Integer.toString(renderingMode));
    }
    
    // does validation runs and decides which installation should be selected:
    public final void autoConfigure() {
        // display info-text:
        JOptionPane.showMessageDialog(this, getString("Setup3D.AutoConfig.Page1"), 
                "Setup3D", JOptionPane.INFORMATION_MESSAGE);
        
        // show busy-cursor:
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The same yes/no question follows each benchmark run.
        String message = getString("Setup3D.AutoConfig.Question");
        
        // validation-loop:
        int[] openGlResults = new int[3];
        // For a legacy installation, the OpenGL runtime must be in place before the test JVM
        // starts so that this run measures OpenGL.
        if (isLegacyJava3D()) {
            copyRuntime(this.openGlJrePath);
        }
        this.runBenchmark(openGlResults, "ogl");
        Object[] options = { getString("YES"), getString("NO") };
        openGlResults[2] = JOptionPane.showOptionDialog(this, message, "OpenGL",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
        // YES_OPTION is 0, so a yes becomes 1; no, or closing the dialog (-1), becomes 0 and
        // zeroes the score.
        if (openGlResults[2] == JOptionPane.YES_OPTION) openGlResults[2] = 1; else openGlResults[2] = 0;
        
        int[] direct3dResults = new int[3];
        // On this OS the Direct3D results stay all zero, so d3d scores 0 and OpenGL or software
        // wins.
        if (!System.getProperty("os.name").equals("Windows NT")) {
            // direct3d is not available on NT:
            if (isLegacyJava3D()) {
                copyRuntime(this.direct3dJrePath);
            }
            this.runBenchmark(direct3dResults, "d3d");
            direct3dResults[2] = JOptionPane.showOptionDialog(this, message, "Direct3D",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
            if (direct3dResults[2] == JOptionPane.YES_OPTION) direct3dResults[2] = 1; else direct3dResults[2] = 0;
        }
        
        // analyse the measurement (OpenGL is kept unless Direct3D is more than 10% better):
        int ogl = 0;
        // Only a run that exited with code 0 counts; score = fps times the answer, e.g. 30 fps
        // with yes gives 30, with no gives 0.
        if (openGlResults[0] == 0) {
            ogl = openGlResults[1] * openGlResults[2];
        }
        int d3d = 0;
        if (direct3dResults[0] == 0) {
            d3d = direct3dResults[1] * direct3dResults[2];
        }
        int choice;
        // Example: ogl = 20 lets Direct3D win only above 22; d3d = 22 keeps OpenGL, d3d = 23 picks
        // Direct3D. The winner must still reach a score of 5, otherwise software (0) is chosen.
        if ((ogl * 1.1) >= d3d) {
            // ogl is at least as good as d3d => so take opengl
            choice = (ogl >= 5) ? 1 : 0;
        } else {
            // choose d3d or no-3d:
            choice = (d3d >= 5) ? 2 : 0;
        }
        
        // The choice also indexes RENDERER_NAMES for the final message, so it must stay 0, 1 or 2.
        this.selectRenderer(choice);
        
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        String finalPage = MessageFormat.format(getString("Setup3D.AutoConfig.Page2"), 
                new Object[] { RENDERER_NAMES[choice] });
        JOptionPane.showMessageDialog(this, finalPage, "Setup3D", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Fills results in place: [0] exit code of the test program (-1 if it never finished), [1] the
     * frame rate read from its output, [2] is left for the caller's yes/no answer.
     */
    public final void runBenchmark(int[] results, String rendererName) {
        // preset error code in case the process can not be started:
        results[0] = -1;
        try {
            Runtime rt = Runtime.getRuntime();
            // get the complete application-path:
            File javaDir = new File(this.runtimeDir);
            // Without a runtime folder the test uses the JVM that runs this setup.
            if (!javaDir.exists()) javaDir = new File(System.getProperty("java.home"));
            String javaPath = javaDir.getAbsolutePath();
            // use the current classpath, or collect the jars if it is not set:
            String classPath = System.getProperty("java.class.path");
            if (classPath == null) {
                // Prepending '.' turns the leading separator of buildClassPath into a
                // working-directory entry, e.g. ".;app\a.jar".
                classPath = '.' + this.buildClassPath();
            }
            // build the command line for the test program:
            Vector cmd = new Vector();
            // javaw is used when the file separator is a backslash, plain java otherwise.
            cmd.add(javaPath + (File.separatorChar == '\\' ? "/bin/javaw" : "/bin/java"));
            if (rendererName != null) {
                // Passes the renderer name ("ogl" or "d3d") to the child JVM as a system property.
                cmd.add("-Dj3d.rend=" + rendererName);
            }
            cmd.add("-classpath");
            if (this.baseDir == null) {
                cmd.add(classPath);
            } else {
                // The base folder is appended so that classes stored as files there can be found
                // as well.
                cmd.add(classPath + File.pathSeparator + this.baseDir);
            }
            // StreamPumpThread parses any output line containing "fps=" into results[1], so the
            // test program must print its rate in that form.
            cmd.add("com.belretra.x3d.java3d.Setup3DTestApp");
            
            // Passing an array gives each argument as its own token, so paths containing spaces
            // are not split.
            Process proc = rt.exec((String[]) cmd.toArray(new String[cmd.size()]));

            // spawn two threads to get error-message and testing info from proc 
            StreamPumpThread errorStream = new StreamPumpThread(this, proc.getErrorStream(), "ERROR", results);
            StreamPumpThread inputStream = new StreamPumpThread(this, proc.getInputStream(), "OUTPUT", results);

            errorStream.start();
            inputStream.start();

            // wait for termination of child process and get returncode:
            results[0] = proc.waitFor();
            // The waitFor above blocks the caller, here the setup window's thread, until the test
            // program exits.
            System.out.println("ExitValue: " + results[0]);

        } catch (Throwable t) {
            // Any failure leaves results[0] at -1, which makes the renderer score 0 in
            // autoConfigure.
            System.out.println("Could not start test program, reason:\n  " + t.getMessage());
        }
    }

    public static String getString(String key) {
        // Valid only after initLocalisation has run.
        return ApplicationConfig.getLocalizedString(key);
    }
    
    public static void exitApplication()
    {
        // Ends the whole JVM, so callers need no window disposal afterwards.
        System.exit(0);
    }
    
    public static void main(String[] args) {
        try {
          // Set before the window is built so its components take the system look; a failure
          // leaves the default look.
          UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
          System.err.println("Couldn't set System look and feel: " + e.getMessage());
        }
        
        new Setup3D(args);
    }
    
    public static boolean isLegacyJava3D() {
        // The check runs once; later calls return the cached answer even after a copy has changed
        // the runtime folder.
        if (legacyJava3dState == -1) {
            // a runtime containing j3daudio.dll is a legacy Java3D installation:
            File file = new File(legacyRuntimeDir, "bin/j3daudio.dll");
            if (file.exists()) {
                legacyJava3dState = 1;
            } else {
                legacyJava3dState = 0;
            }
            System.out.println("isLegacyJava3D set to " + legacyJava3dState);
        }
        if (legacyJava3dState > 0) {
            return true;
        }
        return false;
    }
    
    // ACTION-HANDLING --------------------------------------------------------

    public static void handleOkAction(Setup3D context, java.awt.event.ActionEvent e) {
        // Static bridge from the OK listener to the window instance.
        context.applySelection();
    }
    
    /**
     * Evaluates selected button. Force exit-handler.
     *
     */
    private void applySelection() {
        int renderingMode;
        // If neither software nor OpenGL is selected, the mode falls to Direct3D.
        if (this.softwareButton.isSelected()) {
            renderingMode = 0;
        } else if (this.openGlButton.isSelected()) {
            renderingMode = 1;
        } else {
            renderingMode = 2;
        }
        
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        this.selectRenderer(renderingMode);
        
        // store all properties to disk
        ApplicationConfig app = ApplicationConfig.instance;
        // Saved to the same resolved path the constructor loaded from, so the next start reads the
        // stored mode and browser.
        app.save(AppFolders.resolvePath(35, configFile));
        
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        // exit-handler (no closing of window is needed):
        exitApplication();
    }
}
