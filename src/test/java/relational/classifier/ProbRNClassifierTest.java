/*
 * Checks two probabilistic relational-neighbour estimates on a heterogenous graph, where task
 * nodes meet only through shared objects. ProbRNMultiHop must count a node reached by two paths
 * only once. The geometric-mean variant of ProbRNClassifier must return a node's own estimate
 * unchanged when no other task node shares its object.
 */
package relational.classifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import relational.helper.DataSetHelper;
import relational.preprocessing.XMLFilter;
import relational.types.BipartGraph;

import weka.core.FastVector;
import weka.core.Instances;

public class ProbRNClassifierTest {

	/**
	 * Node 1 shares object 101 with nodes 2 and 3, which both reach node 4 through a weighted edge;
	 * node 5 sits alone on object 105.
	 */
	static final String GRAPH = "<DataSet type=\"heterogenous\">"
			+ "<TOBJECT tid=\"1\" classes=\"a\"/><TOBJECT tid=\"2\" classes=\"a\"/><TOBJECT tid=\"3\" classes=\"b\"/>"
			+ "<TOBJECT tid=\"4\" classes=\"c\"/><TOBJECT tid=\"5\" classes=\"a\"/>"
			+ "<OOBJECT oid=\"101\"/><OOBJECT oid=\"102\"/><OOBJECT oid=\"103\"/><OOBJECT oid=\"105\"/>"
			+ "<LINK ooid=\"101\" toid=\"1\"/><LINK ooid=\"101\" toid=\"2\"/><LINK ooid=\"101\" toid=\"3\"/>"
			+ "<LINK ooid=\"102\" toid=\"2\"/><LINK ooid=\"102\" toid=\"4\"/><LINK ooid=\"103\" toid=\"3\"/>"
			+ "<LINK ooid=\"103\" toid=\"4\"/><LINK ooid=\"105\" toid=\"5\"/>"
			+ "<Weights><Weight toid1=\"2\" toid2=\"4\" value=\"3\"/><Weight toid1=\"3\" toid2=\"4\" value=\"3\"/></Weights>"
			+ "</DataSet>";

	@Test
	public void multiHopCountsAFartherNodeOnce() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter xml = AcmclassifierTest.graph(GRAPH);
		new Acmclassifier(xml.graph, false, xml.labels, "heterogenous");
		FastVector test = AcmclassifierTest.nodes(xml, 1);
		Instances testInst = Acmclassifier.setupInstances(test, xml.labels);
		ProbRNMultiHop cl = new ProbRNMultiHop(xml.labels, 2, 5);
		// Nodes 2, 3 and 4 are the labelled nodes; node 1, the node being classified, is left out.
		cl.buildClassifier(Acmclassifier.setupInstances(AcmclassifierTest.nodes(xml, 2, 3, 4), xml.labels));
		// The weights are normalised for the test node, and the classifier gets these next to the
		// raw weights.
		HashMap normWeights = DataSetHelper.normalizeWeights((BipartGraph) xml.graph, test, xml.weights);

		// nodes 2 and 3 vote 0.5 each; node 4, reached through both, once with (0.5 + 3) / 2
		double[] d = cl.distributionForInstance(xml.graph, testInst.instance(0), new HashMap(), xml.weights,
				normWeights, 2, "heterogenous", 5, 1);
		// Class c has index 2, and only node 4 carries it: 1.75 out of 0.5 + 0.5 + 1.75 = 2.75,
		// about 0.636. Counting node 4 twice would give 3.5 / 4.5 instead.
		assertEquals(1.75 / 2.75, d[2], 1e-9);
	}

	@Test
	public void geometricMeanKeepsTheEstimateOfANodeWithoutNeighbours() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter xml = AcmclassifierTest.graph(GRAPH);
		new Acmclassifier(xml.graph, false, xml.labels, "heterogenous");
		ProbRNClassifier cl = new ProbRNClassifier(xml.labels);
		// Nodes 1 to 4 are training nodes, and node 5 is the node classified below.
		cl.buildClassifier(Acmclassifier.setupInstances(AcmclassifierTest.nodes(xml, 1, 2, 3, 4), xml.labels));
		HashMap estimates = new HashMap();
		// Node 5 is alone on object 105, so there is nothing to combine and each of the three
		// values must come back as stored.
		double[] estimate = new double[] {0.2, 0.3, 0.5};
		estimates.put(new Integer(5), estimate);
		Instances inst = Acmclassifier.setupInstances(AcmclassifierTest.nodes(xml, 5), xml.labels);
		assertArrayEquals(estimate,
				cl.distributionForInstanceGeometricMean(xml.graph, inst.instance(0), estimates, xml.weights, "heterogenous"), 1e-9);
	}
}
