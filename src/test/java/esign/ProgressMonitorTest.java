/*
 * Checks that the caller-side progress methods of ProgressMonitor reach the on... methods a class
 * implements, and that a ProgressTracker passes its share of the work on to its parent.
 */
package esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The two sets of progress names reach the same calls; a ProgressTracker reports its share to its parent. */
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
        // The 3 + 2 + 1 from worked, increment and advance all end up in worked.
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
        // The tracker owns 20 of the parent's work spread over 4 steps, so one step is 20 / 4 = 5.
        assertEquals(5.0, parent.worked, 1e-9);
        sub.done();
        // done hands over the 15 still owed, which brings the parent to the full 20.
        assertEquals(20.0, parent.worked, 1e-9);
    }
}
