/*
 * Extends the arithmetic-mean neighbor estimate with a fallback. When a node has fewer direct
 * neighbors than numNeighbors, it also aggregates over the extra neighbor sets that
 * ProbRN2Hop.getNeighbors2Hop returns. Each neighbor, direct or reached this way, contributes its
 * current estimate from id2ClassProb or a 0/1 vote from its categories, scaled by an edge weight.
 * The weighted sums are divided by the total weight and normalized. A node with no neighbors at
 * all keeps its stored estimate.
 */
package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Utils;

public class ProbRNMultiLabel2Hop extends ProbRNMultiLabel{
	/**
	 * Returns [P(not label), P(label)]; numNeighbors is the minimum number of direct neighbors
	 * below which the expanded neighborhood is added.
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst, HashMap id2ClassProb, int label, int numNeighbors, HashMap weights, String type) throws Exception {
		double edgeWeight = 0;
		double sumWeight = 0;
		double prob = 0;
		double[] weightedProb = new double[2];
		double[] result = new double[2];
		// Attribute 0 holds the node id used to key the Node_Id map, id2ClassProb and the weights.
		int id = (int) inst.value(0);
		HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");

		if (type.equals("heterogenous")) {
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			//compute neighbors
			Set neighbors = node.getNeighbors2Hop();
			// Without direct neighbors no expansion is tried; the code falls through to the node's
			// own stored estimate.
			if (neighbors.size() != 0) {
				Iterator itNeigh = neighbors.iterator();
				while (itNeigh.hasNext()) {

					//if interruption, return 
					if (Thread.currentThread().isInterrupted()) {
						// Only the direct-neighbor loops check for interruption, and at that point
						// result is still [0, 0].
						return result;
					}

					BipartiteNode n = (BipartiteNode) itNeigh.next();
					int nId = n.getId();
					// A weight may be stored in either id order; an edge with no stored weight
					// counts as 1.
					String edge1 = (new Integer(id).toString()).concat("_").concat(new Integer(nId).toString());
					String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(id).toString());
					FastVector nlabels = n.getCategories();
					if (weights.get(edge1) != null) {
						edgeWeight = ((Double) weights.get(edge1)).doubleValue();
					} else if (weights.get(edge2) != null) {
						edgeWeight = ((Double) weights.get(edge2)).doubleValue();
					} else {
						edgeWeight = 1;
					}

					sumWeight += edgeWeight;
					// An estimated neighbor adds its distribution times the weight; an unestimated
					// one gives the whole weight to index 1 if its categories contain the label,
					// else to index 0.
					if (id2ClassProb.get(new Integer(nId)) != null) {
						double[] lastEstimation = (double[]) id2ClassProb.get(new Integer(nId));

						for (int i = 0; i < lastEstimation.length; i++) {
							weightedProb[i] += edgeWeight * lastEstimation[i];

						}
					} else {
						//if neighbor has probability of being 1 in the current class
						if (nlabels.contains(new Integer(label))) {
							weightedProb[1] = weightedProb[1] + edgeWeight;
						}
						//if neighbor has probability of being 0 in the current class
						else {
							weightedProb[0] += edgeWeight;
						}
					}//not labeled

				}
				//if number of neighbors is less than the desired, then go 2 hops away
				if (neighbors.size() < numNeighbors) {
					// Example: with numNeighbors 3, a node with 2 direct neighbors is expanded,
					// while one with 3 is not.
					HashMap hm = ProbRN2Hop.getNeighbors2Hop(neighbors, graph,id2ClassProb, id, type);

					Iterator itHm = hm.keySet().iterator();
					while (itHm.hasNext()) {
						BipartiteNode v = (BipartiteNode) itHm.next();
						// Each key of the returned map is paired with a Set of nodes; the weights
						// below are looked up between the key and each node, not between them and
						// the target node.
						int vid = v.getId();
						neighbors = (Set) hm.get(v);
						Iterator itNeigh2Hop = neighbors.iterator();
						while (itNeigh2Hop.hasNext()) {
							BipartiteNode n = (BipartiteNode) itNeigh2Hop.next();
							int nId = n.getId();
							String edge1 = (new Integer(vid).toString()).concat("_").concat(new Integer(nId).toString());
							String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(vid).toString());
							FastVector nlabels = n.getCategories();
							if (weights.get(edge1) != null) {
								edgeWeight = ((Double) weights.get(edge1)).doubleValue();
							} else if (weights.get(edge2) != null) {
								edgeWeight = ((Double) weights.get(edge2)).doubleValue();
							} else {
								edgeWeight = 1;
							}

							// Expanded contributions share weightedProb and sumWeight with the
							// direct ones, so both levels are mixed into a single weighted
							// average.
							sumWeight += edgeWeight;
							if (id2ClassProb.get(new Integer(nId)) != null) {
								double[] lastEstimation = (double[]) id2ClassProb.get(new Integer(nId));
								for (int i = 0; i < lastEstimation.length; i++) {
									weightedProb[i] += edgeWeight * lastEstimation[i];

								}
							} else {
								//if neighbor has probability of being 1 in the current class
								if (nlabels.contains(new Integer(label))) {
									weightedProb[1] = weightedProb[1] + edgeWeight;
								}
								//if neighbor has probability of being 0 in the current class
								else {
									weightedProb[0] += edgeWeight;
								}
							}//not labeled

						}//while

					}//while


				} // if
				// Example: a direct neighbor with weight 1 and estimate [0.4, 0.6], plus an
				// expanded unestimated neighbor with weight 1 that has the label, give [0.4, 1.6]
				// / 2 = [0.2, 0.8].
				for (int i = 0; i < result.length; i++) {
					result[i] = weightedProb[i] / sumWeight;
				}

			} else {
				// The stored array itself is returned, so the normalization below changes it in
				// place.
				result = (double[]) id2ClassProb.get(new Integer(id));
			}

			// Normalization is only attempted when the entries sum to a nonzero value.
			if (Utils.sum(result) != 0) {
				Utils.normalize(result);
			}
		} else {
			// Any type other than heterogenous walks Node objects and their direct neighbors, with
			// the same expansion rule.
			Node node = (Node) nodes.get(new Integer(id));
			//compute neighbors
			Set neighbors = node.getNeighbors();
			if (neighbors.size() != 0) {
				Iterator itNeigh = neighbors.iterator();
				while (itNeigh.hasNext()) {

					//if interruption, return 
					if (Thread.currentThread().isInterrupted()) {
						return result;
					}

					Node n = (Node) itNeigh.next();
					int nId = n.getId();
					String edge1 = (new Integer(id).toString()).concat("_").concat(new Integer(nId).toString());
					String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(id).toString());
					FastVector nlabels = n.getCategories();
					if (weights.get(edge1) != null) {
						edgeWeight = ((Double) weights.get(edge1)).doubleValue();
					} else if (weights.get(edge2) != null) {
						edgeWeight = ((Double) weights.get(edge2)).doubleValue();
					} else {
						edgeWeight = 1;
					}

					sumWeight += edgeWeight;
					if (id2ClassProb.get(new Integer(nId)) != null) {
						double[] lastEstimation = (double[]) id2ClassProb.get(new Integer(nId));

						for (int i = 0; i < lastEstimation.length; i++) {
							weightedProb[i] += edgeWeight * lastEstimation[i];

						}
					} else {
						//if neighbor has probability of being 1 in the current class
						if (nlabels.contains(new Integer(label))) {
							weightedProb[1] = weightedProb[1] + edgeWeight;
						}
						//if neighbor has probability of being 0 in the current class
						else {
							weightedProb[0] += edgeWeight;
						}
					}//not labeled

				}
				//if number of neighbors is less than the desired, then go 2 hops away
				if (neighbors.size() < numNeighbors) {
					HashMap hm = ProbRN2Hop.getNeighbors2Hop(neighbors, graph,id2ClassProb, id, type);

					Iterator itHm = hm.keySet().iterator();
					while (itHm.hasNext()) {
						// Keys are cast to Node here, matching the homogeneous type.
						Node v = (Node) itHm.next();
						int vid = v.getId();
						neighbors = (Set) hm.get(v);
						Iterator itNeigh2Hop = neighbors.iterator();
						while (itNeigh2Hop.hasNext()) {
							Node n = (Node) itNeigh2Hop.next();
							int nId = n.getId();
							String edge1 = (new Integer(vid).toString()).concat("_").concat(new Integer(nId).toString());
							String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(vid).toString());
							FastVector nlabels = n.getCategories();
							if (weights.get(edge1) != null) {
								edgeWeight = ((Double) weights.get(edge1)).doubleValue();
							} else if (weights.get(edge2) != null) {
								edgeWeight = ((Double) weights.get(edge2)).doubleValue();
							} else {
								edgeWeight = 1;
							}

							sumWeight += edgeWeight;
							if (id2ClassProb.get(new Integer(nId)) != null) {
								double[] lastEstimation = (double[]) id2ClassProb.get(new Integer(nId));
								for (int i = 0; i < lastEstimation.length; i++) {
									weightedProb[i] += edgeWeight * lastEstimation[i];

								}
							} else {
								//if neighbor has probability of being 1 in the current class
								if (nlabels.contains(new Integer(label))) {
									weightedProb[1] = weightedProb[1] + edgeWeight;
								}
								//if neighbor has probability of being 0 in the current class
								else {
									weightedProb[0] += edgeWeight;
								}
							}//not labeled

						}//while

					}//while


				} // if
				// Divides the combined weighted votes by the combined weight of direct and
				// expanded neighbors.
				for (int i = 0; i < result.length; i++) {
					result[i] = weightedProb[i] / sumWeight;
				}

			} else {
				// With no direct neighbors the node's previous estimate from id2ClassProb is
				// returned unchanged apart from normalization.
				result = (double[]) id2ClassProb.get(new Integer(id));
			}

			if (Utils.sum(result) != 0) {
				Utils.normalize(result);
			}
		}

		return result;
	}

}
