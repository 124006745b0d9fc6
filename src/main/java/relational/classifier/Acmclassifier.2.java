package relational.classifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Builds Weka instances whose attributes are the labels of a node's neighbors, plus matching
 * per-slot edge weights kept in static fields. Because this state is static and shared, calls must
 * not run concurrently.
 */
public class Acmclassifier {

	/**
	 * One weight array per training item, in the same order as the items passed to
	 * setupInstancesWithNeighborsBin.
	 */
	public static Object[] weightsTrain;

	/**
	 * Holds the weights for the most recent setup call only. Each setup call allocates a fresh
	 * array, so the caller must store this reference right after the call and before the next one.
	 */
	static double[] weightVector;

	/**
	 * Maps test item id to that item's weight array.
	 */
	public static HashMap weights;

	/**
	 * Read by setupInstancesWithNeighborsBin and must be set before it is called.
	 */
	public static String type; // heterogenous vs. homogenious

	/**
	 * Training row for the 2-hop neighbors of a bipartite node. Slots hold the neighbors' raw
	 * labels, and the class is the item's own label.
	 */
	public static Instance setupInstTrainHet(BipartiteNode item,
			HashMap id2label, Instance v, int numMaxNeighbors,
			HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;

		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;

		// Neighbors already in id2label are skipped and leave no gap, so the slots stay
		// contiguous.
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) ((BipartiteNode) itNeigh.next());
			int nid = n.getId();
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				// edge weight is looked up in both directions, default 1.0
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}
		// Marks any unfilled neighbor slot as missing, stopping before the class attribute.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	public static Instance setupInstTrainHom(Node item, HashMap id2label,
			Instance v, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;
		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;

		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) ((Node) itNeigh.next());
			int nid = n.getId();
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	/**
	 * Test variant: in addition to the training rule, it also takes neighbors known in id2label,
	 * using the stored value as the slot value.
	 */
	public static Instance setupInstTestHet(BipartiteNode item,
			HashMap id2label, Instance v, int numMaxNeighbors,
			HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;

		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) ((BipartiteNode) itNeigh.next());

			int nid = n.getId();
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				double prior = ((Integer) id2label.get(new Integer(n.getId())))
						.doubleValue();
				// Entries equal to -2 are skipped entirely, so index does not advance for them.
				if (prior != -2) {
					v.setValue(index, prior);
					String edge1 = new Integer(id).toString().concat("_")
							.concat(new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(new Integer(id).toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	public static Instance setupInstTestHom(Node item, HashMap id2label,
			Instance v, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) ((Node) itNeigh.next());
			int nid = n.getId();
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				double prior = ((Integer) id2label.get(new Integer(n.getId())))
						.doubleValue();
				if (prior != -2) {
					v.setValue(index, prior);
					String edge1 = new Integer(id).toString().concat("_")
							.concat(new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(new Integer(id).toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	public Instances setupInstancesWithNeighborsBin(FastVector items,
			HashMap id2labels, int numMaxNeighbors, int klasse,
			HashMap weightsMap, HashMap nodes, String traintest) {
		FastVector attributes = new FastVector(numMaxNeighbors + 2);

		FastVector classValues = new FastVector(2);
		// Neighbor and class attributes are nominal with these two values, so setValue(index, 1.0)
		// picks the value at position 1, "1.0", not a number.
		classValues.addElement("0.0");
		classValues.addElement("1.0");

		attributes.addElement(new Attribute("id"));

		// Attributes are laid out as id at 0, neighbor slots 1..numMaxNeighbors, and the class
		// last, giving numMaxNeighbors + 2 attributes. The setup methods rely on this order.
		for (int j = 0; j < numMaxNeighbors; j++) {
			attributes.addElement(new Attribute((new Integer(j)).toString(),
					classValues));
		}

		attributes.addElement(new Attribute("Class", classValues));

		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() - 1);
		Instance instance = new Instance(attributes.size());
		instance.setDataset(instances);

		// Only the exact string "heterogenous" selects the bipartite path; any other value,
		// including a misspelling, falls through to the homogenous branch, and a null type throws
		// before any instance is built.
		if (type.equals("heterogenous")) {
			// Any traintest value other than "train" builds test rows and resets weights.
			if (traintest.equals("train")) {
				weightsTrain = new Object[items.size()];
				for (int d = 0; d < items.size(); d++) {

					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					// Swaps the item for the node held in nodes under the same id, so neighbors
					// and categories come from that map's node. An id missing from nodes yields
					// null and fails on the next call.
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));

					// Each instance starts as a copy of the previous one. Every neighbor slot is
					// then either set or marked missing, and the id and class are always set.
					instance = setupInstTrain(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					// Stores the array just filled by setupInstTrain. Since every call allocates a
					// new array, the entries of weightsTrain never share storage.
					weightsTrain[d] = weightVector;
				}

				return instances;
			}
			else {
				weights = new HashMap(items.size());
				for (int d = 0; d < items.size(); d++) {

					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));

					instance = setupInstTest(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					// Test weights are keyed by item id, not position, so a repeated id keeps only
					// the last item's weights.
					weights.put(new Integer(item.getId()), weightVector);
				}

				return instances;
			}
		}
		// homogenous network
		else {
			if (traintest.equals("train")) {
				weightsTrain = new Object[items.size()];
				for (int d = 0; d < items.size(); d++) {

					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));

					instance = setupInstTrainHom(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					weightsTrain[d] = weightVector;
				}

				return instances;
			}
			else {
				weights = new HashMap(items.size());
				for (int d = 0; d < items.size(); d++) {

					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));

					instance = setupInstTestHom(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					weights.put(new Integer(item.getId()), weightVector);
				}

				return instances;
			}
		}

	}

	public Instance setupInstTrain(BipartiteNode item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		// Bipartite items use their 2-hop neighbors, while homogenous items use their direct
		// neighbors.
		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		// Fills at most numMaxNeighbors slots in the set's iteration order; further neighbors are
		// dropped. Slot index maps to weightVector[index - 1], and unfilled weight positions stay
		// 0.0.
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();
			int nid = n.getId();
			// During training only neighbors absent from id2labels are used; neighbors present in
			// it take no slot at all.
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				// The edge weight is tried as "id_nid" first and then "nid_id", so either
				// direction counts. For id 7 and neighbor 12 the keys are "7_12" and then "12_7",
				// and 1.0 is used when both are missing.
				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}

		// Neighbor slots that are still unfilled are marked missing. The bound stops before the
		// last attribute so that the class slot is left for setClassValue.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// One-vs-rest target: the item is positive only when klasse is among its categories. An
		// item with no categories is negative.
		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	public Instance setupInstTrainHom(Node item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Integer) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Integer) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	public Instance setupInstTest(BipartiteNode item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();
			int nid = n.getId();
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				// At test time a neighbor found in id2labels contributes its estimate, while an
				// entry of -2 is skipped and takes no slot.
				int estim = ((Integer) id2labels.get(new Integer(n.getId())))
						.intValue();
				if (estim != -2) {
					if (estim == 1)
						v.setValue(index, 1.0);
					else if (estim == 0)
						v.setValue(index, 0.0);

					String edge1 = id.toString().concat("_").concat(
							new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(id.toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	public Instance setupInstTestHom(Node item, HashMap id2labels, Instance v,
			int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		index = 1;
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Integer) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Integer) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				int estim = ((Integer) id2labels.get(new Integer(n.getId())))
						.intValue();
				if (estim != -2) {
					if (estim == 1)
						v.setValue(index, 1.0);
					else if (estim == 0)
						v.setValue(index, 0.0);

					String edge1 = id.toString().concat("_").concat(
							new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(id.toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

}
