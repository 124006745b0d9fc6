/*
 * Extends relational.types.Compare with strict and non-strict ordering tests on two objects.
 */
package garnora.types;

public interface Compare extends relational.types.Compare
{
  public boolean lessThan(Object l, Object r);
  public boolean lessThanOrEqual(Object l, Object r);
}
