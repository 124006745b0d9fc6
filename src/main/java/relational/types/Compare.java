package relational.types;

/**
 * Simple interface for ordering comparisons.
 * 
 */

public interface Compare {
  /**
   * Returns true when obj1 should be placed before obj2.
   */
  public boolean lessThan(Object obj1, Object obj2);
  public boolean lessThanOrEqual(Object obj1, Object obj2);
}
