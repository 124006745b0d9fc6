package relational.classifier;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import relational.preprocessing.Sampling;
import relational.preprocessing.XMLFilter;
import relational.preprocessing.XMLFilter2;

import weka.core.FastVector;

public class AcmclassifierTest {

	@Test
	public void votingAndStackingCombineTwoModels() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter2.multilabel = false;
		XMLFilter2 xml = new XMLFilter2("examples/homogenous.xml");
		xml.start();
		Acmclassifier acm = new Acmclassifier(xml.graph, false, xml.labels, "homogenous");
		Sampling s = new Sampling(xml.labels, xml.graph, "homogenous");
		s.split_sample(3);
		FastVector[] traintest = new FastVector[] {s.set1, s.set2, s.set3};

		acm.evaluate(3, "RNstar", xml.labels, traintest, xml.weights);
		HashMap rn = acm.probabilities;
		acm.evaluate(3, "WeightedAvg_LinearRegression", xml.labels, traintest, xml.weights);
		HashMap[] models = new HashMap[] {rn, acm.probabilities};

		acm.combineModelsVoting(models, 3, traintest);
		assertTrue(acm.acc > 0.7);
		acm.evaluateWithStacking(3, models, traintest);
		assertTrue(acm.acc > 0.7);
	}
}
