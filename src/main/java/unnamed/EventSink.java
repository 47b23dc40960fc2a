/*
 * Callback interface that receives each SinkEvent through a single handle method.
 */
package unnamed;

public interface EventSink {
    void handle(SinkEvent event);
}
