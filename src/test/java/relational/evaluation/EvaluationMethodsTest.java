/*
 * Checks that two read operations of EvaluationMethods leave its state alone. Asking for accuracy
 * a second time after confusionMatrix must give the same value. Writing the confusion matrix to
 * HTML, in either orientation, must leave c_matrix unchanged.
 */
package relational.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;

import relational.types.Node;

public class EvaluationMethodsTest {

	/** Predictions of three nodes of classes 0, 0 and 1; the second is wrong. */
	static Hashtable classified() {
		// Each key is a Node built from an id and its true class, and each value is the predicted
		// class.
		Hashtable ht = new Hashtable();
		ht.put(new Node(1, 0), new Integer(0));
		ht.put(new Node(2, 0), new Integer(1));
		ht.put(new Node(3, 1), new Integer(1));
		return ht;
	}

	@Test
	public void accuracyStaysTheSameWhenAskedAgain() {
		EvaluationMethods ev = new EvaluationMethods();
		ev.confusionMatrix(classified(), 2, "homogenous");
		// Nodes 1 and 3 are predicted right and node 2 wrong, so the accuracy is 2/3.
		assertEquals(2.0 / 3, ev.getAccuracy(), 1e-9);
		assertEquals(2.0 / 3, ev.getAccuracy(), 1e-9);
	}

	@Test
	public void writingTheTransposedMatrixKeepsTheMatrix() {
		HashMap expert = new HashMap();
		HashMap result = new HashMap();
		for (int id = 1; id <= 3; id++) {
			expert.put(new Integer(id), new HashMap());
			result.put(new Integer(id), new HashMap());
		}
		((HashMap) expert.get(new Integer(1))).put(new Integer(0), new Integer(1));
		((HashMap) result.get(new Integer(1))).put(new Integer(1), new Integer(1));
		((HashMap) expert.get(new Integer(2))).put(new Integer(1), new Integer(1));
		((HashMap) result.get(new Integer(2))).put(new Integer(1), new Integer(1));
		((HashMap) result.get(new Integer(3))).put(new Integer(0), new Integer(1));
		HashMap int2label = new HashMap();
		int2label.put(new Integer(0), "a");
		int2label.put(new Integer(1), "b");
		EvaluationMethods ev = new EvaluationMethods(expert, result, new int[] {0, 1}, int2label);
		ev.start();
		// Each row is cloned, because holding the same arrays would make the comparison below pass
		// whatever the save methods did to them.
		int[][] before = new int[3][];
		for (int i = 0; i < 3; i++) {
			before[i] = (int[]) ev.c_matrix[i].clone();
		}
		new File("target").mkdirs();
		ev.saveCM_html_t("target/cm_t.htm", "t");
		ev.saveCM_html("target/cm.htm", "cm");
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(before[i], ev.c_matrix[i]);
		}
	}
}
