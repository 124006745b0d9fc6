package consoleProgram;

/**
 * The settings of an experiment that is run without an XML graph.
 */
public class ExtendedConfig {

	public String parameterName;

	public int numberOfCrossValidation;

	/**
	 * The number of nearest rows each row of the data file is linked to
	 */
	public int HOW_MANY_NEIGHBORS;

	/**
	 * Whether the numeric attributes are scaled to [0,1] before the distances are computed
	 */
	public boolean normalizeValues;

	/**
	 * "cv" for cross validation, anything else for leave-one-out
	 */
	public String testMethod;

	public String getParameterName(){
		return parameterName;
	}

	public String getTestMethod(){
		return testMethod;
	}

	public int getNumFoldsCrossValidation(){
		return numberOfCrossValidation;
	}
}
