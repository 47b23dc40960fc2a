/*
 * Receives a pending event together with an integer reason through dispatch.
 */
package unnamed;

public interface AnimationController {
    void dispatch(PendingEvent event, int reason);
}
