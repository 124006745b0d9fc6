/*
 * Orders Score objects by value in reverse, so a larger value counts as less. Both arguments must
 * be Score.
 */
package garnora.types;

public class ScoreCompare implements Compare
{
  public boolean lessThan(Object l, Object r){
          if ((((Score)l).value) > (((Score)r).value)) 
        	  return true; 
          else 
        	  return false;
      }

  public boolean lessThanOrEqual(Object l, Object r){
      if ((((Score)l).value) >= (((Score)r).value))
    	  return true;
      else 
    	  return false;
  }

}
