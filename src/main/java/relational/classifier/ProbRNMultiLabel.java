/*
 * Estimates, one binary label at a time, how likely a graph node is to carry that label by
 * averaging over its neighbors. Each neighbor adds its current estimate from id2ClassProb, scaled
 * by the edge weight, when it has one. Otherwise it adds a hard vote for 1 or 0, taken from its
 * own category list. distributionForInstance takes a weighted arithmetic mean and
 * distributionForInstanceGeometricMean takes a weighted geometric mean in log space.
 * classifyInstance then applies a threshold to the label probability and stores it in the node's
 * array in the probabilities map.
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
import weka.core.Instances;
import weka.core.Utils;

public class ProbRNMultiLabel extends RNCMultiLabel {
	/** Training data */
	public Instances train;

	/** The prior class probabilities */
	public double[] priors;

	/**
	 * Only the binary priors are computed, through computePriors; the copied Instances serve just
	 * that count.
	 */
	public void buildClassifier(Instances train) throws Exception {
		train = new Instances(train);
		train.numInstances();

		//compute priors
		priors = computePriors(train);
	}
	/**
	 * Returns [P(not label), P(label)] as an edge-weighted average over the neighbors, or the
	 * node's own stored estimate when it has no neighbors.
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst, HashMap id2ClassProb, int label, HashMap weights, String type) throws Exception {
		double edgeWeight = 0;
		double sumWeight = 0;
		double[] result = new double[2];
		double[] weightedProb = new double[2];
		// Attribute 0 holds the node id, which keys the graph's Node_Id map as well as the
		// id2ClassProb and weights lookups.
		int id = (int) inst.value(0);
		HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");
		// Any type other than the exact string heterogenous is handled as a homogeneous graph of
		// Node objects with direct neighbors.
		if (type.equals("heterogenous")) {
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			//compute neighbors
			Set neighbors = node.getNeighbors2Hop();

			if (neighbors.size() != 0) {
				Iterator itNeigh = neighbors.iterator();
				while (itNeigh.hasNext()) {

					//if interruption, return 
					if (Thread.currentThread().isInterrupted()) {
						// result is filled only after the loop, so an interrupted call returns [0,
						// 0].
						return result;
					}

					BipartiteNode n = (BipartiteNode) itNeigh.next();
					int nId = n.getId();
					// A weight may be stored under id_nId or nId_id, so both orders are tried; an
					// edge with no stored weight counts as 1.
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
					// A neighbor with an estimate adds its whole distribution; an unestimated one
					// gives all its weight to index 1 if its categories contain the label, else to
					// index 0.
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
				for (int i = 0; i < result.length; i++) {
					// Example: neighbor A with weight 2 and estimate [0.2, 0.8], plus unestimated
					// neighbor B with weight 1 that has the label, give weightedProb [0.4, 2.6]
					// and sumWeight 3, so result is about [0.133, 0.867].
					result[i] = weightedProb[i] / sumWeight;
				}

			} else {
				// The returned array is the same object stored in id2ClassProb, so the
				// normalization below rescales the stored estimate in place.
				result = (double[]) id2ClassProb.get(new Integer(id));
			}

			// Normalization is only attempted when the entries sum to a nonzero value.
			if (Utils.sum(result) != 0) {
				Utils.normalize(result);
			}

		}

		//homogenous graph
		else {
			// Same weighted aggregation as the heterogenous branch, over the node's direct
			// neighbors.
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
				for (int i = 0; i < result.length; i++) {
					result[i] = weightedProb[i] / sumWeight;
				}

			} else {
				result = (double[]) id2ClassProb.get(new Integer(id));
			}

			if (Utils.sum(result) != 0) {
				Utils.normalize(result);
			}

		}
		return result;

	}

	
	/**
	 * Like distributionForInstance, but it averages log-probabilities weighted by edge weight and
	 * exponentiates, which gives a weighted geometric mean; only the heterogenous branch
	 * aggregates.
	 */
	public double[] distributionForInstanceGeometricMean(SparseGraph graph, Instance inst, HashMap id2ClassProb, int label, HashMap weights, String type) throws Exception {
		double[] result = new double[2];
		double edgeWeight = 0;
		double sumWeight = 0;
		double[] weightedProb = new double[2];
		int id = (int) inst.value(0);
		HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");
		if (type.equals("heterogenous")) {
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			//compute neighbors
			Set neighbors = node.getNeighbors2Hop();

			if (neighbors.size() != 0) {
				Iterator itNeigh = neighbors.iterator();
				while (itNeigh.hasNext()) {

					//if interruption, return 
					if (Thread.currentThread().isInterrupted()) {
						return result;
					}

					BipartiteNode n = (BipartiteNode) itNeigh.next();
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
							// Each neighbor's estimate enters as weight times log of the estimate,
							// so the sum is the log of a weighted product.
							weightedProb[i] += edgeWeight * Math.log(lastEstimation[i]);
						}

					} else {
						//if neighbor has probability of being 1 in the current class
						if (nlabels.contains(new Integer(label))) {
							// An unestimated neighbor acts as if it had probability 1 for its vote
							// and 1e-5 for the other class, which keeps the logarithm finite.
							weightedProb[1] = weightedProb[1] + edgeWeight * Math.log(1);
							weightedProb[0] += edgeWeight * Math.log(1e-5);
						}
						//if neighbor has probability of being 0 in the current class
						else {
							weightedProb[0] += edgeWeight * Math.log(1);
							weightedProb[1] += edgeWeight * Math.log(1e-5);

						}
					}//not labeled

				}
				// Example: neighbor A with weight 1 and estimate [0.5, 0.5], plus unestimated
				// neighbor B with weight 1 that has the label, give exp(0.5 × sum) = [about
				// 0.00224, about 0.707], which normalizes to about [0.003, 0.997].
				double exp = (1 / sumWeight);
				for (int i = 0; i < result.length; i++) {
					weightedProb[i] = Math.exp(exp * weightedProb[i]);

				}
				
				for (int i = 0; i < result.length; i++) {
					result[i] = weightedProb[i];
				}
				if (Utils.sum(result) != 0) {
					Utils.normalize(result);
				}
				return result;

			} else {
				//if it has no neighbors with probabilities , just return the probability assigned in the previous iteration
				result = (double[]) id2ClassProb.get(new Integer(id));
			}

		}


		return result;

	}

	/**
	 * Returns label when probs[1] reaches th and -1 otherwise; in both cases probs[1] is stored at
	 * index label of the instance's probability array.
	 */
	public int classifyInstance(Instance inst, double[] probs, int label, double th, HashMap probabilities) throws Exception{

		int result = -1;

		if (probs[1] >= th) {
			result = label;
		} 


		//update probabilities with estimations
		double[] probArray = (double[]) probabilities.get(new Integer((int) inst.value(0)));
		// The array held in the map is changed in place, so later readers of probabilities see
		// this estimate.
		probArray[label] = probs[1];
		return result;
	}

}
