/*
 * Callback told that a job has ended and whether it needs rescheduling.
 */
package unnamed;

public interface JobListener {
    void onJobFinished(JobId id, boolean needsReschedule);
}
