package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Utils;

/**
 * Binary per-label variant of ProbRNMultiHop. Slot 1 collects weight for neighbors carrying the
 * given label, slot 0 for all others.
 */
public class ProbRNMultiHopMultiLabel extends ProbRNMultiLabel{

	

	double  minWeight;
	int neighb;


	public ProbRNMultiHopMultiLabel(){
		super();
		
	}

	/**
	 * Uses the no-argument superclass constructor; the fields are only stored.
	 */
	public ProbRNMultiHopMultiLabel(double minWeight, int neighb){
		this.minWeight = minWeight; 
		this.neighb = neighb;
	}

	/**
	 * Returns a two-slot distribution for whether the node whose id is attribute 0 of inst has
	 * label. The minWeight argument, not the field, is the threshold. hops bounds the expansion
	 * rounds.
	 */
	public double[] distributionForInstance(SparseGraph graph, Instance inst, 
			HashMap id2ClassProb, int label, HashMap weights, HashMap normWeights, 
			double minWeight, String type, int numNeighbors, int hops) throws Exception {
		
		double edgeWeight=0,sumWeight=0,newWeight =0;

		// Derived weights go into this shallow clone, so normWeights gains no entries.
		HashMap copyWeights = (HashMap)normWeights.clone();
		double[] prob=new double[2];  //von Bayes
		double[] weightedProb= new double[2]; //Relational neighbors
		int id =(int) inst.value(0);
		double[] result = new double[2];

		
		FastVector nlabels;

		HashMap nodes = (HashMap)graph.getUserDatum("Node_Id");

		if(type.equals("heterogenous")){
			
			BipartiteNode node= (BipartiteNode)nodes.get(new Integer(id));

			int j=0;
			j++;

			Set neighbors= node.getNeighbors2Hop();
			//falls der Knoten keine Nachbarn besitzt, wird einfach die Wkt von Bayes zurückgegeben
			if(neighbors.size()==0){
				// With no neighbors the stored estimate is returned as is, not normalized.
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
					nlabels= n.getCategories();

					String edge1= (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());

					// A direct neighbor without a normWeights entry adds weight 0.
					if(normWeights.get(edge1)!=null){
						edgeWeight=((Double) normWeights.get(edge1)).doubleValue();
					}

					sumWeight+=edgeWeight;

					//Falls für den Knoten bereits Wkt vorhanden sind ==> z.B. weil er auch im Testset ist aber bereits klassifiziert wurde
					if(id2ClassProb.get(new Integer(nId))!=null){

						double[] lastEstimation= (double[])id2ClassProb.get(new Integer(nId));
						for(int i=0;i<lastEstimation.length; i++){
							// Stored estimates are added into two slots, so each must have at most
							// two entries.
							weightedProb[i]= weightedProb[i]+edgeWeight*lastEstimation[i];
						}

					} else if (id2ClassProb.get(new Integer(nId))==null) {
						// Categories are matched as Integer objects, so they must be stored as
						// Integer values equal to label.
						if (nlabels.contains(new Integer(label))){
							weightedProb[1]=weightedProb[1]+edgeWeight;
						}else weightedProb[0]=weightedProb[0]+edgeWeight;
					 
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
					// Rounds stop after hops rounds, or when the last node visited had no
					// neighbors. An empty ring also stops.
					do{
						numTotalNeigh = 0; // number of neighbours of the last visited neighbour
						count = 0;
						countprev = count;
						//map containing the two-hop-neighbours of the direct neighbours of v
						HashMap hm=ProbRNMultiHop.getNeighbors2Hop(neighbors,graph, id2ClassProb, id, type );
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
								nlabels= n.getCategories();
								// An edge missing from weights counts as 1.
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

									// Each start-to-node pair is weighted only the first time it
									// is reached.
									if(copyWeights.get(edge1)==null){
										// Unlike the bipartite case in ProbRNMultiHop, weights
										// multiply here: 0.5 to v times 0.8 from v gives 0.4. With
										// no derived weight to v the product is 0.
										newWeight=multWeight*edgeWeight;
										copyWeights.put(edge1, new Double(newWeight));

										if(id2ClassProb.get(new Integer(nId))!=null){

											double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
											for(int i=0;i<lastEstimation.length; i++){
												weightedProb[i]+=newWeight*lastEstimation[i];
											}
										} else if (id2ClassProb.get(new Integer(nId))==null) {
											if(nlabels.contains(new Integer(label))) weightedProb[1]+=newWeight;
											else	weightedProb[0]+=newWeight;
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
					}while((numIt<hops)&&(numTotalNeigh!=0));


				}

				for(int i=0; i<result.length; i++){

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
						nlabels= n.getCategories();

						String edge1= (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());

						// Unlike ProbRNMultiHop, a plain-node neighbor with no normWeights entry
						// counts 0 here, not 1.
						if(normWeights.get(edge1)!=null){
							edgeWeight=((Double) normWeights.get(edge1)).doubleValue();
						}
						sumWeight+=edgeWeight;	

						//Falls für den Knoten bereits Wkt vorhanden sind ==> z.B. weil er auch im Testset ist aber bereits klassifiziert wurde
						if(id2ClassProb.get(new Integer(nId))!=null){

							double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
							for(int i=0;i<lastEstimation.length; i++){
								weightedProb[i]=weightedProb[i]+edgeWeight*lastEstimation[i];
							}

						} else if (id2ClassProb.get(new Integer(nId))==null) {
							if(nlabels.contains(new Integer(label))) weightedProb[1]=weightedProb[1]+edgeWeight;
							else weightedProb[0]=weightedProb[0]+edgeWeight;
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
							HashMap hm=ProbRNMultiHop.getNeighbors2Hop(neighbors,graph, id2ClassProb, id, type );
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
									nlabels= n.getCategories();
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
										
										// Each start-to-node pair is weighted once; the product
										// 0.5 times 0.8 gives 0.4.
										if(copyWeights.get(edge1)==null){
											newWeight=multWeight*edgeWeight;
											copyWeights.put(edge1, new Double(newWeight));

											if(id2ClassProb.get(new Integer(nId))!=null){

												double[] lastEstimation= (double[]) id2ClassProb.get(new Integer(nId));
												for(int i=0;i<lastEstimation.length; i++){
													weightedProb[i]+=newWeight*lastEstimation[i];
												}
											} else if (id2ClassProb.get(new Integer(nId))==null) {
												if(nlabels.contains(new Integer(label))) weightedProb[1]+=newWeight;
												else weightedProb[0]+=newWeight;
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
						}while((numIt<hops)&&(numTotalNeigh!=0));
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
		// Only the clone is emptied; normWeights keeps its entries.
		copyWeights.clear();
		return result;
	}
}
