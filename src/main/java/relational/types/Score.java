/*
 * Pairs a numeric score with an integer label, printed as "label:value".
 */
package relational.types;

public class Score {
  public double value;
  public int label;

  public Score(double v, int l) {
    value = v;
    label = l;
  }
  public String toString(){
	  return new Integer(label).toString() + ":" + new Double(value).toString();
  }

}
