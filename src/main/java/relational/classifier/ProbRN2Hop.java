/*
 * Estimates a node's class distribution from its direct neighbors and, when those are few, from
 * their neighbors too. distributionForInstance sums edge weights and weighted class estimates of
 * the direct neighbors. If their count is below the numNeighbors argument, it calls
 * getNeighbors2Hop to map each direct neighbor to its own neighbors (the target removed) and adds
 * those contributions as well. Both hops share one total weight, so the result is a single
 * weighted average over every contribution. The inherited buildClassifier must run first, since
 * numClasses sizes the arrays.
 */
package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.Instance;
import weka.core.Utils;

/**
 * Probabilistic relational neighbor classifier that also uses the neighbors
 * of the neighbors when a node has fewer than the given number of neighbors.
 */
public class ProbRN2Hop extends ProbRNClassifier {

	/**
	 * Threshold given to the constructor; distributionForInstance decides on second-hop expansion
	 * from its own numNeighbors parameter.
	 */
	private int numNeighbors;

	public ProbRN2Hop(HashMap labels,int numNeighbors) {
		super(labels);
		this.numNeighbors = numNeighbors;
	}

	/**
	 * Returns a class distribution for the node whose id is in attribute 0 of inst. id2ClassProb
	 * holds current estimates keyed by Integer node id, and weights holds Double edge weights
	 * keyed by "a_b" strings. With type "heterogenous" the neighbor set is
	 * BipartiteNode.getNeighbors2Hop; any other type uses Node.getNeighbors.
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst,
			HashMap id2ClassProb, HashMap weights,int numNeighbors, String type)
	throws Exception {
		double edgeWeight=0;
		double sumWeight = 0;

		double[] result=new double[numClasses];
		double[] weightedProb=new double[numClasses];

		// The graph's "Node_Id" user datum maps Integer ids to node objects, so attribute 0 must
		// hold an id present in it.
		int id = (int) inst.value(0);
		HashMap nodes = (HashMap)graph.getUserDatum("Node_Id");
		if(type.equals("heterogenous")){
			BipartiteNode node = (BipartiteNode) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors2Hop();
			if(neighbors.size()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
					edgeWeight=0.;
					BipartiteNode n=(BipartiteNode)itNeigh.next();
					int nId = n.getId();
					int nlabel=n.getLabel();
					// Edge keys are tried in both directions, with weight 1 when neither exists;
					// for id 3 and neighbor 7 the keys are "3_7" then "7_3".
					String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
					String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(id).toString());
					if(weights.get(edge1)!=null)
						edgeWeight=(Double)weights.get(edge1);
					else if(weights.get(edge2)!=null)
						edgeWeight=(Double)weights.get(edge2);
					else edgeWeight=1;

					// Every neighbor adds its weight to the denominator, whether it has an
					// estimate or only a label.
					sumWeight+=edgeWeight;

					// A neighbor with an estimate spreads its weight over all classes: weight 2
					// with estimate [0.2, 0.8] adds [0.4, 1.6]. A neighbor without one puts the
					// whole weight on its label index.
					if(id2ClassProb.get(new Integer(nId))!=null){//label ist vergeben
						double[] lastEstimation=(double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length;i++){
							weightedProb[i]+=edgeWeight*lastEstimation[i];
						}
					}else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
						weightedProb[nlabel]+=edgeWeight;
					}		

				}
				// Expansion happens only when the direct neighbor count is below the numNeighbors
				// argument, for example 2 neighbors with numNeighbors 5.
				if(neighbors.size()<numNeighbors){
					HashMap hm = getNeighbors2Hop(neighbors, graph, id2ClassProb, id,type);
					Iterator itHm=hm.keySet().iterator();
					while(itHm.hasNext()){
						BipartiteNode v = (BipartiteNode)itHm.next();
						int vid=v.getId();
						// The set for v already excludes the target node, so the target never
						// counts toward its own estimate through v.
						neighbors=(Set)hm.get(v);
						Iterator itNeigh2Hop = neighbors.iterator();
						while(itNeigh2Hop.hasNext()){
							BipartiteNode n=(BipartiteNode)itNeigh2Hop.next();
							int nId = n.getId();
							// At this hop the weight comes from the edge between first-hop node v
							// and second-hop node n. A second-hop node reachable through two
							// different v is therefore counted once per path.
							String edge1 = new Integer(vid).toString().concat("_").concat(new Integer(nId).toString());
							String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(vid).toString());
							int nlabel=n.getLabel();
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
							}
							else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
								weightedProb[nlabel]+=edgeWeight;
							}		

						}
					}
				}
				// Dividing by the shared total gives a weighted average: weightedProb [1, 3] with
				// sumWeight 4 yields [0.25, 0.75].
				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}
			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
			// Normalization is skipped when the result sums to zero or no weight was collected.
			if(Utils.sum(result)!=0 && sumWeight!=0)
				Utils.normalize(result);
		}else{
			
			Node node = (Node) nodes.get(new Integer(id));
			Set neighbors=node.getNeighbors();
			if(neighbors.size()!=0){
				Iterator itNeigh = neighbors.iterator();
				while(itNeigh.hasNext()){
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
				// Same second-hop expansion as the heterogenous branch, built on Node.getNeighbors
				// for the first hop.
				if(neighbors.size()<numNeighbors){
					HashMap hm = getNeighbors2Hop(neighbors, graph, id2ClassProb, id,type);
					Iterator itHm=hm.keySet().iterator();
					while(itHm.hasNext()){
						Node v = (Node)itHm.next();
						int vid=v.getId();
						neighbors=(Set)hm.get(v);
						Iterator itNeigh2Hop = neighbors.iterator();
						while(itNeigh2Hop.hasNext()){
							Node n=(Node)itNeigh2Hop.next();
							int nId = n.getId();
							String edge1 = new Integer(vid).toString().concat("_").concat(new Integer(nId).toString());
							String edge2 = new Integer(nId).toString().concat("_").concat(new Integer(vid).toString());
							int nlabel=n.getLabel();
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
							}
							else if(id2ClassProb.get(new Integer(nId))==null){//hat noch kein Label
								weightedProb[nlabel]+=edgeWeight;
							}		

						}
					}
				}
				for(int i=0;i<result.length;i++){
					result[i]=weightedProb[i]/ sumWeight;
				}

			}
			else
				result=(double[])id2ClassProb.get(new Integer(id));
			
			if(Utils.sum(result)!=0 && sumWeight!=0)
				Utils.normalize(result);

		}

		return result;
	}
	
	/**
	 * Maps every neighbor other than the node nid to its own neighbors,
	 * leaving out the node nid.
	 */
	public static HashMap getNeighbors2Hop(Set neighbors,SparseGraph graph,HashMap id2ClassProb, int nid,String type) {
		// Keys are first-hop nodes and values are their neighbor sets with every node whose id
		// equals nid dropped. A first-hop node whose own id is nid is skipped entirely.
		HashMap hm = new HashMap();
		// toremove is created once and shared by every first-hop node in both loops.
		HashSet toremove=new HashSet();
		Iterator it=neighbors.iterator(); 
		if(type.equals("heterogenous"))
			while(it.hasNext()){
				BipartiteNode v = (BipartiteNode)it.next();
				int id=v.getId();
				if(id!=nid){
					HashSet nneighbors=v.getNeighbors2Hop();
					Iterator it1=nneighbors.iterator();

					while(it1.hasNext()){
						BipartiteNode node=(BipartiteNode)it1.next();
						// Matches are collected first and removed afterwards, because removing
						// from the set while its iterator is open would throw
						// ConcurrentModificationException.
						if(node.getId()==nid){
							toremove.add(node);
						}	
					}
					Iterator it2=toremove.iterator();
					while(it2.hasNext()){
						BipartiteNode node=(BipartiteNode)it2.next();
						nneighbors.remove(node);
					}

					hm.put(v, nneighbors);

				}
			}
		else
			while(it.hasNext()){
				Node v = (Node)it.next();
				int id=v.getId();
				if(id!=nid){
					Set sneighbors=v.getNeighbors();
					// Copying into a new HashSet means the removals below change only the map
					// value, not the set getNeighbors returned.
					HashSet nneighbors=new HashSet(sneighbors);
					Iterator it1=nneighbors.iterator();

					while(it1.hasNext()){
						Node node=(Node)it1.next();
						if(node.getId()==nid){
							toremove.add(node);
						}	
					}
					Iterator it2=toremove.iterator();
					while(it2.hasNext()){
						Node node=(Node)it2.next();
						nneighbors.remove(node);
					}

					hm.put(v, nneighbors);

				}
			}

		return hm;
	}


}
