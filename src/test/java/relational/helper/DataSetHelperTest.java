/*
 * Checks DataSetHelper from two sides. A set saved with saveTrainTest must read back through
 * ReadXMLTraintest with its multi-label flag, fold count, node ids and categories, for both
 * homogenous and heterogenous nodes. computePriors must count a node with several categories only
 * once.
 */
package relational.helper;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;

public class DataSetHelperTest {

	static FastVector categories(int... classes) {
		FastVector v = new FastVector();
		for (int i = 0; i < classes.length; i++) {
			v.addElement(new Integer(classes[i]));
		}
		return v;
	}

	@Test
	public void savedSetsReadBack() throws Exception {
		new File("target").mkdirs();
		FastVector set = new FastVector();
		set.addElement(new Node(7, categories(2)));
		set.addElement(new Node(9, categories(0, 1)));
		// Node 9 carries categories 0 and 1, so the multi-label file must keep both, in that
		// order.
		DataSetHelper.saveTrainTest(set, "target/multi.xml", true, 3, "homogenous");
		ReadXMLTraintest reader = new ReadXMLTraintest();
		reader.type = "homogenous";
		// The reader is set up through its fields, and type and filePath are set before start
		// reads the file.
		reader.filePath = "target/multi.xml";
		reader.start();
		assertEquals(true, reader.multilabel);
		assertEquals(3, reader.numFolds);
		assertEquals(2, reader.set.size());
		assertEquals(9, ((Node) reader.set.elementAt(1)).getId());
		FastVector read = ((Node) reader.set.elementAt(1)).getCategories();
		assertEquals(2, read.size());
		assertEquals(new Integer(0), read.elementAt(0));
		assertEquals(new Integer(1), read.elementAt(1));

		set = new FastVector();
		// A heterogenous node has a single label, here 1, which must read back through getLabel.
		set.addElement(new BipartiteNode(5, 1));
		DataSetHelper.saveTrainTest(set, "target/single.xml", false, 2, "heterogenous");
		reader = new ReadXMLTraintest();
		reader.type = "heterogenous";
		reader.filePath = "target/single.xml";
		reader.start();
		assertEquals(false, reader.multilabel);
		assertEquals(1, ((BipartiteNode) reader.set.elementAt(0)).getLabel());
	}

	@Test
	public void binaryPriorsCountEachNodeOnce() {
		FastVector set = new FastVector();
		set.addElement(new Node(1, categories(0, 1)));
		set.addElement(new Node(2, categories(1)));
		// For class 0, node 1 has it and node 2 doesn't, so each of the two priors is 1/2. Node
		// 1's second category must not add to the count.
		double[] priors = DataSetHelper.computePriors(set, 0, "homogenous");
		assertEquals(0.5, priors[0], 1e-9);
		assertEquals(0.5, priors[1], 1e-9);
	}
}
