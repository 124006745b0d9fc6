package relational.types;

import edu.uci.ics.jung.graph.impl.BipartiteGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import weka.core.FastVector;
import weka.core.Utils;

/**
 * Graph of nodes. Each nodes is connected undirected to other nodes (Links).
 */
public class BipartGraph extends BipartiteGraph {

	/**
	 * Holds the 2-hop neighbour count of each CLASSB vertex in set iteration order. Every call to
	 * averageNumNeighbors or maxNumNeighbors rebuilds it.
	 */
	private int[] numNeighbors;
	
	String name;
	
	private static final String BMAP_KEY1 = "Node_Id";
	/**
	 * Its size sets the length of the per-class count arrays, so every label and category index
	 * read from nodes must lie in 0..labels.size()-1.
	 */
	HashMap labels;
	public HashMap newNeighbors;
	
	
	public BipartGraph(HashMap labels) {
		this.initialize();
		this.labels = labels;
	}
	
	
	/**
	 * Averages the 2-hop neighbour count over all CLASSB vertices and prints summary figures.
	 * Example: A and B share a CLASSA vertex and C shares none, giving counts 1, 1, 0: one
	 * singleton, one pair, average 2/3. With no CLASSB vertices the result is 0.0/0, which is NaN.
	 */
	public double averageNumNeighbors(){
		double result = 0;
		
		//counts repeated elements aka neighbors
		Set articles = getAllVertices(CLASSB);
		numNeighbors = new int[articles.size()];
		int totNeighbors = 0;
		
		Iterator it = articles.iterator();
		int singletons = 0;
		int i = 0;
		while(it.hasNext()){
			BipartiteNode n = (BipartiteNode)it.next();
			int num = n.getNeighbors2Hop().size();
			if (num == 0) singletons ++;
			numNeighbors[i++] = num;
			totNeighbors += num;
		}
		
		System.out.println(" NumSingleNodes: " + singletons);
		// Each sharing pair is counted once from each side, so halving gives the number of pairs
		// (integer division).
		System.out.println(" NumEdgesArticles: " + totNeighbors/2);
		result =  (double) totNeighbors/articles.size();
		System.out.println("durchschnittliche Nachbarschaft " + result);
		return result;
	}
	
	/**
	 * Finds the largest 2-hop neighbour count among CLASSB vertices, then prints it and returns it
	 * as a double.
	 */
	public double maxNumNeighbors(){
		double result = 0;
		
		//counts repeated elements aka neighbors
		Set articles = getAllVertices(CLASSB);
		numNeighbors = new int[articles.size()];
		int totNeighbors = 0;
		
		Iterator it = articles.iterator();
		int i = 0;
		while(it.hasNext()){
			BipartiteNode n = (BipartiteNode)it.next();
			int num = n.getNeighbors2Hop().size();
			numNeighbors[i++] = num;
			totNeighbors += num;
		}
		
		// Only the value at the index is used, so it makes no difference which of several tied
		// maxima Utils.maxIndex picks.
		int pos = Utils.maxIndex(numNeighbors);
		result = numNeighbors[pos];

		System.out.println("max. Anzahl Nachbarn " + result);
		return result;
	}
	
	//indexe der labels coresponding with the position of the labels in the features
	public HashMap countNeighborsClassesTest(FastVector items, HashMap initial, HashMap weightsMap, HashMap nodes) {
		/*results of the classification
		 * key = nodeidInteger
		 * value = array with cond probability of each class 
		 * */ 
		HashMap results = new HashMap(items.size());
	
		// For each item, sums class evidence from its 2-hop neighbours. A neighbour not in initial
		// adds its edge weight, or 1, to its own label. A neighbour in initial spreads the weight
		// over its probability vector. The array created here is replaced at the start of every
		// iteration.
		double count[] = new double[labels.size()];
		
		//for evey test instances (aka th nodes to classify)
		for (int i=0; i<items.size(); i++) {
			//get current item
			count = new double[labels.size()];
			// The item only supplies an id. The node actually used comes from nodes, so nodes must
			// map every item id to a node or the neighbour lookup fails.
			BipartiteNode n = (BipartiteNode) items.elementAt(i);
			Integer id = new Integer(n.getId());
			//get current item
			n = (BipartiteNode)nodes.get(id);
			
			// The array is stored before it is filled. Later additions and the in-place
			// normalisation change this same array, so the map ends up with the final values. A
			// node with no neighbours keeps all zeros.
			results.put(id, count); //put initial prob (if not auto... for getSingletons)
			
			Set neighbors = n.getNeighbors2Hop();
			
			Iterator it = neighbors.iterator();
			//for each neighbor (in a direct link with the current node  or in a indirect link) compute the probablity
			while (it.hasNext()) {
				BipartiteNode node = (BipartiteNode)it.next();
				Integer nid = new Integer (node.getId());
				// Weights may be keyed in either order, e.g. "3_7" or "7_3". edge1 is tried first,
				// so if both keys exist only its weight counts.
				String edge1 = (id.toString()).concat("_").concat(nid.toString());
				String edge2 = (nid.toString()).concat("_").concat(id.toString());
				
				//possible neighbor (if weighMaps.get(edge) !=null) and without label
				if (initial.get(nid) == null) {
					// getLabel must be a valid index into count.
					int cat = node.getLabel();
					if (weightsMap.get(edge1) != null) {
						count[cat] += ((Double)weightsMap.get(edge1)).doubleValue();
					}
					else if (weightsMap.get(edge2) != null) {
						count[cat] += ((Double)weightsMap.get(edge2)).doubleValue();
					}
					else {
						count[cat]++ ;
					}
				}
				
				else {//there is already a category assigned with more than one categories (at max)
					// Example: weight 0.5 and probs {0.2, 0.8} add 0.1 and 0.4. Without a weight,
					// probs is added unchanged. probs must not be longer than count.
					double probs[] = (double[])initial.get(nid);
					
					int j;
					for (j=0; j < probs.length; j++) {	
						if (weightsMap.get(edge1)!= null) {//found a relation with a knowned neighbor
							double prob = ((Double)weightsMap.get(edge1)).doubleValue()*probs[j];
							count[j] += prob;
						}
						else if(weightsMap.get(edge2)!= null){
							double prob = ((Double)weightsMap.get(edge2)).doubleValue()*probs[j];
							count[j] += prob;
						}
						else { //an edge with a neighbor but without weight
							count[j] += probs[j];
						}
					}//for
					
				}
			}//while
			
			// Weka's Utils.normalize rejects a zero sum, so a node with no evidence keeps an
			// all-zero vector.
			if (Utils.sum(count) !=0)
				Utils.normalize(count);
		}// for
		return results;
	}
		
	
	/**
	 * Multi-label variant: each neighbour not in initial adds its edge weight, or 1, to every one
	 * of its categories. Neighbours in initial add nothing. Example: categories {0, 2} with weight
	 * 0.5 add 0.5 to count[0] and to count[2].
	 */
	public HashMap countNeighborsClassesMultiLabelTrain(FastVector items, HashMap initial, HashMap weightsMap, HashMap nodes) {
		HashMap results = new HashMap(items.size());
	
		double count[] = new double[labels.size()];
		
		//for evey test instances (aka th nodes to classify)
		for (int i=0; i<items.size(); i++) {
			//get current item
			count = new double[labels.size()];
			BipartiteNode n = (BipartiteNode) items.elementAt(i);
			Integer id = new Integer(n.getId());
			//get current item
			n = (BipartiteNode)nodes.get(id);
			
			Set neighbors = n.getNeighbors2Hop();
			
			Iterator it = neighbors.iterator();
			//for each neighbor (in a direct link with the current node  or in a indirect link) compute the probablity
			while (it.hasNext()) {
				BipartiteNode node = (BipartiteNode)it.next();
				Integer nid = new Integer (node.getId());
				String edge1 = (id.toString()).concat("_").concat(nid.toString());
				String edge2 = (nid.toString()).concat("_").concat(id.toString());
				
				//possible neighbor (if weighMaps.get(edge) !=null) and without label
				if (initial.get(nid) == null) {
					FastVector categories = node.getCategories();
					int j;
					for (j=0; j < categories.size(); j++){
						// Category entries must be Integer indices below labels.size().
						int cat = (Integer)categories.elementAt(j);
						if (weightsMap.get(edge1) != null) {
							count[cat] += ((Double)weightsMap.get(edge1)).doubleValue();
						}else if (weightsMap.get(edge2) != null) {
							count[cat] += ((Double)weightsMap.get(edge2)).doubleValue();
						}else {
							count[((Integer)categories.elementAt(j)).intValue()]++;
						}
					}
				}
			}//while
			
			if (Utils.sum(count) !=0)
				Utils.normalize(count);
			
			results.put(id, count);
		}// for
		
		return results;
	}
	
	
	//for multiclasification
	public HashMap countNeighborsClassesMultiLabelTest(FastVector items, int klasse, HashMap initial, HashMap weightsMap, HashMap nodes) {
		// Scores one class against the rest for klasse. count[1] collects evidence from unknown
		// neighbours carrying klasse, and count[0] from all other unknown neighbours. Neighbours
		// in initial contribute through their probability vectors, which must therefore have at
		// most two entries.
		HashMap results = new HashMap(items.size());
	
		double count[] = new double[2]; //in a binar case
		
		//for evey test instances (aka th nodes to classify)
		for (int i=0; i<items.size(); i++) {
			//get current item
			count = new double[2];
			BipartiteNode n = (BipartiteNode) items.elementAt(i);
			Integer id = new Integer(n.getId());
			//get current item
			n = (BipartiteNode)nodes.get(id);
			
			Set neighbors = n.getNeighbors2Hop();
			
			Iterator it = neighbors.iterator();
			//for each neighbor (in a direct link with the current node  or in a indirect link) compute the probablity
			while (it.hasNext()) {
				BipartiteNode node = (BipartiteNode)it.next();
				Integer nid = new Integer (node.getId());
				String edge1 = (id.toString()).concat("_").concat(nid.toString());
				String edge2 = (nid.toString()).concat("_").concat(id.toString());
				
				//possible neighbor (if weighMaps.get(edge) !=null) and without label
				if (initial.get(nid) == null) {
					FastVector categories = node.getCategories();
					
					// contains compares with equals, so a new Integer matches any stored Integer
					// of the same value.
					if (categories.contains(new Integer(klasse))){
						if (weightsMap.get(edge1) != null) {
							count[1] += (Double)weightsMap.get(edge1);
						}
						else if (weightsMap.get(edge2) != null) {
							count[1] += (Double)weightsMap.get(edge2);
						}
						else {
							count[1] ++;
						}
					}
					else{
						if (weightsMap.get(edge1) != null) {
							count[0] += (Double)weightsMap.get(edge1);
						}
						else if(weightsMap.get(edge2) != null) {
							count[0] += (Double)weightsMap.get(edge2);
						}
						else {
							count[0] ++;
						}
					}
				}
				
				else {//there is already a category assigned with more than one categories (at max)
					double probs[] = (double[])initial.get(nid);
					
					int j;
					for (j=0; j < probs.length; j++) {	
						if (weightsMap.get(edge1)!= null) {//found a relation with a knowned neighbor
							double prob = ((Double)weightsMap.get(edge1)).doubleValue()*probs[j];
							count[j] += prob;
						}
						else if (weightsMap.get(edge2)!= null){
							double prob = ((Double)weightsMap.get(edge2)).doubleValue()*probs[j];
							count[j] += prob;
						}
						else { //an edge with a neighbor but without weight
							count[j] += probs[j];
						}
					}//for
					
				}
			}//while
			
			if (Utils.sum(count) !=0)
				Utils.normalize(count);
			
			results.put(id, count);
		}// for
		
		return results;
	}
	
	

	
	//indexe der labels coresponding with the position of the labels in the features
	public HashMap countNeighborsClassesTrain(FastVector items, HashMap initial, HashMap weightsMap, HashMap nodes) {
		/*results of the classification
		 * key = nodeidInteger
		 * value = array with cond probability of each class 
		 * */ 
		HashMap results = new HashMap(items.size());
	
		// Uses the same weighting as countNeighborsClassesTest, except that neighbours already in
		// initial are skipped, so only the labels of unknown neighbours count.
		double count[] = new double[labels.size()];
		
		//for evey test instances (aka th nodes to classify)
		for (int i=0; i<items.size(); i++) {
			//get current item
			count = new double[labels.size()];
			BipartiteNode n = (BipartiteNode) items.elementAt(i);
			Integer id = new Integer(n.getId());
			//get current item
			n = (BipartiteNode)nodes.get(id);
			
			Set neighbors = n.getNeighbors2Hop();
			
			Iterator it = neighbors.iterator();
			//for each neighbor (in a direct link with the current node  or in a indirect link) compute the probablity
			while (it.hasNext()) {
				BipartiteNode node = (BipartiteNode)it.next();
				Integer nid = new Integer (node.getId());
				String edge1 = (id.toString()).concat("_").concat(nid.toString());
				String edge2 = (nid.toString()).concat("_").concat(id.toString());
				
				//possible neighbor (if weighMaps.get(edge) !=null) and without label
				if (initial.get(nid) == null) {
					int cat = node.getLabel();
					if (weightsMap.get(edge1) != null) {
						count[cat] += ((Double)weightsMap.get(edge1)).doubleValue();
					}
					else if (weightsMap.get(edge2) != null) {
						count[cat] += ((Double)weightsMap.get(edge2)).doubleValue();
					}
					else {
						count[cat]++ ;
					}
				}
			}
			
			if (Utils.sum(count) !=0)
				Utils.normalize(count);
			
			// The array is stored after normalisation, so a node with no usable neighbours maps to
			// all zeros.
			results.put(id, count);
		}// for
		return results;
	}
	
	
	
	
	
	
	/**
	 * Get a list of singleton nodes (without neighbourdhood) given a list of nodes
	 * 
	 * @param items nodes to classify
	 * @param nodes set of all the nodes
	 * @return HashMap with singletons nodes
	 */
	public HashMap getSingletons (FastVector items, HashMap nodes){
		// Items are checked directly, without the lookup in nodes that the counting methods use.
		// Only the keys matter; the value is a marker.
		HashMap result = new HashMap();
		// for evey test instances (aka th nodes to classify)
		for (int i=0; i<items.size(); i++) {
			BipartiteNode n = (BipartiteNode) items.elementAt(i);
			Integer id = new Integer(n.getId());
			if(n.getNeighbors2Hop().size() == 0)
				result.put(id, "ja");
		}
		
		return result;
	}
	
	public static void main(String args[]) {
		
	}
	
	
	
}
