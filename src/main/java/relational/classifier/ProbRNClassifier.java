/*
 * Estimates a node's class distribution from the class estimates of its graph neighbors, weighted
 * by edge weight. buildClassifier copies the training set, records numClasses and computes class
 * priors. It must run before either distribution method, because numClasses sizes their arrays.
 * distributionForInstance takes a weighted arithmetic mean of neighbor estimates and
 * distributionForInstanceGeometricMean a weighted geometric mean; both read current estimates from
 * id2ClassProb and edge weights from a string-keyed map. classifyInstance turns an estimate into
 * the index of its largest entry.
 */
package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import relational.helper.DataSetHelper;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * Probabilistic relational neighbor classifier: estimates the class
 * distribution of a node from the weighted class estimates of its neighbors.
 */
public class ProbRNClassifier extends Classifier {

	public HashMap labels;
	/**
	 * Per-class fraction of training instances, set by buildClassifier.
	 */
	public double[] priors;
	public double maxProb;
	private Instances train;
	/**
	 * Set by buildClassifier and 0 until then, which would make the result arrays zero-length.
	 */
	public int numClasses;

	public ProbRNClassifier(HashMap labels) {

		this.labels = labels;
	}

	@Override
	public void buildClassifier(Instances instances) throws Exception {
		train = new Instances(instances);
		numClasses = train.numClasses();
		int numInstances =train.numInstances();

		priors = new double[numClasses];

		// Entry i of the returned array is used as the number of training instances in class i.
		int[] numInClasses = DataSetHelper.computeDistribution(train);

		double sumProb=0;
		for (int i = 0; i < priors.length; i++) {
			// Example: 30 of 100 instances in class 0 gives a prior of 0.3.
			priors[i] = (double)numInClasses[i] / numInstances; 
			sumProb+=priors[i];
		}
		// Only a warning on standard error; the priors are kept as computed.
		if(sumProb<0.99)
			System.err.println("Summe der Wahrscheinlichkeiten ergibt nicht 1 "+sumProb);
	}

	
	/**
	 * Weighted arithmetic mean of neighbor estimates, with the same inputs as in ProbRN2Hop but no
	 * second-hop expansion.
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst,
			HashMap id2ClassProb, HashMap weights,String type)
	throws Exception {
		double edgeWeight=0;
		double sumWeight = 0;

		double[] result=new double[numClasses];
		double[] weightedProb=new double[numClasses];

		int id = (int) inst.value(0);
		HashMap nodes = (HashMap)graph.getUserDatum("Node_Id");
		if(type.equals("heterogenous")){
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors2Hop();
			if(neighbors.size()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
					// On interrupt the method returns at once; result is filled only after the
					// loop, so the caller receives all zeros.
					if(Thread.currentThread().isInterrupted())
						return result;
					
					edgeWeight=0.;
					BipartiteNode n=(BipartiteNode)itNeigh.next();
					int nId = n.getId();
					int nlabel=n.getLabel();
					String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
					String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(id).toString());
					// The weight is found under "id_nId" or "nId_id"; a missing edge counts as
					// weight 1.
					if(weights.get(edge1)!=null)
						edgeWeight=(Double)weights.get(edge1);
					else if(weights.get(edge2)!=null)
						edgeWeight=(Double)weights.get(edge2);
					else edgeWeight=1;

					sumWeight+=edgeWeight;

					// A neighbor without an estimate acts as a one-hot vote for its label index.
					if(id2ClassProb.get(new Integer(nId))!=null){//label ist vergeben
						double[] lastEstimation=(double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length;i++){
							weightedProb[i]+=edgeWeight*lastEstimation[i];
						}
					}else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
						weightedProb[nlabel]+=edgeWeight;
					}		

				}

				// Example: weights 1 and 3 with estimates [1, 0] and [0, 1] give [0.25, 0.75].
				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}
				if(Utils.sum(result)!=0)
					Utils.normalize(result);
			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
		}else{
			Node node = (Node) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors();
			if(neighbors.size()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
					if(Thread.currentThread().isInterrupted())
						return result;
					
					edgeWeight=0;
					Node n=(Node)itNeigh.next();
					int nId = n.getId();
					int nlabel=n.getLabel();
					String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
					String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(id).toString());
					if(weights.get(edge1)!=null)
						edgeWeight=(Double)weights.get(edge1);
					else if(weights.get(edge2)!=null)
						edgeWeight=(Double)weights.get(edge2);
					else edgeWeight=1;

					sumWeight+=edgeWeight;

					if(id2ClassProb.get(new Integer(nId))!=null){//label ist vergeben
						double[] lastEstimation=(double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length;i++){
							weightedProb[i]+=edgeWeight*lastEstimation[i];
						}
					}else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
						weightedProb[nlabel]+=edgeWeight;
					}		

				}

				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}
				if(Utils.sum(result)!=0)
					Utils.normalize(result);

			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
		}

		return result;
	}
	
	
	
	/**
	 * Weighted geometric mean per class: exp(sum(w * ln p) / sum(w)), then normalized. Weights
	 * must be Double, as in distributionForInstance.
	 */
	public double[] distributionForInstanceGeometricMean(SparseGraph graph, Instance inst,
			HashMap id2ClassProb, HashMap weights,String type)
	throws Exception {
		double edgeWeight=0;
		double sumWeight = 0;

		double[] result=new double[numClasses];
		double[] weightedProb=new double[numClasses];

		int id = (int) inst.value(0);
		HashMap nodes = (HashMap)graph.getUserDatum("Node_Id");
		if(type.equals("heterogenous")){
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors2Hop();
			if(neighbors.size()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
					if(Thread.currentThread().isInterrupted())
						return result;
					
					BipartiteNode n=(BipartiteNode)itNeigh.next();
					int nId = n.getId();
					int nlabel=n.getLabel();
					String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
					String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(id).toString());
					if(weights.get(edge1)!=null)
						edgeWeight=(Double)weights.get(edge1);
					else if(weights.get(edge2)!=null)
						edgeWeight=(Double)weights.get(edge2);
					else edgeWeight=1;

					sumWeight+=edgeWeight;

					if(id2ClassProb.get(new Integer(nId))!=null){//label ist vergeben
						double[] lastEstimation=(double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length;i++){
							double lastEstimate=lastEstimation[i];
							// A zero estimate gives log 0, which is negative infinity, so after
							// exp that class ends at 0 whatever the other neighbors contribute.
							weightedProb[i]+=edgeWeight*Math.log(lastEstimate); 
						}
					}else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
						// A neighbor without an estimate counts as probability 1 for its label
						// (log 0) and 0.00001 for every other class (log about -11.5).
						weightedProb[nlabel]+=edgeWeight*Math.log(1);
						for(int i=0;i<result.length;i++){
							if(i!=nlabel)
								weightedProb[i]+=edgeWeight*Math.log(0.00001);
						}
					}		

				}
				// Scaling the weighted log sum by 1/sumWeight before exp yields the weighted
				// geometric mean. For example, two weight-1 neighbors with [0.5, 0.5] and [0.8,
				// 0.2] give exp(ln 0.4 / 2) ≈ 0.632 and exp(ln 0.1 / 2) ≈ 0.316.
				double exp=1/sumWeight;
				for(int i=0;i<result.length;i++){
					weightedProb[i]=Math.exp(exp*weightedProb[i]);//pow
				}

				// This division scales every class alike and is cancelled by the normalization;
				// the example above ends as [0.667, 0.333].
				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}
				if(Utils.sum(result)!=0 && sumWeight!=0)
					Utils.normalize(result);
			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
		}else{
			Node node = (Node) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors();
			// This branch tests node.degree() rather than the neighbor set size when choosing
			// between averaging and the stored estimate.
			if(node.degree()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
					if(Thread.currentThread().isInterrupted())
						return result;
					
					Node n=(Node)itNeigh.next();
					int nId = n.getId();
					int nlabel=n.getLabel();
					String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
					String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(id).toString());
					if(weights.get(edge1)!=null)
						edgeWeight=(Double)weights.get(edge1);
					else if(weights.get(edge2)!=null)
						edgeWeight=(Double)weights.get(edge2);
					else edgeWeight=1;

					sumWeight+=edgeWeight;
					if(id2ClassProb.get(new Integer(nId))!=null){//label ist vergeben
						double[] lastEstimation=(double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length;i++){
							double lastEstimate=lastEstimation[i];
							weightedProb[i]+=edgeWeight*Math.log(lastEstimate);	
						}
					}else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
						weightedProb[nlabel]+=edgeWeight*Math.log(1);
						for(int i=0;i<result.length;i++){
							if(i!=nlabel)
								weightedProb[i]+=edgeWeight*Math.log(0.00001);
						}
					}		

				}
				double exp=1/sumWeight;
				for(int i=0;i<result.length;i++){
					weightedProb[i]=Math.exp(exp*weightedProb[i]);//pow
				}

				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}
				if(Utils.sum(result)!=0&& sumWeight!=0)
					Utils.normalize(result);

			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
		}

		return result;
	}
	
	
	public int classifyInstance(Instance instance, double[] estimation)
	throws Exception {
		// The instance is not consulted; the predicted class is the index of the largest value in
		// estimation.
		int result=Utils.maxIndex(estimation);
		return result;
	}
	
}
