/*
 * Lists three ways something stops: by the user, at a maximum duration, or by interruption.
 */
package unnamed;

public enum StopReason {
   USER,
   MAX_DURATION,
   INTERRUPTED;
}
