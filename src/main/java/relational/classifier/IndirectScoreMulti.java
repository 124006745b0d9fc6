package relational.classifier;

import cern.colt.matrix.impl.SparseDoubleMatrix1D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;
import weka.core.Utils;

/**
 * Scores each node by cosine similarity between its weighted neighbourhood and per-class indirect
 * class vectors. An indirect class vector has one row per node position from idSort and one column
 * per class.
 */
public class IndirectScoreMulti  {
	
	private FastVector labels; //additional markup class 2, to be deleted if classes are more than 2
	SparseDoubleMatrix2D testVec;
	private int count = 0;
	public SparseDoubleMatrix2D indCVTrain; //matrix of collective vectors of the training set
	SparseDoubleMatrix2D indCVIt; //collective vectors of the training set with updated weights in the current iteration
	HashMap idSort;
	double[] normCV; //norm of the indirect class vectors (collective vectors) of a relation
	double[] entityNorm;
	
	public IndirectScoreMulti(HashMap labels, HashMap idSort, int dataSet, int relation){
		this.idSort = idSort;
	}
	
	/*compute the conditional probability of the instances in the train or test set 
	 * for the class 1 in formula (1)
	 * A is the set of non-zero dimensions of node d_test*/
	public static HashMap computeCosineSim(FastVector items, FastVector train, HashMap id2Label, HashMap idSort, 
			int klasse, String traintest, int numClasses, HashMap weightsMap, HashMap nodes, String type){
		
		// Maps each node's Integer id to a double[numClasses] score array. Nodes with degree 0 get
		// an all-zero array.
		HashMap result = new HashMap(train.size());
		SparseDoubleMatrix2D trainIndVec;
		//make indirect class vector
		if (traintest.equals("train")) 
			trainIndVec = computeIndirectClassVectorTrain(train, id2Label, idSort, numClasses, items.size(), klasse, weightsMap, nodes, type);
		else
			trainIndVec = computeIndirectClassVectorTrain(items, id2Label, idSort, numClasses, items.size(), klasse, weightsMap, nodes, type);
		//norm of the TrainIndVector
		double[] indCVNorm = new double[numClasses];
		Algebra Alg = new Algebra();
		SparseDoubleMatrix1D vec;
		// The matrix has numClasses columns, so column j lines up with indCVNorm[j] and with
		// distr[j] further down.
		for (int j=0; j < trainIndVec.columns(); j++){
			vec = (SparseDoubleMatrix1D)trainIndVec.viewColumn(j).copy();
			// Colt's Algebra.norm2 returns the squared Euclidean norm, so the square root gives
			// the length. Example: a column holding 3 and 4 gives norm2 = 25 and a length of 5.
			indCVNorm[j] = Math.sqrt(Alg.norm2(vec));
		}
		
		int numNeigh;
		double sumWeightPow;
		Integer id;
		Integer nid;
		double edgeWeight;
		int pos;
		int k;
		double prodNorm;
		
		if (type.equals("heterogenous")){
	    	BipartiteNode n;
	    	BipartiteNode item;
			for (int i=0; i < train.size(); i++){
				// On interrupt the map is returned early and holds only the nodes scored so far.
				if (Thread.currentThread().isInterrupted()) return result;
			//predict the class with highest cond Prob
				numNeigh = 0;
				double[] distr = new double[numClasses];
				double[] weightedProb = new double[numClasses];
				sumWeightPow = 0;
				item = (BipartiteNode)train.elementAt(i);
				id = new Integer(item.getId());
				// The list element is swapped for the graph instance with the same id, so the
				// neighbour set comes from nodes. Every id in train must be a key of nodes.
				item = (BipartiteNode)nodes.get(id);
				edgeWeight = 0;
				// For bipartite graphs the two-hop neighbours (same side) are compared, not the
				// direct ones.
				Set neighbors = item.getNeighbors2Hop();
				if (item.degree()!=0){
					//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
					//(Norm of d_test)* ||CV(A,n)||:
					//for each neighbor of item determine the description
						Iterator itNeigh = neighbors.iterator();
						while (itNeigh.hasNext()) {
							n = (BipartiteNode)itNeigh.next();
							// The weight key is tried as "id_nid" and then as "nid_id", so an edge
							// stored in either direction is found. Example: ids 7 and 12 look up
							// "7_12" and then "12_7". If neither key exists, the weight is 1.
							nid = new Integer(n.getId());
							//get edge weight
							String edge1 = id.toString().concat("_").concat(nid.toString());
							String edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weightsMap.get(edge1)!=null)
								edgeWeight = (Double)weightsMap.get(edge1);
							else if (weightsMap.get(edge2)!=null)
								edgeWeight = (Double)weightsMap.get(edge2);
							else 
								edgeWeight = 1;
							
							// Every neighbour id must be in idSort, otherwise unboxing the null
							// position throws.
							pos = ((Integer)idSort.get(nid)).intValue();
							//check if class is null for the current neighbor (test node)
							if (id2Label.get(nid)==null) {
								sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2);
								numNeigh = numNeigh+1;
								for (k=0; k< numClasses; k++)
									weightedProb[k] = weightedProb[k] + edgeWeight * trainIndVec.getQuick(pos, k);
							} else {
								// An estimate of -2 marks an unknown class. Such a neighbour adds
								// nothing to the numerator and nothing to the node norm.
								int estim = ((Integer)id2Label.get(nid)).intValue();
								//only use neighbors with estimated class != "unknown"
								if (estim != -2) {
									sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2);
									for (k=0; k< numClasses; k++)
										weightedProb[k] = weightedProb[k] + edgeWeight * trainIndVec.getQuick(pos, k);
								}
							}
						}
					//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
					//(Norm of d_test) * ||CV(A,n)||:
					double entityNorm = Math.sqrt(sumWeightPow);
					for (int j=0; j<distr.length; j++) {
						// distr[j] = sum(w * CV[pos][j]) / (||CV column j|| * sqrt(sum w^2)).
						// Example: weights 1 and 2 on rows [2,0] and [1,3] give [4,6]. The node
						// norm is sqrt(5) = 2.236. With column norms 5 and 6 this yields [0.358,
						// 0.447], which normalizes to [0.444, 0.556].
						prodNorm = indCVNorm[j]*entityNorm;
						// A zero product leaves the class score at 0 instead of dividing by zero.
						// This happens when no neighbour was usable or the class column is empty.
						if (prodNorm != 0) 
							distr[j] = weightedProb[j] / prodNorm;
					}
					// Weka's Utils.normalize throws on a zero sum, so all-zero distributions are
					// left as they are.
					if (Utils.sum(distr)!=0)
						Utils.normalize(distr);

				}
				// The entry is stored even when the node has no neighbours, so every listed node
				// appears in the result.
				result.put(id, distr);
			}
		
		} else {
			Node n;
			Node item;
			 	
			for (int i=0; i < train.size(); i++){
				if (Thread.currentThread().isInterrupted()) return result;
			//predict the class with highest cond Prob
				numNeigh = 0;
				double[] distr = new double[numClasses];
				double[] weightedProb = new double[numClasses];
				sumWeightPow = 0;
				item = (Node)train.elementAt(i);
				id = new Integer(item.getId());
				item = (Node)nodes.get(id);
				edgeWeight = 0;
				// For homogeneous graphs the direct neighbours are used.
				Set neighbors = item.getNeighbors();
				if (item.degree()!=0){
					//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
					//(Norm of d_test)* ||CV(A,n)||:
					//for each neighbor of item determine the description
						Iterator itNeigh = neighbors.iterator(); 

						while (itNeigh.hasNext()) {
							 
							n = (Node)itNeigh.next();

							nid = new Integer(n.getId());
							//get edge weight
							String edge1 = id.toString().concat("_").concat(nid.toString());
							String edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weightsMap.get(edge1)!=null)
								edgeWeight = ((Double)weightsMap.get(edge1)).doubleValue();
							else if (weightsMap.get(edge2)!=null)
								edgeWeight = ((Double)weightsMap.get(edge2)).doubleValue();
							else 
								edgeWeight = 1;
							
							pos = ((Integer)idSort.get(nid)).intValue();

							//check if class is null for the current neighbor	

							if (id2Label.get(nid)==null) {

								sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2);
								numNeigh = numNeigh+1;
								for (k=0; k< numClasses; k++)
									weightedProb[k] = weightedProb[k] + edgeWeight * trainIndVec.getQuick(pos, k);

							} else {
								int estim = ((Integer)id2Label.get(nid)).intValue();

								//only use neighbors with estimated class != "unknown"
								if (estim != -2) {

									sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2); 
									for (k=0; k< numClasses; k++)
										weightedProb[k] = weightedProb[k] + edgeWeight * trainIndVec.getQuick(pos, k);
								}
							}

						}

					//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
					//(Norm of d_test) * ||CV(A,n)||:

					double entityNorm = Math.sqrt(sumWeightPow);

					for (int j=0; j<distr.length; j++) {
						prodNorm = indCVNorm[j]*entityNorm;
						if (prodNorm != 0) 
							distr[j] = weightedProb[j] / prodNorm;
					}

					if (Utils.sum(distr)!=0)

						Utils.normalize(distr);
				}
			// Stored unconditionally, as in the bipartite branch.
			result.put(id, distr); 
			}
		}
		
		
		return result;
	}
	
	/*compute the conditional probability of the instances in the train or test set 
	 * for multiple classes in formula (1)
	 * A is the set of non-zero dimensions of node d_test*/
	public static HashMap computeCosineSimMulti(FastVector train, HashMap id2Label, HashMap idSort, 
			String traintest, int numClasses, HashMap weightsMap, HashMap nodes, String type){
		HashMap result = new HashMap(train.size());
		SparseDoubleMatrix2D trainIndVec;
		//make indirect class vector
		if (traintest.equals("train")) {
			System.out.println("train");
			// The matrix has nodes.size() rows in both modes, so idSort positions must be below
			// the number of nodes.
			trainIndVec = computeIndirectClassVectorTrainMulti(train, id2Label, idSort, numClasses, nodes.size(), weightsMap, nodes, type);
		}
		else
			trainIndVec = computeIndirectClassVectorTrainMulti(train, id2Label, idSort, numClasses, nodes.size(), weightsMap, nodes, type);
		//norm of the TrainIndVector
		double[] indCVNorm = new double[numClasses];
		Algebra Alg = new Algebra();
		SparseDoubleMatrix1D vec;
		for (int j=0; j < trainIndVec.columns(); j++){
			vec = (SparseDoubleMatrix1D)trainIndVec.viewColumn(j).copy();
			indCVNorm[j] = Math.sqrt(Alg.norm2(vec));
		}
		
		int numNeigh;
		double sumWeightPow;
		Integer id;
		Integer nid;
		double edgeWeight;
		int pos;
		int k;
		double prodNorm;
		double entityNorm;
		Set neighbors;
		Vertex neighbor;
		// A single loop serves both graph types. The type string only decides the node class and
		// whether one-hop or two-hop neighbours are used.
		for (int i=0; i < train.size(); i++){
			if (Thread.currentThread().isInterrupted()) return result;
			numNeigh = 0;
			edgeWeight = 0;
			double[] distr = new double[numClasses];
			double[] weightedProb = new double[numClasses];
			sumWeightPow = 0;
			//get next item
			if (type.equals("heterogenous")){
				BipartiteNode item= (BipartiteNode)train.elementAt(i);
				id = new Integer(item.getId());
				item = (BipartiteNode) nodes.get(id);
				neighbors = item.getNeighbors2Hop();
			} else {
				Node item= (Node)train.elementAt(i);
				id = new Integer(item.getId());
				item = (Node) nodes.get(id);
				neighbors = item.getNeighbors();
			}
				//predict the class with highest cond Prob
				//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
				//(Norm of d_test)* ||CV(A,n)||:
								
				Iterator itNeigh = neighbors.iterator();
				
				while (itNeigh.hasNext()) {
					// The type is tested per neighbour because neighbor is held as a Vertex and
					// must be cast back to read its id.
					if (type.equals("heterogenous")){
					neighbor=(BipartiteNode)itNeigh.next();
					nid = new Integer(((BipartiteNode)neighbor).getId());
					}else{
					neighbor=(Node)itNeigh.next();
					nid = new Integer(((Node)neighbor).getId());
					}
					
					//get edge weight
					String edge1 = id.toString().concat("_").concat(nid.toString());
					String edge2 = nid.toString().concat("_").concat(id.toString());
					//check if edge exists in weightmap, else use 1 as in classic cv
					if (weightsMap.get(edge1)!=null)
						edgeWeight = (Double)weightsMap.get(edge1);
					else if (weightsMap.get(edge2)!=null)
						edgeWeight = (Double)weightsMap.get(edge2);
					else 
						edgeWeight = 1;
					
					// A neighbour missing from idSort makes the unboxing throw.
					pos = ((Integer)idSort.get(nid)).intValue();
					//check if class is null for the current neighbor
					if (id2Label.get(nid)==null) {
						sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2);
						numNeigh = numNeigh+1;
						for (k=0; k< numClasses; k++)
							weightedProb[k] = weightedProb[k] + edgeWeight*trainIndVec.getQuick(pos, k);
					} else {
						int estim = ((Integer)id2Label.get(nid)).intValue();
						//only use neighbors with estimated class != "unknown"
						if (estim != -2) {
							sumWeightPow = sumWeightPow+Math.pow(edgeWeight, 2);
							for (k=0; k< numClasses; k++)
								weightedProb[k] = weightedProb[k] + edgeWeight * trainIndVec.getQuick(pos, k);
						}
					}
				}
			//compute the norm of each class n for test node d_test and the product with the corresponding indirect class vector:
			//(Norm of d_test) * ||CV(A,n)||:
				entityNorm = Math.sqrt(sumWeightPow);
				for (int j=0; j<distr.length; j++) {
					// An interrupt here also returns the partial map, without this node's entry.
					if (Thread.currentThread().isInterrupted()) return result;
					prodNorm = indCVNorm[j]*entityNorm;
					if (prodNorm != 0) 
						distr[j] = weightedProb[j] / prodNorm;
				}
				// The zero-sum guard keeps Utils.normalize from throwing for isolated nodes or
				// nodes with only unknown neighbours.
				if (Utils.sum(distr)!=0)
					Utils.normalize(distr);
			result.put(id, distr);
		}
		
		return result;
	}

	
	/*use for computing the norm of train items and description of item-node (testNode Id)*/
	public static SparseDoubleMatrix2D computeIndirectClassVectorTrain(FastVector train, 
			HashMap id2Label, HashMap idSort, int numClasses, int numItems, int klasse, HashMap weights, HashMap nodes, String type){
		
		System.out.println("make indirect ClassVector");
		// Rows are indexed by idSort position, so each position must be below numItems. Colt's
		// getQuick and setQuick do no bounds checking.
		SparseDoubleMatrix2D result = new SparseDoubleMatrix2D(numItems, numClasses);
		int pos;
		double val;
		int i;
		Integer id;
		Integer nid;
		double weight;
		FastVector cat;
		Set neighbors;
		String edge1;
		String edge2;
		if (type.equals("heterogenous")){
			BipartiteNode n;
			BipartiteNode t;
			//create description of each item (node)
			for (i=0; i < train.size(); i++){
				if (Thread.currentThread().isInterrupted()) return result;
				t = (BipartiteNode)train.elementAt(i);
				id = new Integer(t.getId());
				t = (BipartiteNode)nodes.get(id);
				cat = t.getCategories();
				neighbors = t.getNeighbors2Hop();
				// This brace-less if governs the whole known/estimated if-else below, so nodes of
				// degree 0 contribute nothing.
				if (t.degree()!=0)
					//no estimated label for the node: use its own label
						
					if (id2Label.get(id)==null){
						//get list of neighbors
						Iterator itNeigh = neighbors.iterator(); 
						while (itNeigh.hasNext()) {
							if (Thread.currentThread().isInterrupted()) return result;
							n = (BipartiteNode)itNeigh.next();
							nid = new Integer(n.getId());
							//get edge weight
							edge1 = id.toString().concat("_").concat(nid.toString());
							edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weights.get(edge1)!=null)
								weight = (Double)weights.get(edge1);
							else if (weights.get(edge2)!=null)
								weight = (Double)weights.get(edge2);
							else 
								weight = 1;
							
							// The row is the neighbour's position, so row r collects the weights
							// that its labelled neighbours send to their classes.
							pos = ((Integer)idSort.get(nid)).intValue();
							//add weight of the description:
							if (cat.contains(new Integer(klasse))){		//only one class!
								//increase value of description
								val = result.getQuick(pos, 1);
								//check if class is known for the current neighbor
								if (id2Label.get(nid)==null) result.setQuick(pos, 1, val+weight); 	//use known label, otherwise do not increase description
								else{
									int estimN = ((Integer)id2Label.get(nid)).intValue();
									// Neighbours estimated as -2 do not receive weight. Neighbours
									// without an estimate do.
									if (estimN!=-2) result.setQuick(pos, 1, val+weight);
								}	
							}
							else{
								//increase value of description
								val = result.getQuick(pos, 0);
								//check if class is known for the current neighbor
								if (id2Label.get(nid)==null) result.setQuick(pos, 0, val+weight); 	//use known label, otherwise do not increase description
								else{
									if (((Integer)id2Label.get(nid)).intValue()!=-2)
										result.setQuick(pos, 0, val+weight);
								}
							}	
						}
					//estimated label: use it
					} else { 
						int estim = ((Integer)id2Label.get(id)).intValue();
						//do not use unknown label
						if (estim != -2){
								Iterator itNeigh = neighbors.iterator(); 
								while (itNeigh.hasNext()) {
									if (Thread.currentThread().isInterrupted()) return result;
									n = (BipartiteNode)itNeigh.next();
									nid = new Integer(n.getId());
									//get edge weight
									edge1 = id.toString().concat("_").concat(nid.toString());
									edge2 = nid.toString().concat("_").concat(id.toString());
									//check if edge exists in weightmap, else use 1 as in classic cv
									if (weights.get(edge1)!=null)
										weight = ((Double)weights.get(edge1)).doubleValue();
									else if (weights.get(edge2)!=null)
										weight = ((Double)weights.get(edge2)).doubleValue();
									else 
										weight = 1;
									
									// Here the column is the node's estimated class, so estim must
									// lie in [0, numClasses).
									pos = ((Integer)idSort.get(nid)).intValue();
									//add weight of the description:
									
									//increase value of description
									val = result.getQuick(pos, estim);
									//check if class is known for the current neighbor
									if (id2Label.get(nid)==null) result.setQuick(pos, estim, val+weight); 
									//use known label, otherwise do not increase description
									else{
										if (((Integer)id2Label.get(nid)).intValue()!=-2)
											result.setQuick(pos, estim, val+weight);
									}
								}
						}
					}
			}
		
		}
		
		else{
			 
			Node n;
			Node t;
			//create description of each item (node)
			for (i=0; i < train.size(); i++){
				if (Thread.currentThread().isInterrupted()) return result;

				t = (Node)train.elementAt(i);
				id = new Integer(t.getId());
				t = (Node)nodes.get(id);
				cat = t.getCategories();
				neighbors = t.getNeighbors();
				if (t.degree()!=0)
					//no estimated label for the node: use its own label

					if (id2Label.get(id)==null){
						//get list of neighbors
						Iterator itNeigh = neighbors.iterator(); 

						while (itNeigh.hasNext()) {
							if (Thread.currentThread().isInterrupted()) return result;
							n = (Node)itNeigh.next();		
							nid = new Integer(n.getId());

							//get edge weight
							edge1 = id.toString().concat("_").concat(nid.toString());
							edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weights.get(edge1)!=null)
								weight = ((Double)weights.get(edge1)).doubleValue();
							else if (weights.get(edge2)!=null)
								weight = ((Double)weights.get(edge2)).doubleValue();
							else 
								weight = 1;

							pos = ((Integer)idSort.get(nid)).intValue();
							//add weight of the description:
							if (cat.contains(new Integer(klasse))){		//only one class!
								//increase value of description
								val = result.getQuick(pos, 1);
								//check if class is known for the current neighbor
								if (id2Label.get(nid)==null) result.setQuick(pos, 1, val+weight); 	//use known label, otherwise do not increase description
								else{
									int estimN = ((Integer)id2Label.get(nid)).intValue();
									if (estimN!=-2) result.setQuick(pos, 1, val+weight);
								}	
							}
							else{
								//increase value of description
								val = result.getQuick(pos, 0);
								//check if class is known for the current neighbor
								if (id2Label.get(nid)==null) result.setQuick(pos, 0, val+weight); 	//use known label, otherwise do not increase description
								else{
									if (((Integer)id2Label.get(nid)).intValue()!=-2)
										result.setQuick(pos, 0, val+weight);
								}
							}	
						}
						//estimated label: use it
					} else { 
						int estim = ((Integer)id2Label.get(id)).intValue();
						//do not use unknown label
						if (estim != -2){
							Iterator itNeigh = neighbors.iterator(); 

							while (itNeigh.hasNext()) {
								if (Thread.currentThread().isInterrupted()) return result;
								n = (Node)itNeigh.next();	
								nid = new Integer(n.getId());
										
								//get edge weight
								edge1 = id.toString().concat("_").concat(nid.toString());
								edge2 = nid.toString().concat("_").concat(id.toString());
								//check if edge exists in weightmap, else use 1 as in classic cv
								if (weights.get(edge1)!=null)
									weight = ((Double)weights.get(edge1)).doubleValue();
								else if (weights.get(edge2)!=null)
									weight = ((Double)weights.get(edge2)).doubleValue();
								else 
									weight = 1;	

								pos = ((Integer)idSort.get(nid)).intValue();
								//add weight of the description:

								//increase value of description
								val = result.getQuick(pos, estim);
								//check if class is known for the current neighbor
								if (id2Label.get(nid)==null) result.setQuick(pos, estim, val+weight); 
								//use known label, otherwise do not increase description
								else{
									if (((Integer)id2Label.get(nid)).intValue()!=-2)
										result.setQuick(pos, estim, val+weight);
								}
							}
						}
					}
			}
		}
		
		
		return result;
	}
	
	
	/**
	 * Multi-class version. Each listed node adds its edge weight into each neighbour's row, in the
	 * column of its class. Example: a node of label 2 with weight 0.5 to neighbour B raises B's
	 * column 2 by 0.5. numItems must exceed every idSort position.
	 */
	public static SparseDoubleMatrix2D computeIndirectClassVectorTrainMulti(FastVector train, 
			HashMap id2Label, HashMap idSort, int numClasses,int numItems, HashMap weights, HashMap nodes, String type){
		
		SparseDoubleMatrix2D result = new SparseDoubleMatrix2D(numItems, numClasses);
		
		int label;
		int pos;
		double val;
		Integer id;
		Integer nid;
		double weight;
		Set neighbors;
		String edge1;
		String edge2;
		System.out.println(train.size());
		if (type.equals("heterogenous")){
			BipartiteNode n;
			BipartiteNode t;
			//create description of each item (node)
			for (int i=0; i < train.size(); i++){
				if (Thread.currentThread().isInterrupted()) return result;
				t = (BipartiteNode)train.elementAt(i);
				id = new Integer(t.getId());
				t = (BipartiteNode)nodes.get(id);
				// getLabel must return a value in [0, numClasses), because it is used as a column
				// index.
				label = t.getLabel();
				neighbors = t.getNeighbors2Hop();
				if (t.degree()!=0){
					//no estimated label for the node: use its own label
					if (id2Label.get(id)==null){
						//get list of neighbors
						Iterator itNeigh = neighbors.iterator(); 
						while (itNeigh.hasNext()) {
							if (Thread.currentThread().isInterrupted()) return result;
							n = (BipartiteNode)itNeigh.next();
							
							nid = new Integer(n.getId());
							//get edge weight
							edge1 = id.toString().concat("_").concat(nid.toString());
							edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weights.get(edge1)!=null)
								weight = (Double)weights.get(edge1);
							else if (weights.get(edge2)!=null)
								weight = (Double)weights.get(edge2);
							else 
								weight = 1;
							
							// The weight goes to the neighbour's row. Neighbours estimated as -2
							// are skipped below.
							pos = ((Integer)idSort.get(nid)).intValue();
							//add weight of the description:
							//increase value of description
							val = result.getQuick(pos, label);
							//check if class is known for the current neighbor
							if (id2Label.get(nid)==null) result.setQuick(pos, label, val+weight); 	//use known label, otherwise do not increase description
							else{
								int estimN = ((Integer)id2Label.get(nid)).intValue();
								if (estimN!=-2) result.setQuick(pos, label, val+weight);
							}
						}
					//estimated label: use it
					} else { 
						// Only an estimate other than -2 is spread to the neighbours.
						int estim = ((Integer)id2Label.get(id)).intValue();
						//do not use unknown label
						if (estim != -2){
								Iterator itNeigh = neighbors.iterator(); 
								while (itNeigh.hasNext()) {
									if (Thread.currentThread().isInterrupted()) return result;
									n = (BipartiteNode)itNeigh.next();
									nid = new Integer(n.getId());
									//get edge weight
									edge1 = id.toString().concat("_").concat(nid.toString());
									edge2 = nid.toString().concat("_").concat(id.toString());
									//check if edge exists in weightmap, else use 1 as in classic cv
									if (weights.get(edge1)!=null)
										weight = ((Double)weights.get(edge1)).doubleValue();
									else if (weights.get(edge2)!=null)
										weight = ((Double)weights.get(edge2)).doubleValue();
									else 
										weight = 1;
									pos = ((Integer)idSort.get(nid)).intValue();
									//add weight of the description:
									//increase value of description
									val = result.getQuick(pos, estim);
									//check if class is known for the current neighbor
									if (id2Label.get(nid)==null) result.setQuick(pos, estim, val+weight); 
									//use known label, otherwise do not increase description
									else{
										if (((Integer)id2Label.get(nid)).intValue()!=-2)
											result.setQuick(pos, estim, val+weight);
									}
								}

						}
					}
				}
			}
		} else {
			Node n;
			Node t;
			//create description of each item (node)
			for (int i=0; i < train.size(); i++){
				if (Thread.currentThread().isInterrupted()) return result;

				t = (Node)train.elementAt(i);
				id = new Integer(t.getId());
				t = (Node)nodes.get(id);
				label = t.getLabel();
				neighbors = t.getNeighbors();
				// Without an estimate the node spreads weight under its own label. With one, it
				// spreads weight under the estimated class, and an estimate of -2 makes it
				// contribute nothing.
				if (t.degree()!=0){
					//no estimated label for the node: use its own label
					if (id2Label.get(id)==null){
						//get list of neighbors
						Iterator itNeigh = neighbors.iterator(); 

						while (itNeigh.hasNext()) {
							if (Thread.currentThread().isInterrupted()) return result;
							n = (Node)itNeigh.next();		
							nid = new Integer(n.getId());

							//get edge weight
							edge1 = id.toString().concat("_").concat(nid.toString());
							edge2 = nid.toString().concat("_").concat(id.toString());
							//check if edge exists in weightmap, else use 1 as in classic cv
							if (weights.get(edge1)!=null)
								weight = (Double)weights.get(edge1);
							else if (weights.get(edge2)!=null)
								weight = (Double)weights.get(edge2);
							else 
								weight = 1;

							pos = ((Integer)idSort.get(nid)).intValue();
							//add weight of the description:
							//increase value of description
							val = result.getQuick(pos, label);
							//check if class is known for the current neighbor
							if (id2Label.get(nid)==null) result.setQuick(pos, label, val+weight); 	//use known label, otherwise do not increase description
							else{
								int estimN = ((Integer)id2Label.get(nid)).intValue();
								if (estimN!=-2) result.setQuick(pos, label, val+weight);
							}
						}
					} else { 
						// estim must lie in [0, numClasses) when it is not -2.
						int estim = ((Integer)id2Label.get(id)).intValue();
						//do not use unknown label
						if (estim != -2){
								Iterator itNeigh = neighbors.iterator(); 

								while (itNeigh.hasNext()) {
									if (Thread.currentThread().isInterrupted()) return result;
									n = (Node)itNeigh.next();
									nid = new Integer(n.getId());

									//get edge weight
									edge1 = id.toString().concat("_").concat(nid.toString());
									edge2 = nid.toString().concat("_").concat(id.toString());
									//check if edge exists in weightmap, else use 1 as in classic cv
									if (weights.get(edge1)!=null)
										weight = (Double)weights.get(edge1);
									else if (weights.get(edge2)!=null)
										weight = (Double)weights.get(edge2);
									else 
										weight = 1;	

									pos = ((Integer)idSort.get(nid)).intValue();
									//add weight of the description:

									//increase value of description
									val = result.getQuick(pos, estim);
									//check if class is known for the current neighbor
									if (id2Label.get(nid)==null) result.setQuick(pos, estim, val+weight); 
									//use known label, otherwise do not increase description
									else{
										if (((Integer)id2Label.get(nid)).intValue()!=-2)
											result.setQuick(pos, estim, val+weight);
									}
								}

						}
					}
				}
			}
		}
	
		// Returned in full unless interrupted. Rows of nodes outside train stay zero unless a
		// listed neighbour wrote to them.
		return result;
	}
}
