/*
 * Runs Experiment.main end to end on the example graphs and reads its printed output. capture
 * swaps System.out for a buffer while a job runs and restores it even when the job throws. last
 * picks the number that follows the final occurrence of a label such as "result acc:" or "f1:".
 * The runs cover single- and multi-label classification, cross-validation, leave-one-out, saved
 * train and test sets, and an ARFF file without an XML graph. Each one asserts only that a score
 * clears a floor.
 */
package relational.evaluation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

import relational.helper.DataSetHelper;
import relational.preprocessing.Sampling;
import relational.preprocessing.XMLFilter;
import relational.preprocessing.XMLFilter2;

/**
 * Runs experiments as a user starts them, on the example graphs.
 */
public class ExperimentTest {

	static final String HOM = "examples/homogenous.xml";
	static final String HET = "examples/heterogenous.xml";

	interface Job {
		void run() throws Exception;
	}

	/** Runs the job and returns what it printed. */
	static String capture(Job job) throws Exception {
		// The original stream is kept so that later tests and JUnit print to the console again.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** Runs Experiment with the given arguments and returns what it printed. */
	static String run(String... args) throws Exception {
		// The arguments start with a multi-label flag, the graph file and its type, then the test
		// method with its fold count or set folder, then the classifier name.
		return capture(() -> Experiment.main(args));
	}

	/** The number after the last occurrence of key in the output. */
	static double last(String output, String key) {
		// trim drops the space or newline after the key, and the split keeps only the first token,
		// so any text printed after the number is ignored.
		String rest = output.substring(output.lastIndexOf(key) + key.length()).trim();
		return Double.parseDouble(rest.split("\\s+")[0]);
	}

	@Test
	public void singleLabelCrossValidationBeatsChance() throws Exception {
		String out = run("false", HOM, "homogenous", "cv", "3", "RNstar", "0.5", "false");
		assertTrue(last(out, "result acc:") > 0.7);
	}

	@Test
	public void multiLabelCrossValidationFillsTheFolds() throws Exception {
		String out = run("true", HOM, "homogenous", "cv", "3", "RNstar", "0.5", "false");
		// The output must not report set1 with a size of 0 in a multi-label split.
		assertFalse(out.contains("set1 0"));
		assertTrue(last(out, "f1:") > 0.5);
	}

	@Test
	public void leaveOneOutOnHeterogenousGraph() throws Exception {
		// The loo runs pass 0 in place of a fold count. The multi-label run is checked only for
		// reaching its result line.
		assertTrue(last(run("false", HET, "heterogenous", "loo", "0", "RNstar", "0.5", "false"), "result acc:") >= 0);
		assertTrue(run("true", HET, "heterogenous", "loo", "0", "RNstar", "0.5", "false").contains("result acc:"));
	}

	@Test
	public void multiHopOnHeterogenousGraph() throws Exception {
		String out = run("false", HET, "heterogenous", "cv", "3", "PRNMultiHop", "0.5", "false");
		assertTrue(last(out, "result acc:") > 0.7);
	}

	@Test
	public void indirectScoresOnHeterogenousGraph() throws Exception {
		assertTrue(last(run("false", HET, "heterogenous", "cv", "3", "IndRVS_Logistic", "0.5", "false"), "result acc:") > 0.5);
		assertTrue(last(run("true", HET, "heterogenous", "cv", "3", "IndRVS_Logistic", "0.5", "false"), "f1:") > 0.5);
	}

	@Test
	public void indirectScoresBeatChanceOnHomogenousGraph() throws Exception {
		String out = run("false", HOM, "homogenous", "cv", "3", "IndRVS_LinearRegression", "0.5", "false");
		assertTrue(last(out, "result acc:") > 0.5);
	}

	@Test
	public void weightedMultiLabelOnHomogenousGraph() throws Exception {
		assertTrue(last(run("true", HOM, "homogenous", "cv", "3", "WeightedAvg_Logistic", "0.5", "false"), "f1:") > 0.5);
		assertTrue(last(run("true", HOM, "homogenous", "cv", "3", "WeightedNaiveBayes", "0.5", "false"), "f1:") > 0.5);
	}

	@Test
	public void writesTheProbabilitiesOfAWeightedGraph() throws Exception {
		// The file name carries this run's classifier and its fold count of 2, and the file is
		// written in the working directory.
		File written = new File("probabilities_RNstar_2.txt");
		written.delete();
		// The final "true" is what differs from the other runs and makes the run write the file.
		run("false", HOM, "homogenous", "cv", "2", "RNstar", "0.5", "true");
		assertTrue(written.exists());
		written.delete();
	}

	@Test
	public void readsTrainAndTestSetFiles() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter2.multilabel = false;
		XMLFilter2 xml = new XMLFilter2(HOM);
		xml.start();
		Sampling s = new Sampling(xml.labels, xml.graph, "homogenous");
		s.split_sample(2);
		File dir = new File("target/sets");
		dir.mkdirs();
		// The first split becomes train.xml and the second test.xml, each saved with a fold count
		// of 2. The "sets" run below reads them from that folder.
		DataSetHelper.saveTrainTest(s.set1, "target/sets/train.xml", false, 2, "homogenous");
		DataSetHelper.saveTrainTest(s.set2, "target/sets/test.xml", false, 2, "homogenous");
		String out = run("false", HOM, "homogenous", "sets", "target/sets/", "PRNstar", "0.5", "false");
		// The run must report 18 test nodes read from test.xml.
		assertTrue(out.contains("testSize.. 18"));
		assertTrue(last(out, "result acc:") > 0.7);
	}

	@Test
	public void classifiesAnArffFileWithoutXmlGraph() throws Exception {
		File arff = new File("target/points.arff");
		arff.getParentFile().mkdirs();
		FileWriter w = new FileWriter(arff);
		w.write("@relation points\n@attribute a numeric\n@attribute b numeric\n@attribute class {x,y}\n@data\n");
		for (int i = 0; i < 40; i++) {
			// Class x rows have a from 0 to 3.8 and class y rows from 10.1 to 13.9, while b cycles
			// 0, 1, 2 in both. Same-class rows are at most about 2 apart, and the classes are at
			// least 6.2 apart in a, so a node's nearest rows share its class.
			w.write((i % 2) * 10 + i * 0.1 + "," + (i % 3) + "," + (i % 2 == 0 ? "x" : "y") + "\n");
		}
		w.close();
		XMLFilter.multilabel = false;
		String out = capture(() -> Experiment.performClassificationWithoutXmlGraph(new String[]{arff.getPath()}));
		assertTrue(last(out, "result acc") > 0.9);
	}
}
