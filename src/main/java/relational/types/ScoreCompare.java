package relational.types;

/**
 * Compares scores so that higher values come first.
 *
 */

public class ScoreCompare implements Compare {

  /**
   * Returns true if obj1 has a higher score than obj2.
   */
  public boolean lessThan(Object obj1, Object obj2) {
    // The comparison is strict, so equal scores give false here but true in lessThanOrEqual.
    if (((Score)obj1).value > ((Score)obj2).value)
      return true;
    else
      return false;
  }

  /**
   * Returns true if obj1 has a higher or equal score than obj2.
   */
  public boolean lessThanOrEqual(Object obj1, Object obj2) {
    if (((Score)obj1).value >= ((Score)obj2).value)
      return true;
    else
      return false;
  }
}
