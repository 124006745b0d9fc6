/*
 * Pairs a numeric score with a label, printed as label:value.
 */
package garnora.types;

public class Score{

	public Score(double v, String l){ value=v;label=l;}
	public double value;
	public String label;
	
	public String toString(){
	   return label+":"+new Double(value).toString();
	}
	
};
