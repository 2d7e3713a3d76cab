/*
 * Shows a modal progress dialog while a task runs on a separate thread. run stores the task and
 * shows the dialog, and setVisible blocks the caller. Opening the window starts a worker thread
 * that calls task.visit(this). When the visit ends, the worker queues dispose on the event thread,
 * which closes the dialog and lets run return. The task reports through the ProgressMonitor calls,
 * which forward to a ProgressRepainter and update the note label on the event thread. The Cancel
 * button and the window's close box only set a volatile flag, which the task reads through
 * isCanceled.
 */
package esign;

import com.belretra.util.ApplicationConfig;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog with a progress bar that runs a task in a worker thread;
 * run() returns when the task has ended. The task reports to the dialog.
 */
public class ProgressDialog extends JDialog implements ProgressMonitor
{
    public ProgressDialog(Frame owner)
    {
        // true makes the dialog modal, so setVisible in run blocks until work disposes it.
        super(owner, true);
        init();
    }

    public ProgressDialog(Dialog owner)
    {
        super(owner, true);
        init();
    }

    private void init()
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(noteLabel, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        cancelButton = new JButton(ApplicationConfig.getLocalizedString("CANCEL"));
        cancelButton.addActionListener(new ActionListener()
          {
              public final void actionPerformed(ActionEvent e)
              {
                  setCanceled(true);
              }
          });
        buttons.add(cancelButton);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);

        // Closing the window never closes the dialog directly; the dialog goes away only when the
        // task ends.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
          {
              public final void windowOpened(WindowEvent e)
              {
                  // The worker starts only once the window is open, so the dialog is on screen
                  // before the task reports. Each opening of the window starts a new thread.
                  new Thread(ProgressDialog.this::work, "ProgressDialog").start();
              }

              public final void windowClosing(WindowEvent e)
              {
                  // When the dialog is not cancelable, its Cancel button is hidden and the close
                  // box is ignored.
                  if (cancelButton.isVisible())
                    setCanceled(true);
              }
          });
        pack();
        // The dialog is made at least 400 pixels wide and keeps its packed height.
        setSize(Math.max(getWidth(), 400), getHeight());
    }

    public void setCancelable(boolean cancelable)
    {
        cancelButton.setVisible(cancelable);
    }

    public void setShowProgress(boolean show)
    {
        bar.setStringPainted(show);
    }

    /** Shows the dialog and runs the task; returns when the task has ended. */
    public void run(SceneVisitor task)
    {
        // The task must be stored before setVisible, because the worker thread started on opening
        // reads this field.
        this.task = task;
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void execute(SceneVisitor task)
    {
        run(task);
    }

    private void work()
    {
        try
        {
            task.visit(this);
        }
        finally
        {
            // dispose is queued even when the task throws, so run returns in every case. The
            // exception goes on only in the worker thread.
            EventQueue.invokeLater(this::dispose);
        }
    }

    // ProgressMonitor

    public void start(String name, int total)
    {
        repainter.start(name, total);
        // The task name also becomes the visible note.
        setNote(name);
    }

    public void done()
    {
        repainter.done();
    }

    public void advance(double work)
    {
        repainter.advance(work);
    }

    public void advanceBy(int work)
    {
        // Whole units reach the same repainter advance call that fractional work uses.
        repainter.advance(work);
    }

    public void setNote(final String text)
    {
        // Progress calls come from the worker thread, so the label is changed on the event thread.
        EventQueue.invokeLater(new Runnable()
          {
              public final void run()
              {
                  noteLabel.setText(text);
              }
          });
    }

    public boolean isCanceled()
    {
        return cancelled;
    }

    public void setCanceled(boolean canceled)
    {
        // The event thread writes this flag and the worker thread reads it, which is why the field
        // is volatile.
        cancelled = canceled;
    }

    // Instance data

    public volatile boolean cancelled;

    private final JLabel noteLabel = new JLabel(" ");
    private final TaskProgressBar bar = new TaskProgressBar();
    /**
     * Shares the bar laid out in init, so progress fed to the repainter appears in this dialog.
     */
    private final ProgressRepainter repainter = new ProgressRepainter(bar, false);
    private JButton cancelButton;
    private SceneVisitor task;
}
