package us.jalrinor.library.core;

import java.util.Comparator;

import us.jalrinor.library.model.TPWorkout;

/**
 * Sorts workouts by descending order number.
 */
class TPFetchController$37$1 implements Comparator<TPWorkout> {
   /**
    * Kept as a reference to the enclosing listener, although compare does not use it.
    */
   final TPFetchController$37 this$1;

   TPFetchController$37$1(TPFetchController$37 outer) {
      this.this$1 = outer;
   }

   /**
    * Subtracting o1 from o2 puts larger order numbers first, so 5 and 2 give 2 - 5 = -3 and the
    * workout numbered 5 sorts before the one numbered 2.
    */
   public int compare(TPWorkout o1, TPWorkout o2) {
      return o2.getOrderNumber() - o1.getOrderNumber();
   }
}
