/*
 * Declares an empty class in the evaluation package.
 */
package relational.evaluation;

public class MainOptimalTH{}
