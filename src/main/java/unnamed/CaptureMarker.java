/*
 * Immutable value pairing a note identifier with a start time, compared and hashed by both fields.
 * It also carries two shared regular expressions that pull the "noteId" string and the "startedAt"
 * number out of JSON-like text.
 */
package unnamed;

import kotlin.text.Regex;

public final class CaptureMarker {
   /**
    * Group 1 captures the quoted value after the "noteId" key, allowing whitespace around the
    * colon; the value stops at the next double quote, so escaped quotes are not handled.
    */
   public static final Regex NOTE_ID_PATTERN = new Regex("\"noteId\"\\s*:\\s*\"([^\"]+)\"");
   /**
    * Group 1 captures one or more unsigned digits, so a negative or quoted number does not match.
    */
   public static final Regex STARTED_AT_PATTERN = new Regex("\"startedAt\"\\s*:\\s*(\\d+)");
   public final String noteId;
   public final long startedAt;

   public CaptureMarker(String noteId, long startedAt) {
      this.noteId = noteId;
      this.startedAt = startedAt;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof CaptureMarker) {
            CaptureMarker marker = (CaptureMarker)other;
            if (this.noteId.equals(marker.noteId) && this.startedAt == marker.startedAt) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      int result = this.noteId.hashCode();
      // Combines both fields as noteId.hashCode() * 31 + Long.hashCode(startedAt), consistent with
      // equals.
      return result * 31 + Long.hashCode(this.startedAt);
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("CaptureMarker(noteId=");
      sb.append(this.noteId);
      sb.append(", startedAt=");
      sb.append(this.startedAt);
      sb.append(")");
      return sb.toString();
   }
}
