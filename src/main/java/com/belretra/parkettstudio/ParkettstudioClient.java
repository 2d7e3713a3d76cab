package com.belretra.parkettstudio;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.X3DControl;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.RedoAction;
import com.belretra.generic_client.actions.UndoAction;
import com.belretra.eroom.EroomListener;
import com.belretra.license.LicenseManager;
import com.belretra.util.AppFolders;
import com.belretra.util.ApplicationConfig;

import esign.ComponentGroup;
import esign.HsqlDatabaseManager;
import esign.ProgressMonitor;
import esign.ProgressRepainter;
import esign.TaskProgressBar;
import esign.UndoHistory;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The ParkettStudio client: the main window with the 3D view and the menus,
 * started behind the licence check.
 */
public class ParkettstudioClient extends B3DClient implements EroomListener
{
    public boolean standardMode;
    public JLabel statusBar;
    public TaskProgressBar progressBar;
    public HsqlDatabaseManager databaseManager;

    public ParkettstudioClient(String[] args)
    {
        super(args);
    }

    public static void main(String[] args)
    {
        AppFolders.initialize();
        new ParkettstudioClient(args).start();
    }

    @Override
    public void setStatus(String s)
    {
        if (splashWindow != null)
        {
            splashWindow.setText(s);
        }
    }

    public final void setStatusBarText(String s)
    {
        statusBar.setText(s);
    }

    @Override
    public void startApplication()
    {
        createFrame();
        LicenseManager.verifyWithFrame(frame, "config/ParkettstudioClient.xdat");
        create3DView();
        createMenus();
        restoreWindowBounds();
        showMainFrame();
    }

    /**
     * Creates the main window with its empty menu bar and status bar.
     */
    public final void createFrame()
    {
        frame = mainFrame = new JFrame(LicenseManager.getProductTitle(ApplicationConfig.instance));
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        menuBarGroup = new ComponentGroup(menuBar);
        statusBar = new JLabel(" ");
        progressBar = new TaskProgressBar();
        JPanel status = new JPanel(new BorderLayout());
        status.add(statusBar, BorderLayout.CENTER);
        status.add(progressBar, BorderLayout.EAST);
        frame.getContentPane().add(status, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
    }

    /**
     * Creates the configured 3D browser with the start world and its control.
     */
    public final void create3DView()
    {
        browser = createBrowser();
        if (browser != null)
        {
            panel = browser.getPanel("x3d/Start.wrl");
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            control = new X3DControl(browser, this);
        }
    }

    /**
     * Creates the undo history and the menus of the GenericMenuBar.
     */
    public final void createMenus()
    {
        clientDisplay = new UndoHistory();
        undoAction = BaseAction.create(UndoAction.class);
        redoAction = BaseAction.create(RedoAction.class);

        actionBuilder = createActionBuilder(this);
        actionBuilder.build();
        menuBarGroup.refreshRecursive(true);
        initViewMenu((JMenu)menuBarGroup.findById("ViewMenu").component);
    }

    public static Locale getLocale()
    {
        return instance.locale;
    }

    /**
     * Returns a monitor that shows the progress of a task in the status bar.
     */
    public ProgressMonitor createProgressBarMonitor(boolean show)
    {
        return new ProgressRepainter(progressBar, show);
    }

    /**
     * The room was cleared: its edits can no longer be undone.
     */
    public void cleared()
    {
        clientDisplay.discardAllEdits();
        updateState();
    }

    /**
     * Returns the quote database, started on first use.
     */
    public final HsqlDatabaseManager getDatabaseManager()
    {
        if (databaseManager == null)
        {
            databaseManager = new HsqlDatabaseManager();
            databaseManager.startDatabase(2);
        }
        return databaseManager;
    }

    @Override
    public void onExit()
    {
        if (databaseManager != null)
        {
            HsqlDatabaseManager.shutdownDatabase();
        }
    }

    // Room documents are read and written by com.belretra.eroom.EroomViewer,
    // which is not in the build yet: open and save as do nothing until then.
    @Override
    public void openFile()
    {
    }

    @Override
    public void saveAs()
    {
    }
}
