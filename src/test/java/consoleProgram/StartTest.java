/*
 * Checks that Start.start turns the rows of a small ARFF file into a graph that XMLFilter can
 * parse. graph writes the file, asks for one neighbour per row and parses the result, and the test
 * then reads nodes back by row number from 1. Running it with and without scaling shows that
 * normalising the attributes changes which rows count as nearest.
 */
package consoleProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import relational.preprocessing.XMLFilter;
import relational.types.Node;

public class StartTest {

	/**
	 * Rows 1 and 2 are close in a, rows 1 and 3 in b; a spans 600 and b 1, so only scaling
	 * makes b count.
	 */
	static XMLFilter graph(boolean normalize) throws Exception {
		File arff = new File("target/start.arff");
		arff.getParentFile().mkdirs();
		FileWriter w = new FileWriter(arff);
		w.write("@relation r\n@attribute a numeric\n@attribute b numeric\n@attribute class {x,y}\n@data\n"
				+ "0,0,x\n10,1,y\n400,0.02,x\n600,1,y\n");
		w.close();
		ExtendedConfig config = new ExtendedConfig();
		config.HOW_MANY_NEIGHBORS = 1;
		config.normalizeValues = normalize;
		// multilabel is static, so a value left by another test would carry over into this parse.
		XMLFilter.multilabel = false;
		XMLFilter xml = Start.start(config, arff);
		xml.start();
		return xml;
	}

	static Node node(XMLFilter xml, int id) {
		return (Node) xml.tobjects.get(new Integer(id));
	}

	@Test
	public void linksEachRowToItsNearestRows() throws Exception {
		XMLFilter xml = graph(false);
		assertEquals(4, xml.graph.numVertices());
		// Class values x and y get indices 0 and 1, so row 2 (class y) has label 1.
		assertEquals(1, node(xml, 2).getLabel());
		assertNotNull(node(xml, 1).findEdge(node(xml, 2)));
		// Unscaled, row 1 is about 10.05 from row 2 and 400 from row 3, so only the 1–2 edge
		// exists.
		assertNull(node(xml, 1).findEdge(node(xml, 3)));
		// 1 and 2, 3 and 4 choose each other: one edge a pair
		assertEquals(2, xml.graph.numEdges());
		assertEquals(0, xml.weights.size());

		xml = graph(true);
		// Scaled, a becomes a/600: row 1 is about 0.667 from row 3 but about 1.0 from row 2, whose
		// b differs by 1.
		assertNotNull(node(xml, 1).findEdge(node(xml, 3)));
		assertNull(node(xml, 1).findEdge(node(xml, 2)));
		assertNotNull(node(xml, 2).findEdge(node(xml, 4)));
	}
}
