/*
 * Runs one multi-label RNstar pass by hand on the path 1–2–3, all of class a. An RNCMultiLabel is
 * trained on node 3 alone, and nodes 1 and 2 are classified together. The expert and result maps
 * are keyed by node id and then by class index.
 */
package relational.classifier;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import relational.preprocessing.XMLFilter;

import weka.core.Instances;

public class IterativeTest {

	/** Node 1 is labelled in the second pass, once node 2, its only neighbour, has a label. */
	@Test
	public void multiLabelRNstarCountsTheTrueLabelOnce() throws Exception {
		XMLFilter.multilabel = true;
		XMLFilter xml = AcmclassifierTest.graph("<DataSet type=\"homogenous\">"
				+ "<TOBJECT tid=\"1\" classes=\"a\"/><TOBJECT tid=\"2\" classes=\"a\"/><TOBJECT tid=\"3\" classes=\"a\"/>"
				+ "<LINK toid1=\"1\" toid2=\"2\"/><LINK toid1=\"2\" toid2=\"3\"/><Weights/></DataSet>");
		XMLFilter.multilabel = false;
		Acmclassifier acm = new Acmclassifier(xml.graph, true, xml.labels, "homogenous");
		RNCMultiLabel cl = new RNCMultiLabel();
		// The last argument 0 is the class index being built, the same index read back from expert
		// and result below.
		cl.buildClassifier(acm.setupInstancesBin(AcmclassifierTest.nodes(xml, 3), 0));
		Instances test = acm.setupInstancesBin(AcmclassifierTest.nodes(xml, 1, 2), 0);
		HashMap expert = new HashMap();
		HashMap result = new HashMap();
		HashMap probabilities = new HashMap();
		for (int id = 1; id <= 2; id++) {
			expert.put(new Integer(id), new HashMap());
			result.put(new Integer(id), new HashMap());
			// Every test node needs an entry in all three maps before the call; probabilities has
			// one slot because the graph has only class a.
			probabilities.put(new Integer(id), new double[1]);
		}
		new Iterative().RNstarMultiLabel(cl, test, acm.initializeWithZero(test), xml.graph, 0, expert, result,
				xml.weights, 0.5, probabilities, "homogenous");
		// A count of 1 rather than 2 shows that node 1's true label is entered once, even though
		// node 1 is labelled only on a later pass.
		assertEquals(new Integer(1), ((HashMap) expert.get(new Integer(1))).get(new Integer(0)));
		assertEquals(new Integer(1), ((HashMap) result.get(new Integer(1))).get(new Integer(0)));
	}
}
