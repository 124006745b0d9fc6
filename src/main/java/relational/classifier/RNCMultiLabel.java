package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.classifiers.Classifier;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * Relational neighbour classifier using hard labels from id2Label for one label at a time. In
 * id2Label, -2 marks a neighbour of unknown class. A result[1] of -1 signals that no neighbour
 * could vote.
 */
public class RNCMultiLabel extends Classifier{
	/** The number of classes */
	public int numClasses;

	private Instances train;


	/** Number of instances in which neighbors couldn't be found */
	public int numWithoutNeighbors;
	
	private FastVector categories;
	
	public int mostProbableClass;
	public double maxProb;
	
	
	public int[] numInClasses;

	/** The prior class probabilities */
	public double[] priors;
	
	/**
	 * Counts class value 1 as class 1 and every other value as class 0. Example: 3 of 10 instances
	 * with class 1 give priors [0.7, 0.3]. An empty set gives 0/0, which is NaN. Each call
	 * replaces numInClasses and priors.
	 */
	public double[] computePriors(Instances instances){
		// Reserve space for variables
		numInClasses = new int[2];
		priors = new double[2];

		// -------------------------
		// Compute priors of C1(Class =1) and C2 (Class=0)
		// ------------------------
		int numInstances = instances.numInstances();
		for (int i=0; i< numInstances;i++){
			Instance instance = instances.instance(i);
			//compute number of instances of particular class
			int label  = (int) instance.classValue();
			if (label==1){
				numInClasses[1] ++;
			}
			else{
				numInClasses[0] ++;
			}
		}
		for (int i=0;i< priors.length;i++){
			priors[i] = (double) numInClasses[i]/numInstances; 
		}

		return priors;
	}


	public void buildClassifier(Instances train) throws Exception
	 {
		
		train = new Instances(train);
		train.numInstances();
		 //compute priors
		 priors = computePriors(train);
		

	 }
	 
	 /**
	  * Handles three cases. With no neighbours it returns the priors. If there are neighbours but
	  * none can vote, result[1] is -1. Otherwise it returns the weighted vote. A neighbour marked
	  * -2 adds to neither weight nor sumWeight. A neighbour absent from id2Label votes by whether
	  * its categories contain `label`.
	  */
	 public double[] distributionForInstance(SparseGraph graph,Instance inst, int label, HashMap id2Label, HashMap weights, String type) throws Exception{

		 double[] weight = new double[2];
		 double sumWeight =0;  //sum of the edges' weight
		 double[] result = new double[2];
		 // Attribute 0 holds the node id used as the map key.
		 int id = (int) inst.value(0);
		 HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");

		 if (type.equals("heterogenous")){
			 BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
		 //compute neighbors
		 		Set neighbors = node.getNeighbors2Hop();
		 		
		 		
		 		//compute number of labeled instances in the neighborhood
		 		int numLabeled = computeNumLabeledInstances(neighbors, id2Label,graph, type);

		 		//if instance has no neighbors
		 		if (neighbors.size()==0){
		 			// priors stays null until computePriors has run, so buildClassifier must come
		 			// first.
		 			result[1] = priors[1];
		 			result[0] = priors[0];
		 		}
		 		//if instance has no neighbors with labels
		 		if ( numLabeled==0  && neighbors.size()>0){
		 			// classifyInstance reads this -1. Normalized probabilities lie in [0, 1], so a
		 			// real result cannot be -1.
		 			result[1] = -1;
		 		}
		 		else{
		 		//if instance has neighbors with labels
		 		if (neighbors.size()!=0 && numLabeled!=0)
		 		{
		    		Iterator itNeigh = neighbors.iterator();
		    		while (itNeigh.hasNext()){

		    			//if interruption, return 
		    			if (Thread.currentThread().isInterrupted())
		    				return result;

		    			BipartiteNode n = (BipartiteNode) itNeigh.next();
		    			categories = n.getCategories();
		    			int nId = n.getId();
		    			double edgeWeight = 0;
		            	 // Edge keys are "a_b", looked up in both orders. A missing weight counts
		            	 // as 1.
		            	 String edge1 = (new Integer(id).toString()).concat("_").concat(new Integer(nId).toString());
		            	 String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(id).toString());
		           		 if (weights.get(edge1)!=null){
		           			 edgeWeight = ((Double) weights.get(edge1)).doubleValue();
		           		 }
		           		 else if (weights.get(edge2)!=null){
		           			 edgeWeight = ((Double) weights.get(edge2)).doubleValue();
		           		 }
		           		 else{
		           			 edgeWeight = 1;
		           		 }
		    			if (id2Label.get(new Integer(nId))!=null){
		    				int estimate = ((Integer)id2Label.get(new Integer(nId))).intValue();
		 		    	   //ignore instances with unknown class
		    				if (estimate!=-2){
		    					// The estimate is used as an index into a length-2 array, so
		    					// id2Label values other than -2 must be 0 or 1.
		    					weight[estimate] = weight[estimate] + edgeWeight;
		    					sumWeight = sumWeight + edgeWeight;
		    				}
		    			}
		    			else{
		    				sumWeight = sumWeight + edgeWeight;
		    				//if neighbor has probability of being 1 in the current class
				    			if (categories.contains(new Integer(label)))
				    				weight[1]=weight[1]+ edgeWeight;
				    			//if neighbor has probability of being 0 in the current class
				    			else
				    				weight[0]=weight[0]+ edgeWeight;
		    			}
		    			
		    			
		    			}

		    		for (int i=0;i<result.length;i++){
		    			result[i] = weight[i]/sumWeight;
		    		}
		    		if (Utils.sum(result)!=0)
		    			Utils.normalize(result);

		 
		 
		 }   //if

		 }
		 }
		 else{
			 Node node = (Node) nodes.get(new Integer(id));
			 //compute neighbors
			 		Set neighbors = node.getNeighbors();
			 		
			 		
			 		//compute number of labeled instances in the neighborhood
			 		int numLabeled = computeNumLabeledInstances(neighbors, id2Label,graph, type);

			 		//if instance has no neighbors
			 		if (neighbors.size()==0){
			 			result[1] = priors[1];
			 			result[0] = priors[0];
			 		}
			 		//if instance has no neighbors with labels
			 		if ( numLabeled==0  && neighbors.size()>0){
			 			result[1] = -1;
			 		}
			 		else{
			 		//if instance has neighbors with labels
			 		if (neighbors.size()!=0 && numLabeled!=0)
			 		{
			    		Iterator itNeigh = neighbors.iterator();
			    		while (itNeigh.hasNext()){

			    			//if interruption, return 
			    			if (Thread.currentThread().isInterrupted())
			    				return result;

			    			Node n = (Node) itNeigh.next();
			    			categories = n.getCategories();
			    			int nId = n.getId();
			    			double edgeWeight = 0;
			            	 String edge1 = (new Integer(id).toString()).concat("_").concat(new Integer(nId).toString());
			            	 String edge2 = (new Integer(nId).toString()).concat("_").concat(new Integer(id).toString());
			           		 if (weights.get(edge1)!=null){
			           			 edgeWeight = ((Double) weights.get(edge1)).doubleValue();
			           		 }
			           		 else if (weights.get(edge2)!=null){
			           			 edgeWeight = ((Double) weights.get(edge2)).doubleValue();
			           		 }
			           		 else{
			           			 edgeWeight = 1;
			           		 }
			    			if (id2Label.get(new Integer(nId))!=null){
			    				int estimate = ((Integer)id2Label.get(new Integer(nId))).intValue();
			 		    	   //ignore instances with unknown class
			    				if (estimate!=-2){
			    					weight[estimate] = weight[estimate] + edgeWeight;
			    					sumWeight = sumWeight + edgeWeight;
			    				}
			    			}
			    			else{
			    				sumWeight = sumWeight + edgeWeight;
			    				//if neighbor has probability of being 1 in the current class
					    			if (categories.contains(new Integer(label)))
					    				weight[1]=weight[1]+ edgeWeight;
					    			//if neighbor has probability of being 0 in the current class
					    			else
					    				weight[0]=weight[0]+ edgeWeight;
			    			}
			    			
			    			
			    			}

			    		for (int i=0;i<result.length;i++){
			    			result[i] = weight[i]/sumWeight;
			    		}
			    		if (Utils.sum(result)!=0)
			    			Utils.normalize(result);

			}  
			}
		 
			 
		 }
		 
		 return result;

	 }
	 
	 /**
	  * Counts the neighbours that can vote: any not marked -2, including those missing from
	  * id2Label, which vote by their categories. An interrupt returns the partial count.
	  */
	 public int computeNumLabeledInstances(Set neighbors, HashMap id2Label, SparseGraph graph, String type){
		 int result =0;
		 Iterator it = neighbors.iterator();
		 if (type.equals("heterogenous")){
		 while (it.hasNext()){
			 
				//if interruption, return 
    			if (Thread.currentThread().isInterrupted())
    				return result;
				BipartiteNode n = (BipartiteNode) it.next();
				int id = n.getId();
				if (id2Label.get(new Integer(id))!=null){
					int estimate = ((Integer)id2Label.get(new Integer(id))).intValue();
					 if (estimate!=-2){
					result++;
					 }
				}
				else 
					result++;
		 }
		 }
		 else{
			 while (it.hasNext()){
				 
					//if interruption, return 
	    			if (Thread.currentThread().isInterrupted())
	    				return result;
					Node n = (Node) it.next();
					int id = n.getId();
					if (id2Label.get(new Integer(id))!=null){
						int estimate = ((Integer)id2Label.get(new Integer(id))).intValue();
						 if (estimate!=-2){
						result++;
						 }
					}
					else 
						result++;
			 }
		 }
		
		return result;
	 }
 
 /**
  * Returns 1 or 0 by comparing against th, or -2 when no neighbour could vote. In that case the
  * stored probability is left unchanged. A node with no neighbours is judged by its priors.
  */
 public int classifyInstance(Instance inst, SparseGraph graph, int label, HashMap id2Label, HashMap weights, double th, HashMap probabilities, String type) throws Exception{

		double[] probs = distributionForInstance(graph, inst, label, id2Label, weights, type);
		int result ;

		if (probs[1]!=-1){
			
		if (probs[1]>=th){
			result = 1;
		}
		else {
			result = 0;

		}
		}//if not unknown class
		else{
			result = -2;
			
		}
		//update probabilities with estimations
		double[] probArray = (double[]) probabilities.get(new Integer((int) inst.value(0)));
		if (probs[1]!=-1){
			// probArray is the map's own array, so this updates the shared estimate in place.
			probArray[label] = probs[1];
		}
		return result;
	}
}
