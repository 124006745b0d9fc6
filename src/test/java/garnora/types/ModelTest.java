/*
 * Saves a Model that holds one classifier and its Lexikon, then loads the single written file into
 * a second Model with another name. It checks that the name, the classifier and the vocabulary all
 * come back.
 */
package garnora.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import weka.classifiers.functions.Logistic;

public class ModelTest {

	@Test
	public void modelWithLexikonSurvivesSaveAndLoad() {
		// save makes the folder it writes to
		File dir = new File("target/serial");
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.delete();
		Model m = new Model("m", "meta", true);
		m.ser_dir = "target/serial/";
		m.add("a", new Logistic(), new Lexikon(), "1");
		m.save();
		String[] files = dir.list();
		assertEquals(1, files.length);

		Model loaded = new Model("other", "", false);
		loaded.ser_dir = "target/serial/";
		loaded.load(files[0]);
		assertEquals("m", loaded.name);
		// add stores under klasse "a" and fold "1", which are looked up together as "a1".
		assertTrue(loaded.getVocabulary("a1") instanceof Lexikon);
		assertTrue(loaded.getClassifier("a1") instanceof Logistic);
		new File(dir, files[0]).delete();
	}
}
