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
 * Relational-neighbor classifier that combines the class estimates of a node's neighbors. When the
 * node has fewer neighbors than requested, it widens the search one ring at a time.
 */
public class ProbRNMultiHop extends ProbRNClassifier{

	double  minWeight;
	int neighb;


	/**
	 * labels goes to the superclass; minWeight and neighb are only stored here.
	 */
	public ProbRNMultiHop(HashMap labels, double minWeight, int neighb){
		super(labels);
		
		this.minWeight = minWeight; 
		this.neighb = neighb;
	}
	
	/**
	 * Returns the class distribution for the node whose id is attribute 0 of inst. The threshold,
	 * neighbor target and round limit come from the arguments, which shadow the fields. Edge keys
	 * are "from_to" strings of integer ids, e.g. "12_7".
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst, 
			HashMap id2ClassProb, HashMap weights, HashMap normWeights, 
			double minWeight, String type, int numNeighbors, int numMax) throws Exception {
	
		double edgeWeight=0,sumWeight=0,newWeight =0;

		// Weights derived for farther nodes are written into this shallow clone, so normWeights
		// itself gains no entries.
		HashMap copyWeights = (HashMap)normWeights.clone();
		double[] prob=new double[this.numClasses];  //von Bayes
		double[] weightedProb= new double[this.numClasses]; //Relational neighbors
		int id =(int) inst.value(0);
		double[] result = new double[this.numClasses];
		
		// The graph must carry a map from Integer id to node under "Node_Id". Nodes are cast to
		// BipartiteNode or Node by type.
		HashMap nodes = (HashMap)graph.getUserDatum("Node_Id");

		if(type.equals("heterogenous")){

			BipartiteNode node= (BipartiteNode)nodes.get(new Integer(id));

			int j=0;
			j++;

			Set neighbors= node.getNeighbors2Hop();
			//falls der Knoten keine Nachbarn besitzt, wird einfach die Wkt von Bayes zurückgegeben
			if(neighbors.size()==0){
				// With no neighbors the stored estimate for this node is returned as is: the same
				// array, not normalized.
				result= (double[])id2ClassProb.get(new Integer(id));
			}

			else{ //Wechsel zum nächsten Knoten

				//Für jeden Nachbarn von v
				Iterator itNeigh= neighbors.iterator();

				while(itNeigh.hasNext()){

					edgeWeight=0;
					BipartiteNode n= (BipartiteNode) itNeigh.next();

					j++;

					int nId=n.getId();
					int nlabel= n.getLabel();

					String edge1= (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());

					// A direct neighbor without a normWeights entry adds weight 0 here.
					if(normWeights.get(edge1)!=null){
						edgeWeight=((Double) normWeights.get(edge1)).doubleValue();
					}

					sumWeight+=edgeWeight;

					//Falls für den Knoten bereits Wkt vorhanden sind ==> z.B. weil er auch im Testset ist aber bereits klassifiziert wurde
					if(id2ClassProb.get(new Integer(nId))!=null){

						double[] lastEstimation= (double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length; i++){
							// An already classified neighbor votes with its whole estimate scaled
							// by the edge weight, so that array must not be longer than
							// numClasses.
							weightedProb[i]= weightedProb[i]+edgeWeight*lastEstimation[i];
						}

					} else if (id2ClassProb.get(new Integer(nId))==null) {
						
						// An unclassified neighbor votes with its known label, so labels must lie
						// in 0..numClasses-1.
						weightedProb[nlabel]=weightedProb[nlabel]+edgeWeight;
					 
					}
					newWeight=edgeWeight;
				}

				//jetzt bis zum maximal ererichbaren Nachbarschaftsknoten
				//verfollgen, vor allem falls die zahl ns für gerichtete Graphen nicht erreicht wurde
				int copyid=id;
				int vid=0;
				int count = 0;
				int countprev = 0;
				int numIt= 0;
				int numTotalNeigh= 0;
				//the next nodes to be visited
				if (neighbors.size()<numNeighbors){
					// Each round replaces neighbors with the next ring, reached through the nodes
					// of the previous one. It stops after numMax rounds or when the last node
					// visited had no neighbors. An empty ring leaves numTotalNeigh at 0 and also
					// stops.
					do{
						numTotalNeigh = 0; // number of neighbours of the last visited neighbour
						count = 0;
						countprev = count;
						//map containing the two-hop-neighbours of the direct neighbours of v
						HashMap hm=getNeighbors2Hop(neighbors,graph, id2ClassProb, id, type );
						neighbors.clear();
						//only the neighbours may be left!!!

						Iterator itHm=hm.keySet().iterator();
						while(itHm.hasNext()){


							BipartiteNode v=(BipartiteNode)itHm.next();
							vid=v.getId();
							Set neighbors1= (Set)hm.get(v);
							// Nachbarn
							numTotalNeigh= neighbors1.size(); 
							Iterator itNeigh2Hop= neighbors1.iterator();

							while(itNeigh2Hop.hasNext()){
								BipartiteNode n= (BipartiteNode) itNeigh2Hop.next();
								int nId=n.getId();
								String edge1= (new Integer(vid)).toString().concat("_").concat((new Integer(nId)).toString());
								int nlabel= n.getLabel();
								if(weights.get(edge1)!=null){
									edgeWeight=((Double) weights.get(edge1)).doubleValue();
								}else edgeWeight=1;
								// An edge missing from weights counts as 1, so it passes any
								// threshold up to 1.
								if(edgeWeight>=minWeight){
									//copyWeights stellt eigtl den "klassifizierten Graph dar"
									//heisst wir gehen Zeile für Zeile durch...
									double multWeight=0;
									// copyid keeps the start node; its derived weight to the
									// intermediate node v, if present, feeds the new weight.
									edge1= (new Integer(copyid)).toString().concat("_").concat((new Integer(vid)).toString());
									if(copyWeights.get(edge1)!=null){
										multWeight=((Double) copyWeights.get(edge1)).doubleValue();
									}

									//degenariertes Multigraph berücksichtigen
									edge1= (new Integer(copyid)).toString().concat("_").concat((new Integer(nId)).toString());

									// Checking copyWeights means each start-to-node pair is
									// weighted only the first time it is reached.
									if(copyWeights.get(edge1)==null){
										// Averages the path weight by round. With multWeight 0.5,
										// edgeWeight 1 and numIt 0 this gives (0.5+1)/2 = 0.75;
										// the next round divides by 3.
										newWeight=(multWeight+edgeWeight)/(numIt+2);
										copyWeights.put(edge1, new Double(newWeight));

										if(id2ClassProb.get(new Integer(nId))!=null){

											double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
											for(int i=0;i<lastEstimation.length; i++){
												weightedProb[i]+=newWeight*lastEstimation[i];
											}
										} else if (id2ClassProb.get(new Integer(nId))==null) {
											weightedProb[nlabel]=weightedProb[nlabel]+newWeight;
										}
										neighbors.add(n);
										j++;
									}
									sumWeight+=newWeight;
								}

							}
						}
						// falls der bereits betrachtete knoten wieder einer ist
						id=vid;
						// mit weiterem Nachbarn weitermachen (<=)
						numIt++;
					}while((numIt<numMax)&&(numTotalNeigh!=0));


				}

				for(int i=0; i<result.length; i++){

					// sumWeight is a common factor, so for a positive sum the normalization below
					// gives the same shape.
					result[i]=weightedProb[i]/sumWeight;

				}

				// An all-zero vector is kept out of Utils.normalize, which cannot scale a zero
				// sum.
				if(Utils.sum(result)!=0) {
					Utils.normalize(result);}

				else {  System.out.println("nein");
				}	
			}
		}
		else{


			Node node= (Node)nodes.get(new Integer(id));

			int j=0;

			j++;

				/*bestimmt die Wkt für Node v	Es wird zunächst pro Instanz seine Wkt
				berechnet und dann diese normalisiert
				 */

				Set sneighbors = node.getNeighbors();

				//falls der Knoten keine Nachbarn besitzt, wird einfach die Wkt von Bayes zurückgegeben
				HashSet neighbors=new HashSet(sneighbors);
				if(neighbors.size()==0){
					result = (double[])id2ClassProb.get(new Integer(id));
				}

				else{ //Wechsel zum nächsten Knoten
					// Für jeden Nachbarn von v
					Iterator itNeigh= neighbors.iterator(); 
					// Iterator of the neighbors

					while(itNeigh.hasNext()){

						edgeWeight=0;
						Node n= (Node) itNeigh.next();

						j++;

						int nId=n.getId();
						int nlabel= n.getLabel();

						String edge1= (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());
						String edge2= (new Integer(nId)).toString().concat("_").concat((new Integer(id)).toString());

						// Unlike the bipartite branch, a direct neighbor with no weight found
						// counts with weight 1 here.
						if(normWeights.get(edge1)!=null){
							edgeWeight=((Double) normWeights.get(edge1)).doubleValue();
						}
						else if(copyWeights.get(edge2)!=null){
							edgeWeight=((Double) copyWeights.get(edge2)).doubleValue();
						}
						else edgeWeight=1;

						sumWeight+=edgeWeight;	

						//Falls für den Knoten bereits Wkt vorhanden sind ==> z.B. weil er auch im Testset ist aber bereits klassifiziert wurde
						if(id2ClassProb.get(new Integer(nId))!=null){

							double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
							for(int i=0;i<lastEstimation.length; i++){
								weightedProb[i]=weightedProb[i]+edgeWeight*lastEstimation[i];
							}

						} else if (id2ClassProb.get(new Integer(nId))==null) {
							weightedProb[nlabel]=weightedProb[nlabel]+edgeWeight;
						}
						newWeight=edgeWeight;
					}

					//jetzt bis zum maximal ererichbaren Nachbarschaftsknoten
					//verfollgen, vor allem falls die zahl ns für utopisch großes Nachb.-
					//Level(gerichtete Graphen) nicht erreicht wurde
					int copyid=id;
					int vid=0;
					int count = 0;
					int countprev = 0;
					int numIt= 0;
					int numTotalNeigh= 0;
					//alle Nachbarn der Nachbarn
					if (neighbors.size()<numNeighbors){
						// set copy is needed, cause the set has to be edited in the loop
						do{
							numTotalNeigh = 0; // number of neighbours of the last visited neighbour
							count = 0;
							countprev = count;
							//map containing the two-hop-neighbours of the direct neighbours of v
							HashMap hm=getNeighbors2Hop(neighbors,graph, id2ClassProb, id, type );
							neighbors.clear();
							//only the neighbours may be left!!!

							Iterator itHm=hm.keySet().iterator();
							while(itHm.hasNext()){


								Node v=(Node)itHm.next();

								vid=v.getId();
								Set neighbors1= (Set)hm.get(v);

								// Nachbarn
								numTotalNeigh= neighbors1.size(); 
								Iterator itNeigh2Hop= neighbors1.iterator();
								//die Knoten der 2-hop-Nachbarschaft wird iteriert

								while(itNeigh2Hop.hasNext()){
									Node n= (Node) itNeigh2Hop.next();
									int nId=n.getId();
									String edge1= (new Integer(vid)).toString().concat("_").concat((new Integer(nId)).toString());
									int nlabel= n.getLabel();
									if(weights.get(edge1)!=null){
										edgeWeight=((Double) weights.get(edge1)).doubleValue();
									}else edgeWeight=1;
									if(edgeWeight>=minWeight){
										//copyWeights stellt eigtl den "klassifizierten Graph dar"
										//heisst wir gehen Zeile für Zeile durch...
										//Gewichte berechnen sich jeweils aus Gewichts-mal-Vorgänger
										double multWeight=0;
										edge1= (new Integer(copyid)).toString().concat("_").concat((new Integer(vid)).toString());
										if(copyWeights.get(edge1)!=null){
											multWeight=((Double) copyWeights.get(edge1)).doubleValue();
										}

										//degenariertes Multigraph berücksichtigen
										edge1= (new Integer(copyid)).toString().concat("_").concat((new Integer(nId)).toString());
										
										// Checking copyWeights means each start-to-node pair is
										// weighted only the first time it is reached.
										if(copyWeights.get(edge1)==null){
											// Weights multiply along the path: 0.5 to v times 0.8
											// from v gives 0.4. With no derived weight to v the
											// product is 0.
											newWeight=multWeight*edgeWeight;
											copyWeights.put(edge1, new Double(newWeight));

											if(id2ClassProb.get(new Integer(nId))!=null){

												double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
												for(int i=0;i<lastEstimation.length; i++){
													weightedProb[i]+=newWeight*lastEstimation[i];
												}
											} else if (id2ClassProb.get(new Integer(nId))==null) {
												weightedProb[nlabel]=weightedProb[nlabel]+newWeight;
											}
											neighbors.add(n);
											j++;
										}
										sumWeight+=newWeight;
									}

								}
							}
							// falls der bereits betrachtete knoten wieder einer ist
							id=vid;
							// mit weiterem Nachbarn weitermachen (<=)
							numIt++;
						}while((numIt<numMax)&&(numTotalNeigh!=0));
					}

					for(int i=0; i<result.length; i++){

						result[i]=weightedProb[i]/sumWeight;

					}
					if(Utils.sum(result)!=0) {
						Utils.normalize(result);
					}
					else {  System.out.println("nein");}					
				}	
		}
		// Warns when the distribution sums to under 0.99, e.g. an all-zero result or an
		// unnormalized stored estimate.
		if(Utils.sum(result)<0.99){
			System.err.println("Summe der Wahrscheinlichkeiten ergibt nicht 1");
		}
		// Only the clone is emptied; normWeights keeps its entries.
		copyWeights.clear();
		return result;
	}
	
	/**
	 * Maps each node in neighbors, except the one with id nid, to its neighbor set. Bipartite
	 * nodes map to their own two-hop set, plain nodes to a new copy of their neighbor set.
	 * Elements are cast to BipartiteNode only when type is "heterogenous", else to Node.
	 */
	public static HashMap getNeighbors2Hop(Set neighbors, SparseGraph graph, HashMap id2ClassProb, int nid, String type){

		HashMap hm=new HashMap();
		HashSet sn= new HashSet();
		Iterator it=neighbors.iterator();
		if(type.equals("heterogenous")){
			//get the neighbours2hop but not the first node...
			while(it.hasNext()){

				BipartiteNode v=(BipartiteNode) it.next();
				int id=v.getId();
				if(id!=nid){
					HashSet nneighbors=v.getNeighbors2Hop();
					hm.put(v,nneighbors);
				}

			}
			// returns the map containing the nodes and the neighbours of the direct and 2-hop neighbourhood
			return hm;
		}else{
			while(it.hasNext()){

				Node v=(Node) it.next();
				int id=v.getId();
				if(id!=nid){
					Set sneighbors=v.getNeighbors();
					HashSet nneighbors=new HashSet(sneighbors);
					Iterator itNeigh= nneighbors.iterator(); 
					hm.put(v,nneighbors);
				}

			}
			// returns the map containing the nodes and the neighbours of the direct and 2-hop neighbourhood
			return hm;
		}
	}
}
