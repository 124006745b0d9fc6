package relational.classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

import relational.preprocessing.Sampling;
import relational.preprocessing.XMLFilter;
import relational.preprocessing.XMLFilter2;

import weka.core.FastVector;
import weka.core.Instances;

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

	/** Reads a homogenous graph given as XML text. */
	static XMLFilter graph(String xmlText) throws Exception {
		XMLFilter xml = new XMLFilter(new ByteArrayInputStream(xmlText.getBytes()));
		xml.start();
		return xml;
	}

	/** The graph's nodes with the given ids, in that order. */
	static FastVector nodes(XMLFilter xml, int... ids) {
		HashMap nodes = (HashMap) xml.graph.getUserDatum("Node_Id");
		FastVector v = new FastVector();
		for (int i = 0; i < ids.length; i++) {
			v.addElement(nodes.get(new Integer(ids[i])));
		}
		return v;
	}

	/** One model giving node 1 the first row of probabilities and node 2 the second. */
	static HashMap model(double[] node1, double[] node2) {
		HashMap m = new HashMap();
		m.put(new Integer(1), node1);
		m.put(new Integer(2), node2);
		return m;
	}

	static final String TWO_NODES = "<DataSet type=\"homogenous\">"
			+ "<TOBJECT tid=\"1\" classes=\"a\"/><TOBJECT tid=\"2\" classes=\"b\"/><Weights/></DataSet>";

	/** A model's zero is no vote: each class is the mean of the models that give it a probability. */
	@Test
	public void votingAveragesTheModelsThatVote() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter xml = graph(TWO_NODES);
		Acmclassifier acm = new Acmclassifier(xml.graph, false, xml.labels, "homogenous");
		FastVector[] traintest = new FastVector[] {nodes(xml, 1, 2)};

		// node 1: class a 0.6 from the second model alone; node 2: class b 0.9 from the second model
		acm.combineModelsVoting(new HashMap[] {model(new double[] {0, 0.4}, new double[] {0.3, 0}),
				model(new double[] {0.6, 0.5}, new double[] {0.2, 0.9})}, 1, traintest);
		assertEquals(1.0, acm.acc, 1e-9);

		acm.combineModelsVoting(new HashMap[] {model(new double[] {0, 0.4}, new double[] {0.3, 0}),
				model(new double[] {0.6, 0.5}, new double[] {0.2, 0.9}),
				model(new double[] {0.6, 0.5}, new double[] {0.2, 0.9})}, 1, traintest);
		assertEquals(1.0, acm.acc, 1e-9);

		// node 1: class a from the third and fourth models
		acm.combineModelsVoting(new HashMap[] {model(new double[] {0, 0.3}, new double[] {0.3, 0.9}),
				model(new double[] {0, 0.3}, new double[] {0.3, 0.9}),
				model(new double[] {0.6, 0.3}, new double[] {0.3, 0.9}),
				model(new double[] {0.6, 0.3}, new double[] {0.3, 0.9})}, 1, traintest);
		assertEquals(1.0, acm.acc, 1e-9);

		// node 1: class a from the second and fifth models; node 2: class b from all but the third
		double[] five = new double[] {0.5, 0.9};
		acm.combineModelsVoting(new HashMap[] {model(new double[] {0, 0.3}, five),
				model(new double[] {0.6, 0.3}, five), model(new double[] {0, 0.3}, new double[] {0.5, 0}),
				model(new double[] {0, 0.3}, five), model(new double[] {0.6, 0.3}, five)}, 1, traintest);
		assertEquals(1.0, acm.acc, 1e-9);
	}

	@Test
	public void multiLabelVotingAveragesTheModelsThatVote() throws Exception {
		XMLFilter.multilabel = true;
		XMLFilter xml = graph(TWO_NODES);
		XMLFilter.multilabel = false;
		Acmclassifier acm = new Acmclassifier(xml.graph, true, xml.labels, "homogenous");
		FastVector[] traintest = new FastVector[] {nodes(xml, 1, 2)};

		acm.combineModelsVotingMulti(1, 0.5, new HashMap[] {model(new double[] {0, 0.4}, new double[] {0.3, 0}),
				model(new double[] {0.6, 0.5}, new double[] {0.2, 0.9})}, traintest);
		assertEquals(1.0, acm.micro_f1, 1e-9);

		// node 1: class b gets 0.3 from four of five models, which stays below the threshold
		acm.combineModelsVotingMulti(1, 0.5, new HashMap[] {model(new double[] {0, 0.3}, new double[] {0, 0.9}),
				model(new double[] {0.6, 0.3}, new double[] {0, 0.9}), model(new double[] {0, 0.3}, new double[] {0, 0.9}),
				model(new double[] {0, 0}, new double[] {0, 0.9}), model(new double[] {0.6, 0.3}, new double[] {0, 0.9})},
				traintest);
		assertEquals(1.0, acm.micro_f1, 1e-9);
	}

	@Test
	public void stackingFeaturesHoldEveryModel() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter xml = graph(TWO_NODES);
		new Acmclassifier(xml.graph, false, xml.labels, "homogenous");
		Instances inst = Acmclassifier.setupInstancesStack(nodes(xml, 1), xml.labels,
				new HashMap[] {model(new double[] {0.7, 0.3}, null), model(new double[] {0.4, 0.6}, null)});
		assertEquals(0.7, inst.instance(0).value(0), 1e-9);
		assertEquals(0.6, inst.instance(0).value(3), 1e-9);
	}

	/**
	 * Two runs: node 6 is misclassified in the first, nodes 5 and 7 in the second. Each run is
	 * scored on its own test nodes, F1 2/3 and 1/2.
	 */
	@Test
	public void multiLabelRunsAreScoredApart() throws Exception {
		XMLFilter.multilabel = true;
		XMLFilter xml = graph("<DataSet type=\"homogenous\">"
				+ "<TOBJECT tid=\"1\" classes=\"a\"/><TOBJECT tid=\"2\" classes=\"b\"/><TOBJECT tid=\"3\" classes=\"a\"/>"
				+ "<TOBJECT tid=\"4\" classes=\"b\"/><TOBJECT tid=\"5\" classes=\"a\"/><TOBJECT tid=\"6\" classes=\"b\"/>"
				+ "<TOBJECT tid=\"7\" classes=\"a\"/>"
				+ "<LINK toid1=\"1\" toid2=\"3\"/><LINK toid1=\"2\" toid2=\"4\"/><LINK toid1=\"5\" toid2=\"6\"/>"
				+ "<LINK toid1=\"7\" toid2=\"6\"/><Weights/></DataSet>");
		XMLFilter.multilabel = false;
		Acmclassifier acm = new Acmclassifier(xml.graph, true, xml.labels, "homogenous");
		FastVector[] traintest = new FastVector[] {nodes(xml, 1, 2, 6), nodes(xml, 3, 4, 5, 7)};
		acm.evaluateMultiLabel("RNstar", 2, xml.labels, traintest, xml.weights, 0.5);
		assertEquals((2.0 / 3 + 0.5) / 2, acm.f1, 1e-9);
	}
}
