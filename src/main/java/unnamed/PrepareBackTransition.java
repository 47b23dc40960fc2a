/*
 * A Runnable holding one FragmentStack; its run returns at once without touching it.
 */
package unnamed;

public final class PrepareBackTransition implements Runnable {
    public final FragmentStack manager;

    public PrepareBackTransition(FragmentStack manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
    }
}
