package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

/** The two sets of progress names reach the same calls; a ProgressTracker reports its share to its parent; a ProgressEstimator estimates only a known total. */
class ProgressMonitorTest {

    /** Implements only the "on..." names, like CancelableProgressListener. */
    static class Recorder implements ProgressMonitor {
        int total;
        double worked;
        String note;
        boolean canceled;
        public void onStatus(String name, int total) { this.total = total; }
        public void onProgress(double work) { worked += work; }
        public void onSteps(int work) { worked += work; }
        public void onTitle(String text) { note = text; }
        public void setCancelled(boolean c) { canceled = c; }
        public void done() { }
        public boolean isCanceled() { return canceled; }
    }

    @Test
    void callerNamesReachTheImplementedOnes() {
        Recorder r = new Recorder();
        r.beginTask("import", 100);
        r.worked(3);
        r.increment(2);
        r.advance(1);
        r.setMessage("file");
        r.setCanceled(true);
        assertEquals(100, r.total);
        assertEquals(6.0, r.worked, 1e-9);
        assertEquals("file", r.note);
        assertTrue(r.isCanceled());
    }

    @Test
    void aTrackerSpreadsItsShareOverItsOwnSteps() {
        Recorder parent = new Recorder();
        ProgressTracker sub = new ProgressTracker(parent, 20);
        sub.start("textures", 4);
        sub.advanceBy(1);
        assertEquals(5.0, parent.worked, 1e-9);
        sub.done();
        assertEquals(20.0, parent.worked, 1e-9);
    }

    /** A task of unknown size (-1) gets no remaining time, however long it runs. */
    @Test
    void anEstimateNeedsAKnownTotal() throws Exception {
        Recorder shown = new Recorder();
        ProgressEstimator estimator = new ProgressEstimator(shown, new MessageFormat("{0} s"), new MessageFormat("{0} min"));
        estimator.start("upload", -1);
        for (int i = 0; i < 4; i++) {
            Thread.sleep(5);
            // more than a second since the last estimate
            estimator.lastUpdate = 0;
            estimator.advance(1);
        }
        assertNull(shown.note);
    }
}
