// Stand-in for the platform's check-out state of a workable object.
package wt.vc.wip;

import java.io.Serializable;

/**
 * A plain class with seven fixed values, where the platform's type is an enumerated type whose
 * values come from a resource bundle.
 */
public final class WorkInProgressState implements Serializable {
   public static final WorkInProgressState CHECKED_IN = new WorkInProgressState("c/i");
   public static final WorkInProgressState CHECKED_OUT = new WorkInProgressState("c/o");
   public static final WorkInProgressState WORKING = new WorkInProgressState("wrk");
   public static final WorkInProgressState PRIVATE_WORKING = new WorkInProgressState("wrk-p");
   public static final WorkInProgressState TO_CHECKED_IN = new WorkInProgressState("c/i-to");
   public static final WorkInProgressState TO_DELETED = new WorkInProgressState("del-to");
   public static final WorkInProgressState PRIVATE_TO_DELETED = new WorkInProgressState("del-p");

   private final String value;

   private WorkInProgressState(String value) { this.value = value; }

   public String toString() { return value; }

   public boolean equals(Object o) { return o instanceof WorkInProgressState && value.equals(((WorkInProgressState) o).value); }

   public int hashCode() { return value.hashCode(); }
}
