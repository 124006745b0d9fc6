/*
 * Checks how RelationalNeighborClassifier scores a homogenous node. Each labelled neighbour adds
 * the weight found for the node-and-neighbour pair to its class, and an edge whose weight isn't
 * found adds 1. The sums are then divided by their total. The second call shows that entries in
 * the estimates map replace a neighbour's label or drop the neighbour.
 */
package relational.classifier;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

import relational.preprocessing.XMLFilter;

import weka.core.FastVector;
import weka.core.Instances;

public class RelationalNeighborClassifierTest {

	/**
	 * Node 1 has two labelled neighbours, both weighted under "1_<neighbour>"; node 4 is linked to
	 * node 1 without a weight.
	 */
	static final String GRAPH = "<DataSet type=\"homogenous\">"
			+ "<TOBJECT tid=\"1\" classes=\"a\"/><TOBJECT tid=\"2\" classes=\"a\"/>"
			+ "<TOBJECT tid=\"3\" classes=\"b\"/><TOBJECT tid=\"4\" classes=\"b\"/>"
			+ "<LINK toid1=\"1\" toid2=\"2\"/><LINK toid1=\"1\" toid2=\"3\"/><LINK toid1=\"4\" toid2=\"1\"/>"
			+ "<Weights><Weight toid1=\"1\" toid2=\"2\" value=\"5\"/><Weight toid1=\"1\" toid2=\"3\" value=\"2\"/>"
			+ "<Weight toid1=\"4\" toid2=\"1\" value=\"1.9\"/></Weights></DataSet>";

	@Test
	public void weightsKeyedNodeNeighbourCount() throws Exception {
		XMLFilter.multilabel = false;
		XMLFilter xml = new XMLFilter(new ByteArrayInputStream(GRAPH.getBytes()));
		xml.start();
		new Acmclassifier(xml.graph, false, xml.labels, "homogenous");
		HashMap nodes = (HashMap) xml.graph.getUserDatum("Node_Id");
		FastVector train = new FastVector();
		train.addElement(nodes.get(new Integer(2)));
		train.addElement(nodes.get(new Integer(3)));
		train.addElement(nodes.get(new Integer(4)));
		FastVector test = new FastVector();
		test.addElement(nodes.get(new Integer(1)));
		// Node 1 is the only test node, and its three neighbours are the training nodes whose
		// labels vote.
		Instances trainInst = Acmclassifier.setupInstances(train, xml.labels);
		Instances testInst = Acmclassifier.setupInstances(test, xml.labels);
		RelationalNeighborClassifier rn = new RelationalNeighborClassifier();
		rn.buildClassifier(trainInst);

		HashMap estimates = new HashMap();
		double[] d = rn.distributionForInstance(xml.graph, testInst.instance(0), estimates, xml.weights, "homogenous");
		// a: 5, b: 2 + 1 (the weight 1.9 is left out by the reader, so that edge counts 1)
		assertEquals(5.0 / 8, d[0], 1e-9);
		assertEquals(3.0 / 8, d[1], 1e-9);

		// an estimate replaces a neighbour's label, and -2 leaves the neighbour out
		estimates.put(new Integer(3), new Integer(0));
		estimates.put(new Integer(4), new Integer(-2));
		d = rn.distributionForInstance(xml.graph, testInst.instance(0), estimates, xml.weights, "homogenous");
		// With node 3 counted as class a and node 4 dropped, a gets 5 + 2 = 7 out of 7, so 1.0.
		assertEquals(1.0, d[0], 1e-9);
	}
}
