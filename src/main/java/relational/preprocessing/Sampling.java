/*
 * Splits the nodes of a graph into training and test groups. The constructor takes the node map
 * from the graph's "Node_Id" user datum and sizes its per-class arrays from the number of labels.
 * leaveOneOut picks one random node as test and puts all others in train. split_sample calls
 * groupByLabel to bucket nodes by class and to order classes in c_idx, then fills each fold by
 * drawing random nodes class by class until each class reaches its per-fold quota. Multilabel mode
 * comes from the static XMLFilter.multilabel flag, and class indices must lie in 0..num_labels-1.
 */
package relational.preprocessing;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;

/**
 * Splits the nodes of a graph into class-stratified folds, or into a
 * leave-one-out pair of training and test sets.
 */
public class Sampling {

	/**
	 * Only its size is used here: it fixes the number of classes.
	 */
	HashMap labels;  // contains the labels

	int[] sizes; // number of items in a class

	/**
	 * In multilabel mode an item adds its full label count to every class it carries: an item
	 * labelled {0,2} adds 2 to both num_ci[0] and num_ci[2].
	 */
	int[] num_ci; // summed label counts of the items in a class

	/**
	 * Class indices in the order split_sample processes them; groupByLabel fills this array.
	 */
	int[] c_idx; // ordered class ind

	int num_labels;
	
	/**
	 * Fold outputs of split_sample, filled in order starting at set1.
	 */
	public FastVector set1;
	public FastVector set2;
	public FastVector set3;
	public FastVector set4;
	public FastVector set5;
	public FastVector set6;
	public FastVector set7;
	public FastVector set8;
	public FastVector set9;
	public FastVector set10;
	/**
	 * Outputs of leaveOneOut: one test node and all remaining nodes.
	 */
	public FastVector test;
	public FastVector train;
	
	private SparseGraph graph;
	private HashMap nodes;
	
	public String type;
	
	/**
	 * graph must carry a "Node_Id" HashMap from Integer id to node; with type "heterogenous" its
	 * values are BipartiteNode, otherwise Node.
	 */
	public Sampling(HashMap labels, SparseGraph graph, String type) {
	
		this.labels = labels;
		this.graph = graph;
		this.num_labels = labels.size();
		this.sizes = new int[num_labels];
		this.num_ci = new int[num_labels];
		this.c_idx = new int[num_labels];
		
		this.type = type;
		
		this.nodes = (HashMap) graph.getUserDatum("Node_Id");
	}
	
	public void leaveOneOut(){
		
		// The test id is drawn uniformly from the key array; with an empty node map, nextInt(0)
		// throws IllegalArgumentException.
		Random random = new Random();
		test = new FastVector();
		train = new FastVector();
		
		if(type.equals("heterogenous")){
			Object[] ids = nodes.keySet().toArray();
			Integer testId = (Integer) ids[random.nextInt(ids.length)];
			
			BipartiteNode n = (BipartiteNode) nodes.get(testId);
			test.addElement(n);
			
			// The removal happens on a new map holding the same entries, so the shared nodes map
			// keeps the test node; the node objects themselves are shared.
			HashMap copyMap = new HashMap();
			copyMap.putAll(nodes);
			copyMap.remove(testId);
			
			Iterator it = copyMap.values().iterator();
			while(it.hasNext()){
				BipartiteNode k = (BipartiteNode) it.next();
				train.addElement(k);
			}
		}else{
			
			Object[] ids = nodes.keySet().toArray();
			Integer testId = (Integer) ids[random.nextInt(ids.length)];
			
			Node n = (Node) nodes.get(testId);
			test.addElement(n);
			
			HashMap copyMap = new HashMap();
			copyMap.putAll(nodes);
			copyMap.remove(testId);
			
			Iterator it = copyMap.values().iterator();
			while(it.hasNext()){
				Node k = (Node) it.next();
				train.addElement(k);
			}
		}		
	}

	/* groups nodes by class labels, calculates the number of elements in class
	 * and sorts c_idx accordingly 
	 * size: number of nodes per category
	 */
	public Vector[] groupByLabel() {
		
		
		int numClasses = num_labels, cat;
		System.out.println(numClasses);
		
		Vector[] itemsByClass = new Vector[num_labels];
		
		Vector tmp = new Vector();

		Vector vector = new Vector();
		
		int numLabelsPerItem=0;
		
		// Zeroing the arrays lets groupByLabel run again without counts from an earlier call
		// piling up.
		for (int i = 0; i < labels.size(); i++) {
			itemsByClass[i] = new Vector();
			sizes[i] = 0;
			c_idx[i] = 0;
			num_ci[i] = 0;
		}
		
		Iterator it = nodes.values().iterator();
		System.out.println("nodes "+nodes.size());
		
		
		if(type.equals("heterogenous")){
			while(it.hasNext()){
				BipartiteNode n = (BipartiteNode) it.next();
					
				if (XMLFilter.multilabel) {
					FastVector categories = n.getCategories();
					numLabelsPerItem = categories.size();
					
					for(int i=0; i<categories.size(); i++){
					
						 cat = ((Integer) categories.elementAt(i)).intValue();
							// A multilabel node is added to the bucket of every class it carries,
							// so one node can sit in several buckets, and sizes counts it once per
							// class.
							num_ci[cat] += numLabelsPerItem;
						vector = itemsByClass[cat];
						vector.addElement(n);
						sizes[cat]++;
					
					}
				}else{
					cat = n.getLabel();
					numLabelsPerItem = 1;
					num_ci[cat] += numLabelsPerItem;
					vector = itemsByClass[cat];
					vector.addElement(n);
					sizes[cat]++;
				
			}
		}
		}else{
			while(it.hasNext()){
				Node n = (Node) it.next();
				
				
				if (XMLFilter.multilabel) {
					FastVector categories = n.getCategories();
					numLabelsPerItem = categories.size();
					
					for(int i=0; i<categories.size(); i++){
					
						 cat = ((Integer) categories.elementAt(i)).intValue();
							num_ci[cat] += numLabelsPerItem;
						vector = itemsByClass[cat];
						vector.addElement(n);
						sizes[cat]++;
					
					}
				}else{
					cat = n.getLabel();
					numLabelsPerItem = 1;
					num_ci[cat] += numLabelsPerItem;
					vector = itemsByClass[cat];
					vector.addElement(n);
					sizes[cat]++;
				}
				
			}	
		}
		
		
		
		
		// sort categories on per-class distribution yardstick
		for (int i = 0; i < numClasses; i++) {
			// The key is 10 minus the extra labels per item: a class of 4 items with num_ci 10
			// gets 10-(10-4)/4 = 8.5. In single-label mode every key is 10. An empty class gives
			// 0/0 = NaN, which never passes the > test below and so is never picked.
			tmp.add(new Double(10 - ((double) (num_ci[i] - sizes[i])) / sizes[i]));
			c_idx[i] = 0;
		}
		// Selection sort in descending key order: each pass takes the largest remaining key and
		// nulls it out. Because the test is strict, ties go to the lower class index, and classes
		// whose items carry fewer labels come first.
		for (int i = 0; i < numClasses; i++) {
			double max = 0.0;
			int idx = -1;
			for (int j = 0; j < tmp.size(); j++) {
				Double d = (Double) tmp.elementAt(j);
				if (d != null) {
					double dval = d.doubleValue();
					if (dval > max) {
						max = dval;
						idx = j;
					}
				}
			}
			if (idx != -1) {
				c_idx[i] = idx;
				tmp.set(idx, null);
			}
		}
		return itemsByClass;
	}
	
	public void split_sample(int numFolds){
		
		Vector tmp;

		Vector[] itemsByClass, vectorItemsByClass = groupByLabel();
		
		FastVector set = new FastVector();
		itemsByClass = new Vector[vectorItemsByClass.length];
		int fold_size, count[] = new int[vectorItemsByClass.length];
		
		//set count to zero
		for (int c = 0; c < num_labels; c++) {
			count[c]=0;
		}
		// alloc space for subsamples
		switch (numFolds) {
		case 1:
			System.err.println("The the number of folds must be at least 2");
		case 2:
			set1 = new FastVector();
			set2 = new FastVector();
		case 3:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
		case 4:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
		case 5:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
		case 6:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
			set6 = new FastVector();
		case 7:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
			set6 = new FastVector();
			set7 = new FastVector();
		case 8:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
			set6 = new FastVector();
			set7 = new FastVector();
			set8 = new FastVector();
		case 9:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
			set6 = new FastVector();
			set7 = new FastVector();
			set8 = new FastVector();
			set9 = new FastVector();
		case 10:
			set1 = new FastVector();
			set2 = new FastVector();
			set3 = new FastVector();
			set4 = new FastVector();
			set5 = new FastVector();
			set6 = new FastVector();
			set7 = new FastVector();
			set8 = new FastVector();
			set9 = new FastVector();
			set10 = new FastVector();

		default:
			break;
		}
		
		//copy item classes in local temp
		for (int i = 0; i < vectorItemsByClass.length; i++) {
			itemsByClass[i] = new Vector();
			for (int j = 0; j < vectorItemsByClass[i].size(); j++) {
				itemsByClass[i].addElement(vectorItemsByClass[i].elementAt(j));
			}
		}
		
		// partition classes into subclasses 
		for (int i = 0; i < numFolds; i++) {
			for (int c = 0; c < vectorItemsByClass.length; c++) {
				
				tmp = itemsByClass[c_idx[c]];
				int szc = sizes[c_idx[c]];
										
					// Quota per class per fold is ceil(size/numFolds): 23 items and 5 folds give
					// 5, so the folds take 5,5,5,5,3 as the bucket runs out. In multilabel mode,
					// drawing a node also raises the counts of its other classes, so those classes
					// can reach their quota sooner.
					fold_size = (int) Math.ceil((double) szc / numFolds);
					
					int k=0;
					while (count[c_idx[c]] < fold_size && tmp.size() > 0) {
						int sz = tmp.size();
						// selectIt
						int index = (int) (Math.random() * sz);
						
						if(type.equals("heterogenous")){
							BipartiteNode item = (BipartiteNode) tmp.elementAt(index);
							k++;
							
							set.addElement(item);
							
							// remove the item from its classes and count it
							if (XMLFilter.multilabel) {
								FastVector categories = item.getCategories();

								for (int j = 0; j < categories.size(); j++) {
									int ci = ((Integer) categories.elementAt(j)).intValue();
									// Removing the node from every one of its class buckets keeps
									// it from being drawn again, whether for another class or in a
									// later fold.
									itemsByClass[ci].remove(item);
									count[ci]++;
								
								}
							} else {
								int ci = item.getLabel();
								itemsByClass[ci].remove(item);
								count[ci]++;
								
							}
							
						}else{
							Node item = (Node) tmp.elementAt(index);
							k++;
							
							set.addElement(item);
							
							// remove the item from its classes and count it
							if (XMLFilter.multilabel) {
								FastVector categories = item.getCategories();
								for (int j = 0; j < categories.size(); j++) {
									int ci = ((Integer) categories.elementAt(j)).intValue();
									itemsByClass[ci].remove(item);
									count[ci]++;
									
								}
							} else {
								int ci = item.getLabel();
								itemsByClass[ci].remove(item);
								count[ci]++;
								System.out.println(count[ci]);
							}
						}
					}
			}
			// The fold is stored as a copy before set is cleared; from the eleventh fold on, drawn
			// items are not stored anywhere.
			switch (i) {
			case 0:

				set1 = (FastVector) set.copy();
				break;
			case 1:
				set2 = (FastVector) set.copy();
				break;
			case 2:
				set3 = (FastVector) set.copy();
				break;
			case 3:
				set4 = (FastVector) set.copy();
				break;
			case 4:
				set5 = (FastVector) set.copy();
				break;
			case 5:
				set6 = (FastVector) set.copy();
				break;
			case 6:
				set7 = (FastVector) set.copy();
				break;
			case 7:
				set8 = (FastVector) set.copy();
				break;
			case 8:
				set9 = (FastVector) set.copy();
				break;
			case 9:
				set10 = (FastVector) set.copy();
			default:
				break;
			}

			set.removeAllElements();
			// Counts restart at zero so that each fold gets its own quota per class.
			for (int c = 0; c < num_labels; c++) {
				count[c] = 0;
			}
		}
		
		 // Prints the sizes of the first five folds to standard output; these sets must be
		 // allocated at this point.
		 System.out.println("set1 "+set1.size());
		 System.out.println("set2 "+set2.size());
		 System.out.println("set3 "+set3.size());
		 System.out.println("set4 "+set4.size());
		 System.out.println("set5 "+set5.size());
	
	}
	
	
	

}
