/*
 * Evaluates node classifiers on a graph whose Integer-keyed node map sits under the user datum
 * "Node_Id", for single- and multi-label data on bipartite ("heterogenous") or homogeneous graphs.
 * Setup methods turn node lists into Weka Instances whose features are ids, neighbor labels,
 * per-class neighbor scores or earlier models' probabilities. The evaluate methods split the
 * folds, train, then relabel the test nodes in passes until few labels change or the mean
 * distribution settles. Voting and stacking merge up to five probability tables. Static state
 * links the calls: type picks the node class, labels sizes the class attributes, and weightVector
 * must be saved after each neighbor row.
 */
package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SparseInstance;
import weka.core.Utils;
import java.util.Set;
import cern.colt.Timer;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Functions;
import java.util.Hashtable;
import relational.evaluation.EvaluationMethods;
import relational.helper.DataSetHelper;
import relational.types.BipartGraph;
import weka.classifiers.Classifier;
import weka.classifiers.functions.Logistic;
import weka.classifiers.functions.SMO;
import weka.classifiers.meta.ClassificationViaRegression;
import weka.classifiers.trees.J48;

/**
 * 
 * The classifier class for the nodes of the graph. 
 * Uses iterative methods to train and test on the nodes
 * of the graph. Includes methods to setup a Weka train
 * and test set, methods for learning
 * different models and stacking them as well as methods for learning complete
 * relational models.
 * 
 *
 */
public class Acmclassifier {	
	
// Attributes
	
	private HashMap expert;
	
	/**
	 * The test set
	 */
	public FastVector test;
	
	private FastVector test1;
	
	private FastVector test2;
	
	/**
	 * The training set
	 */
	public FastVector train;
		
	private FastVector train1;
	
	private FastVector train2;
	
	private FastVector train3;
		
	private FastVector test3;
	
	private FastVector train5;
	
	private FastVector test5;
	
	private FastVector train4;
	
	private FastVector test4;
	
	/**
	 * model1 to model5 hold the probability tables passed to the voting and stacking methods, in
	 * array order. Each maps an Integer node id to a double array with one entry per class. The
	 * voting methods read only as many of them as models were given, so slots left from an earlier
	 * call with more models are not consulted.
	 */
	private HashMap model1;
	
	private HashMap model2;
	
	private HashMap model3;
	
	private HashMap model4;
	
	private HashMap model5;
	
	/**
	 * result and expert are filled by evaluateMultiLabel. Each maps a node id to a map from class
	 * index to a count: result counts predictions whose probability reached the threshold, and
	 * expert counts the classes the node truly has. Both are handed to EvaluationMethods for the
	 * micro scores, so their keys must match the test node ids.
	 */
	public HashMap result;
	
	/**
	 * The weight vectors of the training items, in the order of the training set
	 */
	public static Object[] weightsTrain;
	
	/**
	 * The weight vector of the item set up last
	 */
	static double[] weightVector;
	
	/**
	 * The graph of the data
	 */
	public SparseGraph g;
	
	/**
	 * The number of maximum neighbors the model considers at one time
	 */
	public int neighb = 10;
	
	public int dataSet;
	
	/**
	 * Passed to EvaluationMethods by the multi-label evaluations; no method of this class adds
	 * entries to it.
	 */
	HashMap int2label = new HashMap();
	
	/**
	 * Reverse labeling hashtable
	 */
	HashMap label2int = new HashMap();
	
	/**
	 * Hashtable of the id's to their respective labels
	 */
	HashMap id2Label = new HashMap();
	
	/**
	 * The hashtable of the weight vectors of the test set, keyed by node id
	 */
	public static HashMap weights;
	
	/**
	 * The minimum weight nodes must have to be considered
	 */
	public double minWeight = 2;
	
	/**	
	 * Variable indicating whether the data set is multi or singly labeled
	 */
	private boolean multiLabel = false;	
	
	/**
	 * The probabilities hashtable for the test set
	 */
	public HashMap probabilities;
	
	/**
	 * The maximum number of iterations used to train the model
	 */
	public int maxIterations = 60;
	
	/**
	 * Passed unchanged to the PRNMultiHop relaxation labeling, in evaluate and evaluateMultiLabel
	 * alike.
	 */
	public int numMax = 2;
	
	/**
	 * The weights hashtable
	 */
	public HashMap weightsMap;
	
	
	/**	
	 * Objects to hold the f1 measure, precision and recall of the statistics 
	 * yielded after evaluating a classifier
	 */
	public double micro_f1 = 0;
	public double macro_f1 = 0;
	public double micro_recall = 0;
	public double macro_recall = 0;
	public double micro_precision = 0;
	public double macro_precision = 0;
	
	/**
	 * An array holding the accuracies at different iteration points.
	 */
	public double[] accuracy;	

	/**
	 * The iterative object performing certain iterations and keeping
	 * track of iteration specific quantities. 
	 */
	public Iterative iter;	

	
	/**
	 * The size of the data set
	 */
	public int dataSetSize;
	
	/**
	 * The size of the test set
	 */
	public int testSize;
	
	/**
	 * The size of the training set
	 */
	public int trainSize;
	
	/**
	 * Accuracy, f1-measure, precision, recall attributes for reporting quantities
	 */
	public double acc = 0;	
	public double f1 = 0;
	public double recall = 0;
	public double precision = 0;	

	/**
	 * The kind of graph: "heterogenous" for bipartite relations, otherwise homogenous
	 */
	public static String type;

	/**
	 * Can be used to limit the amount of neighbors fed to the classifier.
	 */
	public int maxNumNeighbors = 50;
	/**
	 * Static and set by the constructor. setupInstancesCount reads its String keys as class
	 * values, and the voting and stacking methods use its size as the number of classes. Methods
	 * that read it fail with NullPointerException until a constructor taking labels has run.
	 */
	static HashMap labels;


// Constructors
	
	/**
	 * Empty constructor
	 */
	public Acmclassifier(){
		
	}
	
	/**
	 * The basic constructor. Its attributes are the graph, whether the data set is multi labeled,
	 * the labels of the data set and whether we have a bipartite or homogenous graph. When called,
	 * the data set size is determined from the graph's node map. 
	 * @param g_
	 * @param multiLabel_
	 * @param labels_
	 * @param type_
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public Acmclassifier(SparseGraph g_, boolean multiLabel_, HashMap labels_, String type_) throws IOException, ParserConfigurationException, SAXException{
		multiLabel = multiLabel_;
		g = g_;
		// type and labels are static, so this assignment changes them for every Acmclassifier and
		// for the static setup methods. Building a second classifier for another graph kind
		// switches the node casts of the first one too.
		type = type_;
		// The graph carries a map from Integer node id to node object under the key "Node_Id".
		// Every method looks nodes up in it with new Integer(id), and its size is taken here as
		// the data set size.
		HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
		dataSetSize = nodes.size();
		// Stored in the static field, so setupInstancesCount and the voting methods see this map
		// even when they are given another one elsewhere.
		labels = labels_;
	}


	/**
	 * Setup the binary classification problem. Its attributes are the training set(for the features) 
	 * and the class the problem is engineered for. 
	 * @param items
	 * @param Class
	 * @return
	 */
	public Instances setupInstancesBin(FastVector items, int Class){
		// 1. set up attributes
		FastVector attributes = new FastVector();
		// The class is nominal, with "-1.0" at index 0 and "1.0" at index 1. The labels below are
		// set by string, so they must match these two spellings exactly or Weka rejects the value.
		FastVector classValues = new FastVector(2);
		classValues.addElement("-1.0");
		classValues.addElement("1.0");
		// Attribute 0 holds the node id as a plain number, so initializeWithPriors and
		// initializeWithZero over Instances can read the id back with inst.value(0).
		attributes.addElement(new Attribute("id"));
		attributes.addElement(new Attribute("Class", classValues));
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		// The class attribute is the last one, which is index 1 in this two-attribute layout.
		instances.setClassIndex(instances.numAttributes() -1);
		// One SparseInstance is filled for every item and passed to instances.add each time. The
		// id and the class are both overwritten per item, so no value of an earlier item is left
		// in it.
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		// type decides whether items are cast to BipartiteNode or Node. An item of the other class
		// fails with ClassCastException. The two branches otherwise do the same work.
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				double id = item.getId();		
				inst.setValue(inst.attribute(0), id);
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				// A node is positive when any of its categories equals Class. For categories [3,
				// 5] and Class 5 the loop stops at the second entry and the class becomes "1.0";
				// for Class 4 it stays "-1.0". The entries must be Integer objects, or the cast
				// throws.
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					if(categories == null){
						System.out.println("null");
					}
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				// The nominal class is set by its string value, which Weka maps to index 1 for
				// "1.0" and index 0 for "-1.0".
				if(positive)
					inst.setValue(1, "1.0");
				else
					inst.setValue(1, "-1.0");
								
				instances.add(inst);

			}
		return instances;
		}else{
			for(int d=0; d <items.size(); d++){
				// Homogeneous branch: the same steps with Node in place of BipartiteNode.
				Node item = (Node) items.elementAt(d);
				double id = item.getId();		
				inst.setValue(inst.attribute(0), id);
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				// Same any-match rule as the bipartite branch; a node with an empty category list
				// is always negative.
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				if(positive)
					inst.setValue(1, "1.0");
				else
					inst.setValue(1, "-1.0");
								
				instances.add(inst);

			}
		return instances;
		}

	}
	
	/**
	 * Setup the second binary classification problem. Its attributes are the training/testset(for the features) , 
	 * the class the problem is engineered for and the array of hashtables 
	 * of the models in the ensemble modelling phase. 
	 * @param items
	 * @param klasse
	 * @param models
	 * @return
	 */
	public Instances setupInstancesBinStack(FastVector items, int klasse, HashMap[] models){
		// 1. set up attributes
		FastVector attributes = new FastVector(models.length*2+1);
		// The class values here are "0.0" and "1.0", not the -1/1 pair of setupInstancesBin.
		// setClassValue(1.0) below picks index 1, which is "1.0".
		FastVector classValues = new FastVector(2);
		classValues.addElement("0.0");
		classValues.addElement("1.0");

		// Feature names are modprob0, modprob1, ... up to 2 * models.length - 1, so the name alone
		// gives the model (i / 2) and whether it is the complement (even i) or the class
		// probability (odd i).
		for(int i =0; i< models.length*2; i++){
			attributes.addElement(new Attribute("modprob"+i));
		}
		
		attributes.addElement(new Attribute("Class", classValues));
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				for(int j = 0; j < models.length; j++){
					// Each model maps an Integer node id to a per-class probability array. An id
					// missing from any model makes prob null, and the index below throws
					// NullPointerException, so every model needs an entry for every item.
					double[] prob = (double[]) models[j].get(new Integer(id));
					// Only the entry for klasse is used, split into (1 - p, p): p = 0.8 from model
					// j gives attribute 2j = 0.2 and attribute 2j+1 = 0.8.
					double p1 = prob[klasse];
					// two attributes per model
					inst.setValue(2*j, 1-p1);
					inst.setValue(2*j+1, p1);
				}
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == klasse){
						positive = true;
						break;
					}
					
				}
				// Positive rows get class index 1 ("1.0"), all others index 0 ("0.0"); the truth
				// comes from the node's category list, not from any model.
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);

			}
		return instances;	
		}else{
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				int id = item.getId();				
				
				// Same feature layout as the bipartite branch, so a stacked model trained on rows
				// from one branch reads its features at the same positions.
				for(int j = 0; j < models.length; j++){
					double[] prob = (double[]) models[j].get(new Integer(id));
					double p1 = prob[klasse];
					// two attributes per model
					inst.setValue(2*j, 1-p1);
					inst.setValue(2*j+1, p1);
				}
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == klasse){
						positive = true;
						break;
					}
					
				}
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);

			}
		return instances;	
		}

	}
	
	/**
	 * Setup the stacked classification problem. 
	 * Its attributes are the training  set(for the features), 
	 * the labels and the array of hashtables 
	 * of the models in the ensemble modelling phase. 
	 */
	public static Instances setupInstancesStack(FastVector items,  HashMap labels, HashMap[] models){
		// 1. set up attributes
		FastVector attributes = new FastVector();
		// Class values come from labels.values(), which must be Integer objects, in the map's
		// iteration order. The node label set below is used as a position in this list, so label i
		// selects the i-th value seen.
		FastVector classValues = new FastVector();
		Iterator it = labels.values().iterator();
		while(it.hasNext()){
			Integer cat = (Integer) it.next();
					classValues.addElement(cat.toString());	

		}
		// One numeric attribute per (model, class) pair, named "0", "1", and so on: with 3 classes
		// and 2 models there are 6 feature attributes and the class at index 6.
		for(int i =0; i< labels.size()*models.length; i++){
			attributes.addElement(new Attribute(new Integer(i).toString()));
		}
		
		attributes.addElement(new Attribute("Class", classValues));

		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		// A static method, yet it reads the static type field, so a constructor must have run to
		// choose the branch.
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				

				
				for(int j = 0; j < models.length; j++){
					// Each model must hold an array of at least labels.size() entries for every
					// item id; a missing id gives NullPointerException.
					double[] prob = (double[]) models[j].get(new Integer(id));			
					for(int k =0; k< labels.size(); k++){
						double p = prob[k];
						// Model j's probabilities fill a block starting at labels.size() * j: with
						// 3 classes, model 1's probability for class 2 goes to attribute 5.
						inst.setValue(k+labels.size()*j, p);
					}

				}
				
				// getLabel is the node's single label. It is converted to a double and taken as
				// the position in the class value list built above.
				inst.setClassValue(new Integer(item.getLabel()).doubleValue());
								
				instances.add(inst);

			}
			return instances;
		}else{
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				int id = item.getId();				

				
				for(int j = 0; j < models.length; j++){
					double[] prob = (double[]) models[j].get(new Integer(id));			
					for(int k =0; k< labels.size(); k++){
						double p = prob[k];
						inst.setValue(k+labels.size()*j, p);
					}

				}
				
				inst.setClassValue(new Integer(item.getLabel()).doubleValue());
				
				instances.add(inst);

			}
			return instances;
		}

	}

	/**
	 * Setup the cosine similarity neighbor label count problem for the stacked classification in the binary case. 
	 * Its attributes are the training/test  set(for the features),
	 * the class  and the similarity hashtable 
	 * of the test or training set. 
	 * @param items
	 * @param Class
	 * @param sim
	 * @return
	 */
	public static Instances setupInstancesCosineSimBin(FastVector items, int Class, HashMap sim){
		// 1. set up attributes
		FastVector attributes = new FastVector(3);
		// Class values "0.0" and "1.0" with two numeric features named "0" and "1", giving three
		// attributes in all.
		FastVector classValues = new FastVector();
		classValues.addElement("0.0");
		classValues.addElement("1.0");
		attributes.addElement(new Attribute("0"));
		attributes.addElement(new Attribute("1"));
		attributes.addElement(new Attribute("Class", classValues));
		
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		// Diagnostic output: the attribute count (always 3 here) and the number of items.
		System.out.println(inst.numAttributes());
		System.out.println(items.size());
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				// sim maps node id to a score array, and every entry j is written to attribute j.
				// The array is expected to have exactly two entries, one per feature; a missing id
				// throws NullPointerException.
				double[] cos_cl = (double[]) sim.get(new Integer(id));
				for(int j = 0; j < cos_cl.length; j++){
					inst.setValue(j, cos_cl[j]);
				}
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				// Class index 1 when the node has Class among its categories, index 0 otherwise,
				// matching the binary class values above.
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);
			}
			return instances;
		}else{
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				int id = item.getId();				
				
				// Homogeneous branch with the same two-score layout and the same any-match rule
				// for the class.
				double[] cos_cl = (double[]) sim.get(new Integer(id));
				for(int j = 0; j < cos_cl.length; j++){
					inst.setValue(j, cos_cl[j]);
				}
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);
			}
			return instances;

		}

	}
	
	/**
	 * setup the link-based classification problem. 
	 * Its attributes are the count hashtable for the node ids in the test/training set.
	 * @param items
	 * @param count
	 * @return
	 */
	public static Instances setupInstancesCount(FastVector items, HashMap count){
		// 1. set up attributes
		FastVector attributes = new FastVector(labels.size()+1);
		FastVector classValues = new FastVector();
		Iterator it = labels.keySet().iterator();
		while(it.hasNext()){
			// The keys of labels are cast to String here and become the class values, while
			// setupInstancesStack and setupInstances cast the values of their labels map to
			// Integer instead.
			String cat = (String) it.next();	
			classValues.addElement(cat);	
		}

		
		
		
		// Feature attributes are named "0" to "n-1" for n classes, so feature j carries the score
		// of class j.
		for(int i =0; i< labels.size(); i++){
			attributes.addElement(new Attribute(new Integer(i).toString()));
		}
		
		attributes.addElement(new Attribute("Class", classValues));
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		if(type.equals("heterogenous")){
			// 3. fill with data

			for(int d=0; d <items.size(); d++){
				int id = 0;
				int label = 0;
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				id = item.getId();
				label = item.getLabel();
				
				// count maps node id to an array with one neighbor score per class, and the first
				// labels.size() entries are copied. With 3 classes, count_cl {2.0, 0.5, 1.0} gives
				// attributes 0, 1 and 2 those values. A missing id throws NullPointerException.
				double[] count_cl = (double[]) count.get(new Integer(id));
				for(int j = 0; j < labels.size(); j++){
					inst.setValue(j, count_cl[j]);
				}
				
				// The label is used as the index into the class values, which follow the key order
				// of labels.
				inst.setClassValue(new Integer(label).doubleValue());

				instances.add(inst);
			}
			return instances;
		}else{
			for(int d=0; d <items.size(); d++){
				int id = 0;
				int label = 0;
				Node item = (Node) items.elementAt(d);
				id = item.getId();
				label = item.getLabel();
				
				double[] count_cl = (double[]) count.get(new Integer(id));
				for(int j = 0; j < labels.size(); j++){
					inst.setValue(j, count_cl[j]);
				}
				
				inst.setClassValue(new Integer(label).doubleValue());

				instances.add(inst);
			}
			return instances;
		}

	}
	
	/**
	 * setup the link-based classification problem 
	 * in the binary classification phase. 
	 * Its attributes are the count hashtable for the node ids in the test/training set as well as the
	 * class the setup is done for.
	 * @param items
	 * @param Class
	 * @param count
	 * @param traintest
	 * @return
	 */
	public static Instances setupInstancesCountBin(FastVector items, int Class, HashMap count, String traintest){
		// 1. set up attributes
		FastVector attributes = new FastVector(2+1);
		// Binary class values; the two numeric features are named "0" and "1" and the class is the
		// third attribute.
		FastVector classValues = new FastVector(2);
		classValues.addElement("0.0");
		classValues.addElement("1.0");
		attributes.addElement(new Attribute("0"));
		attributes.addElement(new Attribute("1"));
		attributes.addElement(new Attribute("Class", classValues));
		
				
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		// Four branches: graph kind times "train" against any other traintest value.
		if(type.equals("heterogenous")){
		 // Training rows are built from full per-class score arrays (countTrain in
		 // evaluateMultiLabel) and folded into two features: the summed score of all other classes
		 // and the score of Class itself.
		 if(traintest.equals("train")){		
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				// A node id missing from count leaves count_cl null and Utils.sum throws
				// NullPointerException.
				double[] count_cl = (double[]) count.get(new Integer(id));
					/** counts of the other classes against the count of the class */
					double norm = Utils.sum(count_cl);

					// Example: count_cl {2, 5, 1} with Class 1 gives norm 8, feature 0 = 8 - 5 = 3
					// and feature 1 = 5.
					inst.setValue(0, norm-count_cl[Class]);
					inst.setValue(1, count_cl[Class]);
			
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);
			}
			return instances;
		} else{
			
			// Any traintest other than "train" takes score arrays that already hold the two
			// features: entries 0 and 1 are copied unchanged, and are read in the same positions
			// as the training features built above.
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				double[] count_cl = (double[]) count.get(new Integer(id));

					inst.setValue(0, count_cl[0]);
					inst.setValue(1, count_cl[1]);
			
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				FastVector  categories = item.getCategories();
				/** go through the labels */
				for(int i = 0; i< categories.size(); i++){
					int ilab = ((Integer) categories.elementAt(i)).intValue();
					if(ilab == Class){
						positive = true;
						break;
					}
					
				}
				if(positive)
					inst.setClassValue(1.0);
				else
					inst.setClassValue(0.0);
								
				instances.add(inst);
			}
			return instances;
		}
		}else{
			// Homogeneous training rows: the same fold of per-class scores into (other classes,
			// Class).
			if(traintest.equals("train")){
				for(int d=0; d <items.size(); d++){
					Node item = (Node) items.elementAt(d);
					int id = item.getId();				
					
					double[] count_cl = (double[]) count.get(new Integer(id));		
					/** counts of the other classes against the count of the class */
					double norm = Utils.sum(count_cl);

					// Example: scores {1.5, 0, 0.5} with Class 0 give norm 2, feature 0 = 0.5 and
					// feature 1 = 1.5.
					inst.setValue(0, norm-count_cl[Class]);
					inst.setValue(1, count_cl[Class]);
				
					
					/** The binary classification is engineered, where the node may have more than one label!!*/
					boolean positive = false;
					FastVector  categories = item.getCategories();
					/** go through the labels */
					for(int i = 0; i< categories.size(); i++){
						int ilab = ((Integer) categories.elementAt(i)).intValue();
						if(ilab == Class){
							positive = true;
							break;
						}
						
					}
					if(positive)
						inst.setClassValue(1.0);
					else
						inst.setClassValue(0.0);
									
					instances.add(inst);
				}
				return instances;
			}else{
				

				
				// Homogeneous test rows: entries 0 and 1 of each score array are copied as they
				// are.
				for(int d=0; d <items.size(); d++){
					Node item = (Node) items.elementAt(d);
					int id = item.getId();				
					
					double[] count_cl = (double[]) count.get(new Integer(id));

					
					inst.setValue(0, count_cl[0]);
					inst.setValue(1, count_cl[1]);
				 
					
					/** The binary classification is engineered, where the node may have more than one label!!*/
					boolean positive = false;
					FastVector  categories = item.getCategories();
					/** go through the labels */
					for(int i = 0; i< categories.size(); i++){
						int ilab = ((Integer) categories.elementAt(i)).intValue();
						if(ilab == Class){
							positive = true;
							break;
						}
						
					}
					if(positive)
						inst.setClassValue(1.0);
					else
						inst.setClassValue(0.0);
									
					instances.add(inst);
				}
				return instances;
			}
		}
	}
	
		

	
	/**	
	 * Setup the attribute-based classification problem for the complete graph. 
	 * Its attributes are the training/test  set(for the features).
	 * This is either a bipartite relation or homogenous relation.
	 */
	public static Instances setupInstances(FastVector items,  HashMap labels){
		// 1. set up attributes
		FastVector attributes = new FastVector();
		// Attribute 0 holds the node id, which the relational algorithms and
		// initializeWithZero/initializeWithPriors read back with value(0).
		attributes.addElement(new Attribute("id"));
		// Class values are the Integer values of labels, as strings, in the map's iteration order.
		FastVector classValues = new FastVector(labels.size());
		Iterator it = labels.values().iterator();
		while(it.hasNext()){
			Integer cat = (Integer) it.next();
					classValues.addElement(cat.toString());	

		}
	
		
		// Only two attributes, the id and the class; no neighbor features are stored, and the
		// relational algorithms in evaluate receive these rows together with the graph g.
		attributes.addElement(new Attribute("classes", classValues));

		// 2. create Instances object
		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		// Each row added below is a new copy of the previous one, so every row in the set is a
		// separate object; the id and the class are overwritten on each copy.
		SparseInstance instance = new SparseInstance(attributes.size());

		instance.setDataset(instances);
		// Diagnostic output of the number of items.
		System.out.println(items.size());
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d < items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				// The copy is filled and then becomes the template for the next item's copy.
				instance = setupSparseInstHet(item, (SparseInstance)instance.copy());
				instances.add(instance);
			}			
			return instances;
		}else{
			for(int d=0; d < items.size(); d++){
				Node item = (Node) items.elementAt(d);
				instance = setupSparseInstHom(item, (SparseInstance)instance.copy());
				instances.add(instance);
			}	
			return instances;
		}	

	}
	
	/**
	 * Setup a SparseInstance object
	 * @param item
	 * @param v
	 * @return
	 */
	public static SparseInstance setupSparseInstHet( BipartiteNode item, SparseInstance v){
		// int ids convert to double without loss, so value(0) cast back to int returns the same
		// id.
		double id = item.getId();		
		v.setValue(v.attribute(0), id);	
		
	
		int label = item.getLabel();		
		// The label is set as a class index, a position in the class value list of the dataset the
		// instance belongs to.
		v.setClassValue(new Integer(label).doubleValue());
		

		return v;
	}
	
	/**
	 * Setup a SparseInstance object
	 * @param item
	 * @param v
	 * @return
	 */
	public static SparseInstance setupSparseInstHom( Node item, SparseInstance v){
		// Same as setupSparseInstHet for a homogeneous Node.
		double id = item.getId();		
		v.setValue(v.attribute(0), id);	
		
	
		int label = item.getLabel();		
		// The label is again taken as a position in the class value list.
		v.setClassValue(new Integer(label).doubleValue());
		

		return v;
	}
	
	/**
	 * The complete classification problem, with respect to their
	 * neighbors. Hence, the problem comprises the class of the node
	 * as the dependent variable and the classes of the 
	 * neighbors as independent variables. 
	 * @param items
	 * @param labels
	 * @param id2label
	 * @param numMaxNeighbors
	 * @param weightsMap
	 * @param nodes
	 * @param traintest
	 * @return
	 */
	public static Instances setupInstancesWithNeighbors(FastVector items,  HashMap labels, HashMap id2label,
			int numMaxNeighbors, HashMap weightsMap, HashMap nodes, String traintest){
		// 1. set up attributes
		FastVector attributes = new FastVector(numMaxNeighbors+2);
		// start with class label attribute
		FastVector classValues = new FastVector();
		// Class values are the String keys of labels. The same list is used for every neighbor
		// attribute, so a neighbor's label and the node's own class share one index space.
		Iterator it = labels.keySet().iterator();
		while(it.hasNext()){
			String cat = (String) it.next();	
			classValues.addElement(cat);	
		}
			
		// add the attributes now for each neighbor
		attributes.addElement(new Attribute("id"));
		// Attributes "0" to numMaxNeighbors - 1 hold neighbor labels: with numMaxNeighbors 50 the
		// layout is the id at 0, neighbors at 1 to 50 and the class at 51.
		for(int j = 0; j < numMaxNeighbors; j++){
			attributes.addElement(new Attribute(((Integer)j).toString(), classValues));
		}
		
		attributes.addElement(new Attribute("classes", classValues));

		// 2. create Instances object
		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		// A dense Instance; slots that get no neighbor are marked missing by the per-node setup,
		// so the classifier can tell them apart from label index 0.
		Instance instance = new Instance(attributes.size());

		instance.setDataset(instances);
		if(type.equals("heterogenous")){
			if(traintest.equals("train")){
				// weightsTrain is static and replaced on each training setup. Entry d holds the
				// edge-weight vector of row d, so the array stays parallel to the returned
				// Instances and is passed next to them to WeightedNaiveBayes.buildClassifier.
				weightsTrain = new Object[items.size()];
				for(int d=0; d < items.size(); d++){
					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					// Each item is replaced by the node stored in the graph's map under its id, so
					// neighbors and labels come from the graph's node object, whatever object the
					// fold list holds.
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));
					// setupInstTrainHet both returns the row and sets the static weightVector. The
					// vector is stored right after, before the next call replaces it, so these
					// steps must stay in this order.
					instance = setupInstTrainHet(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector */
					weightsTrain[d] = weightVector;
	
					
				}
			
				return instances;
			}else{
				// Test rows store their weight vectors in the static weights map keyed by node id
				// instead; the classification loops read them with weights.get(id).
				weights = new HashMap(items.size());
				for(int d=0; d < items.size(); d++){
					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));
					// The test variant also reads the current estimates in id2label for neighbors
					// that are being classified.
					instance = setupInstTestHet(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector in the weights hashtable */
					weights.put(new Integer(item.getId()), weightVector);	
					
				}			
			
				return instances;
			}
		}else{
			if(traintest.equals("train")){
				// Homogeneous training rows; the array is rebuilt with one slot per training item.
				weightsTrain = new Object[items.size()];
				for(int d=0; d < items.size(); d++){
					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));
					// The static five-argument setupInstTrainHom, the multi-class row builder, not
					// the binary instance overload.
					instance = setupInstTrainHom(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector */
					weightsTrain[d] = weightVector;
		
					
				}
			
				return instances;
			}else{
				// The weights map is replaced, so weight vectors of an earlier test setup are gone
				// after this call.
				weights = new HashMap(items.size());
				for(int d=0; d < items.size(); d++){
					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));
					// The static five-argument setupInstTestHom fills the row and replaces
					// weightVector, which is stored right after.
					instance = setupInstTestHom(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector in the weights hashtable */
					weights.put(new Integer(item.getId()), weightVector);
					
				}			
			
				return instances;
			}
		}
	}


	/**
	 * Fills one training row: attribute 0 is the node id, attributes 1 to numMaxNeighbors take the
	 * labels of up to numMaxNeighbors neighbors that have no entry in id2label, and the rest are
	 * missing. As a side effect it replaces the static weightVector with the matching edge
	 * weights, slot i-1 for attribute i.
	 */
	public static Instance setupInstTrainHet(BipartiteNode item,
			HashMap id2label, Instance v, int numMaxNeighbors,
			HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		// The post-increment leaves index at 1 and the next line sets it to 1 again, so the id
		// stays in attribute 0 and the neighbors start at 1.
		v.setValue(index++, id);

		index = 1;

		// Bipartite nodes take their neighbor set from getNeighbors2Hop; the homogeneous builders
		// use getNeighbors.
		Set neighbors = item.getNeighbors2Hop();
		// Slots that get no neighbor keep 0.0, so a weight vector holds a zero for every missing
		// neighbor attribute.
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();

		// The loop ends when the set runs out or numMaxNeighbors slots are filled (index reaches
		// numMaxNeighbors + 1). Skipped neighbors use no slot, and the set's iteration order
		// decides which neighbors are kept when there are more.
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();
			int nid = n.getId();
			// Neighbors with an entry in id2label are the test nodes under estimation; training
			// rows leave them out entirely, so training features use only labels of nodes outside
			// that map.
			if (id2label.get(new Integer(n.getId())) == null) {
				// The neighbor's label goes in as a number, which Weka reads as the index into the
				// neighbor attribute's class values.
				v.setValue(index, n.getLabel());
				// edge weight is looked up in both directions, default 1.0
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				// For node 12 and neighbor 40 the keys tried are "12_40" and then "40_12". The
				// stored values must be Double objects.
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}
		// Marks every unused neighbor slot missing, stopping before the class attribute: with
		// numMaxNeighbors 50 and 3 neighbors used, index is 4 and attributes 4 to 50 become
		// missing.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// The node's own label is the class, taken as an index into the class values.
		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	/**
	 * Same as setupInstTrainHet for a homogeneous Node and its direct neighbors, with the same
	 * weightVector side effect.
	 */
	public static Instance setupInstTrainHom(Node item, HashMap id2label,
			Instance v, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;
		// Direct neighbors, not the 2-hop set of the bipartite builder.
		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();

		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			// As in the bipartite builder, neighbors under estimation are left out of training
			// rows.
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				// The same two-way key lookup with 1.0 as the fallback weight.
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}
		// Unused slots up to the one before the class become missing.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	/**
	 * Test-row builder: neighbors missing from id2label give their true label, while neighbors in
	 * id2label give their current estimate, unless it is the marker -2, in which case they are
	 * skipped without using a slot.
	 */
	public static Instance setupInstTestHet(BipartiteNode item,
			HashMap id2label, Instance v, int numMaxNeighbors,
			HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;

		// Same 2-hop neighbor set and weightVector side effect as the training builder.
		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();

			int nid = n.getId();
			// No entry: a node outside the estimated set, so its own label is used.
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				// Estimates must be Integer values here (initializeWithPriorClass and the
				// WeightedNaiveBayes loop store Integers); a double[] entry would throw
				// ClassCastException.
				double prior = ((Integer) id2label.get(new Integer(n.getId())))
						.doubleValue();
				// -2 marks a node with no estimate yet. Example: a neighbor whose estimate is 3
				// fills the slot with label index 3 and gets an edge weight, while one at -2 is
				// passed over.
				if (prior != -2) {
					v.setValue(index, prior);
					String edge1 = new Integer(id).toString().concat("_")
							.concat(new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(new Integer(id).toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}
		// The same missing-slot fill as the training rows, so train and test rows share one
		// layout.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// The test node's true label is set as the class so the evaluation can compare against it;
		// it is not a feature.
		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	/**
	 * Node version of setupInstTestHet, with direct neighbors, the same -2 rule and the same
	 * weightVector side effect.
	 */
	public static Instance setupInstTestHom(Node item, HashMap id2label,
			Instance v, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		int id = item.getId();

		v.setValue(index++, id);

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			// Neighbors outside the estimated set give their true label.
			if (id2label.get(new Integer(n.getId())) == null) {
				v.setValue(index, n.getLabel());
				String edge1 = new Integer(id).toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						new Integer(id).toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				// An estimated neighbor gives its current class estimate, which must be an
				// Integer.
				double prior = ((Integer) id2label.get(new Integer(n.getId())))
						.doubleValue();
				// Neighbors still at the -2 marker are skipped and leave their slot for the next
				// neighbor.
				if (prior != -2) {
					v.setValue(index, prior);
					String edge1 = new Integer(id).toString().concat("_")
							.concat(new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(new Integer(id).toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// True label as class, for evaluation only.
		v.setClassValue((new Integer(item.getLabel())).doubleValue());

		return v;
	}

	/**
	 * Binary counterpart of setupInstancesWithNeighbors for one class klasse, used by the
	 * multi-label WeightedNaiveBayes path: each neighbor slot says whether that neighbor belongs
	 * to klasse, and the class says whether the node does. The same weightsTrain and weights
	 * bookkeeping applies.
	 */
	public Instances setupInstancesWithNeighborsBin(FastVector items,
			HashMap id2labels, int numMaxNeighbors, int klasse,
			HashMap weightsMap, HashMap nodes, String traintest) {
		FastVector attributes = new FastVector(numMaxNeighbors + 2);

		// "0.0" and "1.0" serve both as neighbor attribute values and as class values, so index 1
		// always means membership in klasse.
		FastVector classValues = new FastVector(2);
		classValues.addElement("0.0");
		classValues.addElement("1.0");

		attributes.addElement(new Attribute("id"));

		// Neighbor slots are named "0" to numMaxNeighbors - 1, the same layout as the multi-class
		// version.
		for (int j = 0; j < numMaxNeighbors; j++) {
			attributes.addElement(new Attribute((new Integer(j)).toString(),
					classValues));
		}

		attributes.addElement(new Attribute("Class", classValues));

		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() - 1);
		// A dense Instance, so missing neighbor slots stay distinct from value 0.0.
		Instance instance = new Instance(attributes.size());
		instance.setDataset(instances);

		if (type.equals("heterogenous")) {
			if (traintest.equals("train")) {
				weightsTrain = new Object[items.size()];
				for (int d = 0; d < items.size(); d++) {

					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));

					// setupInstTrain is the instance method taking klasse, not the static
					// multi-class setupInstTrainHet; weightVector is read right after it returns.
					instance = setupInstTrain(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					// The vector must be stored before the next item's setup replaces
					// weightVector.
					weightsTrain[d] = weightVector;
				}

				return instances;
			}
			else {
				weights = new HashMap(items.size());
				for (int d = 0; d < items.size(); d++) {

					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));

					instance = setupInstTest(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					// Test weight vectors are keyed by node id for the classification loop.
					weights.put(new Integer(item.getId()), weightVector);
				}

				return instances;
			}
		}
		// homogenous network
		else {
			if (traintest.equals("train")) {
				weightsTrain = new Object[items.size()];
				for (int d = 0; d < items.size(); d++) {

					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));

					// This setupInstTrainHom call has six arguments and so resolves to the binary
					// overload taking klasse, not the static five-argument multi-class one.
					instance = setupInstTrainHom(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					weightsTrain[d] = weightVector;
				}

				return instances;
			}
			else {
				weights = new HashMap(items.size());
				for (int d = 0; d < items.size(); d++) {

					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));

					// Likewise the six-argument setupInstTestHom is the binary overload.
					instance = setupInstTestHom(item, id2labels, (Instance) instance.copy(), klasse,
							numMaxNeighbors, weightsMap);

					instances.add(instance);
					weights.put(new Integer(item.getId()), weightVector);
				}

				return instances;
			}
		}

	}

	/**
	 * Binary training row: a neighbor slot is 1.0 when the neighbor's categories contain klasse
	 * and 0.0 otherwise. Only neighbors absent from id2labels are used, and the class is 1.0 when
	 * the node itself has klasse.
	 */
	public Instance setupInstTrain(BipartiteNode item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		// Bipartite rows use the 2-hop neighbor set, as in the multi-class builder.
		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();
			int nid = n.getId();
			if (id2labels.get(new Integer(n.getId())) == null) {
				// contains relies on Integer.equals, so categories must hold Integer objects: a
				// neighbor with categories [2, 7] and klasse 7 gives 1.0.
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				// Key lookup in both orders with 1.0 as fallback, stored at index - 1.
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}

		// Slots past the last neighbor used become missing, up to the class attribute.
		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// The node is positive when any category equals klasse; the class index follows from that.
		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	/**
	 * Node version of setupInstTrain, reading direct neighbors.
	 */
	public Instance setupInstTrainHom(Node item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			if (id2labels.get(new Integer(n.getId())) == null) {
				// Membership of the neighbor in klasse, from its true categories.
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// The same any-match class rule as the bipartite version.
		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	/**
	 * Binary test row: neighbors with no id2labels entry give 1.0 or 0.0 from their categories,
	 * neighbors with an entry give their current 0/1 estimate, and those marked -2 are skipped.
	 */
	public Instance setupInstTest(BipartiteNode item, HashMap id2labels,
			Instance v, int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors2Hop();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			BipartiteNode n = (BipartiteNode) itNeigh.next();
			int nid = n.getId();
			// Neighbors outside the estimated set use their true membership.
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				// id2labels values must be Integers here; in evaluateMultiLabel they come from
				// initializeWithPriorClass(test, priors, iLabel) and from the 0/1 updates of the
				// WeightedNaiveBayes loop.
				int estim = ((Integer) id2labels.get(new Integer(n.getId())))
						.intValue();
				// Only -2 causes a skip; an estimate of 1 writes 1.0 and an estimate of 0 writes
				// 0.0.
				if (estim != -2) {
					if (estim == 1)
						v.setValue(index, 1.0);
					else if (estim == 0)
						v.setValue(index, 0.0);

					String edge1 = id.toString().concat("_").concat(
							new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(id.toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// The class still comes from the node's true categories, for evaluation.
		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}

	/**
	 * Node version of setupInstTest with direct neighbors and the same estimate rules.
	 */
	public Instance setupInstTestHom(Node item, HashMap id2labels, Instance v,
			int klasse, int numMaxNeighbors, HashMap weightsMap) {
		int index = 0;
		Integer id = new Integer(item.getId());

		v.setValue(index++, id.intValue());

		index = 1;

		Set neighbors = item.getNeighbors();
		weightVector = new double[numMaxNeighbors];
		Iterator itNeigh = neighbors.iterator();
		while (itNeigh.hasNext() && index < numMaxNeighbors + 1) {
			Node n = (Node) itNeigh.next();
			int nid = n.getId();
			// Neighbors not under estimation give their true membership in klasse.
			if (id2labels.get(new Integer(n.getId())) == null) {
				if (n.getCategories().contains(new Integer(klasse)))
					v.setValue(index, 1.0);
				else
					v.setValue(index, 0.0);

				String edge1 = id.toString().concat("_").concat(
						new Integer(nid).toString());
				String edge2 = new Integer(nid).toString().concat("_").concat(
						id.toString());
				if (weightsMap.get(edge1) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge1))
							.doubleValue();
				else if (weightsMap.get(edge2) != null)
					weightVector[index - 1] = ((Double) weightsMap.get(edge2))
							.doubleValue();
				else
					weightVector[index - 1] = 1.0;
				index++;
			} else {
				// Estimated neighbors give their current 0/1 value; this cast needs Integer
				// values.
				int estim = ((Integer) id2labels.get(new Integer(n.getId())))
						.intValue();
				if (estim != -2) {
					if (estim == 1)
						v.setValue(index, 1.0);
					else if (estim == 0)
						v.setValue(index, 0.0);

					String edge1 = id.toString().concat("_").concat(
							new Integer(nid).toString());
					String edge2 = new Integer(nid).toString().concat("_")
							.concat(id.toString());
					if (weightsMap.get(edge1) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge1)).doubleValue();
					else if (weightsMap.get(edge2) != null)
						weightVector[index - 1] = ((Double) weightsMap
								.get(edge2)).doubleValue();
					else
						weightVector[index - 1] = 1.0;
					index++;
				}
			}
		}

		for (int j = index; j < v.numAttributes() - 1; j++) {
			v.setMissing(j);
		}

		// True membership of the test node in klasse becomes the class.
		boolean positive = false;
		FastVector categories = item.getCategories();
		for (int k = 0; k < categories.size(); k++) {
			int ilab = ((Integer) categories.elementAt(k)).intValue();
			if (ilab == klasse) {
				positive = true;
				break;
			}
		}

		if (positive)
			v.setClassValue(1.0);
		else
			v.setClassValue(0.0);

		return v;
	}


	/**
	 * Evaluate.
	 * 
	 * @param numRuns the number of runs.
	 * @param algorithm the used algorithm.
	 * @param labels the different class labels for the papers.
	 * @param traintest set of papers in training and test.
	 * @param weightsMap weights of edges.
	 * 
	 * @return the double
	 * 
	 * @throws Exception the exception
	 */
	public double evaluate(int numRuns, String algorithm, HashMap labels, FastVector[] traintest, HashMap weightsMap) throws Exception {
		// These locals shadow the test and train fields; the fields are not touched by this
		// method.
		FastVector test, train;
		HashMap countTrain = null, countTest = null;
		// probabilities is replaced on every call and ends up mapping each node id to the last
		// class distribution computed for it.
		this.probabilities = new HashMap();
		double tmp_acc = 0, tmp_acc1 = 0, tmp_recall = 0, tmp_precision = 0, tmp_f1 = 0, acc1 = 0;
		// The public score fields collect one value per run and are divided by numRuns at the end.
		this.acc = 0;
		this.f1 = 0;
		this.recall = 0;
		this.precision = 0;
		// Filled only for PRNMultiHop; the other algorithms never read it.
		HashMap normWeight = new HashMap();
		// GET timer
		Timer timer = new Timer();
		// The timer covers the whole evaluation and is shown after the averages are printed.
		timer.start();
		HashMap id2Priors = new HashMap();
		HashMap idSort = null;
		int countIt;
		// The class indexes 0 to n-1, used here only to size the per-node probability arrays.
		int[] classes = new int[labels.size()];
		Classifier cl = null;
		for (int i = 0; i < classes.length; i++) {
			classes[i] = i;
		}
		// The graph's id-to-node map, used to fetch the graph's node object for each test id.
		HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
		Iterator iterator = nodes.values().iterator();
		// With several runs every node of the graph gets a zero array with one entry per class in
		// probabilities; with one run the map is rebuilt from the test nodes alone inside the
		// loop.
		if (type.equals("heterogenous") && numRuns > 1) {
			while (iterator.hasNext()) {
				BipartiteNode item = (BipartiteNode) iterator.next();
				Integer id = new Integer(item.getId());
				this.probabilities.put(id, new double[classes.length]);
			}
		}
		else {
			// A type other than "heterogenous" or "homogenous" gets no slots here, although the
			// setup methods treat any non-"heterogenous" value as homogeneous.
			if (type.equals("homogenous") && numRuns > 1) {
				while (iterator.hasNext()) {
					Node item = (Node) iterator.next();
					Integer id = new Integer(item.getId());
					this.probabilities.put(id, new double[classes.length]);
				}
			}
		}

		// iter.classified maps each test node to its predicted label, and the evaluation after
		// each run reads it.
		this.iter = new Iterative();

		// loop through runs
		for (int k = 0; k < numRuns; k++) {
			train = new FastVector();
			test = new FastVector();
			System.out.println("run " + k);
			test = traintest[k];
			// Fold k is the test set and all other folds are concatenated into train: with 3 folds
			// and k = 1, test is traintest[1] and train is traintest[0] followed by traintest[2].
			for (int j = 0; j < numRuns; j++) {
				if (j != k) {
					train = DataSetHelper.add(train, traintest[j]);
				}
			}
			// A single run does not rotate folds: test is traintest[0] and train is traintest[1],
			// so traintest needs at least two entries; the loop above added nothing because its
			// only step had j == k.
			if (numRuns == 1) {
				train = traintest[numRuns];
				// One run keeps probability slots only for the test nodes, replacing the map
				// created before the loop.
				this.probabilities = new HashMap(test.size());
				if (type.equals("heterogenous")) {
					for (int i = 0; i < test.size(); i++) {
						BipartiteNode item = (BipartiteNode) test.elementAt(i);
						Integer id = new Integer(item.getId());
						this.probabilities.put(id, new double[classes.length]);
					}
				}
				else {
					for (int i = 0; i < test.size(); i++) {
						Node item = (Node) test.elementAt(i);
						Integer id = new Integer(item.getId());
						this.probabilities.put(id, new double[classes.length]);
					}
				}
			}
			System.out.println("trainSize.. " + train.size());
			System.out.println("testSize.. " + test.size());
			// Normalized weights are computed for fold k; homogeneous graphs also write the
			// per-fold file.
			if (algorithm.equals("PRNMultiHop")) {
				if (type.equals("heterogenous")) {
					normWeight = DataSetHelper.normalizeWeights((BipartGraph) g, test, weightsMap);
				}
				else {
					normWeight = DataSetHelper.normalizeWeights(g, test, weightsMap);
					// The file name carries the fold number, for example
					// ./cora_citation_weights_normalized0.ser for fold 0, in the working
					// directory.
					DataSetHelper.saveHashMap("./cora_citation_weights_normalized" + k + ".ser", normWeight);
				}
			}

			// If we use indirect algs
			if (algorithm.equals("IndRVS_Logistic") || algorithm.equals("IndRVS_LinearRegression") || algorithm.equals("IndRVS_SVM") || algorithm.equals("IndRVS_DT")) {
				// idSort gives each node id a position 0 to n-1 in the node map's key order; it is
				// rebuilt every run and passed to computeCosineSimMulti.
				idSort = new HashMap();
				Iterator it1 = nodes.keySet().iterator();
				int j = 0;
				while (it1.hasNext()) {
					Integer id = (Integer) it1.next();
					idSort.put(id, new Integer(j));
					j++;
					// An interrupted thread ends evaluate early and returns the acc field as it
					// stands, which holds the summed accuracies of earlier runs, not yet divided.
					if (Thread.currentThread().isInterrupted()) {
						return acc;
					}
				}
				cl = null;
				this.iter.classified = new Hashtable();
				int numClasses = labels.size();
				this.id2Label = new HashMap();
				// Before the training features are computed, every test id in id2Label holds the
				// marker -2.
				this.id2Label = initializeWithZero(test);
				// computeCosineSimMulti returns, per node id, one score per class;
				// setupInstancesCount turns these into one feature per class with the node's label
				// as class.
				HashMap cosSimTrain = IndirectScoreMulti.computeCosineSimMulti(train, this.id2Label, idSort, "train", numClasses, weightsMap, nodes, type);
				Instances trainInstances = setupInstancesCount(train, cosSimTrain);
				if (algorithm.equals("IndRVS_Logistic")) {
					cl = new Logistic();
				}
				if (algorithm.equals("IndRVS_SVM")) {
					// A small complexity constant (C = 0.01) for the SVM.
					cl = new SMO();
					((SMO) cl).setC(0.01);

				}
				// setBuildLogisticModels makes SMO fit logistic models to its outputs, so
				// distributionForInstance returns graded probabilities instead of hard votes.
				if (algorithm.equals("IndRVS_SVM")) {
					((SMO) cl).setBuildLogisticModels(true);
				}
				// Regression-based classification with LinearRegression as the base learner,
				// chosen through the -W option.
				if (algorithm.equals("IndRVS_LinearRegression")) {
					cl = new ClassificationViaRegression();
					String opt[] = new String[2];
					opt[0] = "-W";
					opt[1] = "weka.classifiers.functions.LinearRegression";
					cl.setOptions(opt);
				}
				// J48 with Laplace-smoothed leaf probabilities and at least 50 instances per leaf;
				// the tree keeps no instance data.
				if (algorithm.equals("IndRVS_DT")) {
					cl = new J48();
					((J48) cl).setUseLaplace(true);
					((J48) cl).setMinNumObj(50);
					((J48) cl).setSaveInstanceData(false);
				}
				// cl is one of the four classifiers set up above; the algorithm test that opened
				// this block ensures one of them matched.
				cl.buildClassifier(trainInstances);

				int iterations = 0;
				double distr[];
				// Class priors of the training fold, one entry per class.
				double[] prior = DataSetHelper.computePriors(train, labels, type);
				countIt = 0;
				distr = new double[labels.size()];
				HashMap newId2ClassProb = new HashMap();
				// Every test node starts with the single most frequent training class, so the
				// first similarity pass has a label for every node.
				this.id2Label = initializeWithPriorClass(test, prior);
				HashMap cosSimTest = new HashMap();
				do {
					if (Thread.currentThread().isInterrupted()) {
						return acc;
					}
					countIt = 0;
					System.out.println("test");
					// Similarities are recomputed over train plus test with the current id2Label,
					// so each pass sees the labels assigned in the previous pass.
					cosSimTest = IndirectScoreMulti.computeCosineSimMulti(DataSetHelper.add(train, test), this.id2Label, idSort, "test", numClasses, weightsMap, nodes, type);
					Instances testInstances = setupInstancesCount(test, cosSimTest);
					if (type.equals("heterogenous")) {
						for (int n = 0; n < testInstances.numInstances(); n++) {
							int estim;
							Instance inst = testInstances.instance(n);
							// Row n of testInstances belongs to test.elementAt(n), since
							// setupInstancesCount adds rows in list order.
							BipartiteNode item = (BipartiteNode) test.elementAt(n);
							Integer id = new Integer(item.getId());
							item = (BipartiteNode) nodes.get(id);
							distr = cl.distributionForInstance(inst);
							this.probabilities.put(id, distr);
							// Labels and change counts are recorded only when maxIterations
							// differs from 1; the distribution is stored in probabilities in every
							// case.
							if (maxIterations != 1) {
								// The previous estimate must be an Integer, which
								// initializeWithPriorClass and the updates below provide.
								estim = ((Integer) this.id2Label.get(id));
								// Diagnostic output of the old and new label for every test node.
								System.out.println(estim);
								int label = Utils.maxIndex(distr);
								System.out.println(label);
								// A node whose estimate was 2 and whose new maxIndex is 4 adds one
								// to countIt.
								if (estim != label) {
									countIt += 1;
								}
								this.iter.classified.put(item, new Integer(label));
								// New labels are collected in newId2ClassProb and copied into
								// id2Label only after the whole pass, so every node in a pass is
								// scored against the same previous labels.
								newId2ClassProb.put(id, new Integer(label));
							}
						}
					}
					else {
						for (int n = 0; n < testInstances.numInstances(); n++) {
							int estim;
							Instance inst = testInstances.instance(n);
							Node item = (Node) test.elementAt(n);
							Integer id = new Integer(item.getId());
							// Homogeneous test loop, the same steps with Node.
							item = (Node) nodes.get(id);
							distr = cl.distributionForInstance(inst);
							this.probabilities.put(id, distr);
							if (maxIterations != 1) {
								estim = ((Integer) this.id2Label.get(id));
								int label = Utils.maxIndex(distr);
								// Changed labels are counted the same way as in the bipartite
								// loop.
								if (estim != label) {
									countIt += 1;
								}
								this.iter.classified.put(item, new Integer(label));
								newId2ClassProb.put(id, new Integer(label));
							}
						}
					}
					// The pass's labels become the estimates for the next similarity computation.
					this.id2Label.putAll(newId2ClassProb);
					iterations += 1;
					System.out.println("count " + countIt);
				} while (iterations < maxIterations && countIt > 5);
				System.out.println("iterations: " + iterations);
			}

			// If we use direct wvrn
			if (algorithm.equals("WeightedAvg_SVM") || algorithm.equals("WeightedAvg_DT") || algorithm.equals("WeightedAvg_Logistic") || algorithm.equals("WeightedAvg_LinearRegression")) {
				cl = null;
				this.iter.classified = new Hashtable();
				double[] prior = DataSetHelper.computePriors(train, labels, type);
				// Every test id maps to the same prior array, the starting distribution for the
				// neighbor counts.
				this.id2Label = initializeWithPriors(test, prior);
				int iterations = 0;
				if (type.equals("heterogenous")) {
					// Training features count, per class, the neighbors of each training node
					// weighted by weightsMap; bipartite graphs use the graph's own counter.
					countTrain = ((BipartGraph) g).countNeighborsClassesTrain(train, this.id2Label, weightsMap, nodes);
				}
				else {
					countTrain = DataSetHelper.countNeighborsClassesTrain(train, this.id2Label, weightsMap, nodes, labels.size());
				}
				// One feature per class, with the node's label as class.
				Instances trainInstances = setupInstancesCount(train, countTrain);
				if (algorithm.equals("WeightedAvg_SVM")) {
					// SVM with C = 0.01; the next block adds logistic models so its output is a
					// probability distribution.
					cl = new SMO();
					((SMO) cl).setC(0.01);
				}
				if (algorithm.equals("WeightedAvg_SVM")) {
					((SMO) cl).setBuildLogisticModels(true);
				}
				// Same tree settings as the IndRVS path except at least 20 instances per leaf.
				if (algorithm.equals("WeightedAvg_DT")) {
					cl = new J48();
					((J48) cl).setUseLaplace(true);
					((J48) cl).setMinNumObj(20);
					((J48) cl).setSaveInstanceData(false);
				}
				if (algorithm.equals("WeightedAvg_Logistic")) {
					cl = new Logistic();
				}
				if (algorithm.equals("WeightedAvg_LinearRegression")) {
					cl = new ClassificationViaRegression();
					String opt[] = new String[2];
					opt[0] = "-W";
					opt[1] = "weka.classifiers.functions.LinearRegression";
					cl.setOptions(opt);
				}
				// The classifier is trained once per run; only the test features change between
				// passes.
				cl.buildClassifier(trainInstances);

				int numClasses = labels.size();
				double distr[] = new double[numClasses];
				// Vectors of length numClasses: the current row's distribution, the mean of this
				// pass, the mean of the previous pass and the running sum.
				DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D estimationSum = new DenseDoubleMatrix1D(numClasses);
				do {
					// Each pass starts this sum from zero, then adds every test node's distribution
					// to it.
					estimationSum.assign(0);
					// probabilitySumOld keeps the mean distribution of the previous pass; on the
					// first pass it is all zeros.
					probabilitySumOld.assign(probabilitySum);
					if (type.equals("heterogenous")) {
						// Test counts read the current id2Label, which holds priors on the first
						// pass and distributions afterwards.
						countTest = ((BipartGraph) g).countNeighborsClassesTest(test, this.id2Label, weightsMap, nodes);
					}
					else {
						countTest = DataSetHelper.countNeighborsClassesTest(test, this.id2Label, weightsMap, nodes, labels.size());
					}
					Instances testInstances = setupInstancesCount(test, countTest);
					if (type.equals("heterogenous")) {
						for (int m = 0; m < testInstances.numInstances(); m++) {
							if (Thread.currentThread().isInterrupted()) {
								return acc;
							}
							BipartiteNode item = (BipartiteNode) test.elementAt(m);
							Integer id = new Integer(item.getId());
							item = (BipartiteNode) nodes.get(id);
							Instance inst = testInstances.instance(m);
							distr = cl.distributionForInstance(inst);
							// id2Label now maps this node to its new distribution (a double[]).
							// The counts for this pass were taken before the loop, so the change
							// first takes effect in the next pass.
							this.id2Label.put(id, distr);
							if (maxIterations != 1) {
								estimate.assign(distr);
								// The distribution is added to the running sum for the pass mean.
								estimationSum.assign(estimate, Functions.plus);
							}
						}
					}
					else {
						for (int m = 0; m < testInstances.numInstances(); m++) {
							if (Thread.currentThread().isInterrupted()) {
								return acc;
							}
							Node item = (Node) test.elementAt(m);
							Integer id = new Integer(item.getId());
							item = (Node) nodes.get(id);
							Instance inst = testInstances.instance(m);
							distr = cl.distributionForInstance(inst);
							// Homogeneous loop: the same update of id2Label and the running sum.
							this.id2Label.put(id, distr);
							if (maxIterations != 1) {
								estimate.assign(distr);
								estimationSum.assign(estimate, Functions.plus);
							}
						}
					}

					// Mean distribution over the test rows; probabilitySumOld then becomes the
					// absolute per-class change since the last pass. With two classes, a previous
					// mean {0.50, 0.50} and a new one {0.52, 0.48} give a change of {0.02, 0.02},
					// sum 0.04.
					probabilitySum.assign(estimationSum).assign(Functions.div(testInstances.numInstances()));
					probabilitySumOld.assign(probabilitySum, Functions.minus);
					probabilitySumOld.assign(Functions.abs);
					iterations += 1;
				} while (iterations < maxIterations && probabilitySumOld.zSum() > 0.00001);
				System.out.println("iterations:" + iterations);
				if (type.equals("heterogenous")) {
					for (int j = 0; j < test.size(); j++) {
						if (Thread.currentThread().isInterrupted()) {
							return acc;
						}
						BipartiteNode item = (BipartiteNode) test.elementAt(j);
						Integer id = new Integer(item.getId());
						item = (BipartiteNode) nodes.get(id);
						// The last distribution decides the label by maxIndex, the first class on
						// ties, and is also stored in probabilities.
						double probs[] = (double[]) this.id2Label.get(id);
						this.probabilities.put(id, probs);
						int label = Utils.maxIndex(probs);
						this.iter.classified.put(item, new Integer(label));
					}
				}
				else {
					for (int j = 0; j < test.size(); j++) {
						if (Thread.currentThread().isInterrupted()) {
							return acc;
						}
						Node item = (Node) test.elementAt(j);
						Integer id = new Integer(item.getId());
						item = (Node) nodes.get(id);
						// Homogeneous final step: the same argmax over the last distribution.
						double probs[] = (double[]) this.id2Label.get(id);
						this.probabilities.put(id, probs);
						int label = Utils.maxIndex(probs);
						this.iter.classified.put(item, new Integer(label));
					}
				}
			}
			if (algorithm.equals("RNstar")) {

				System.out.println("RNstar");
				// Rows carry only the id and the class; the graph supplies the relations.
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);

				// A local id2Label shadows the field; every test id read from attribute 0 maps to
				// -2.
				HashMap id2Label = initializeWithZero(testInstances);
				// Train Relational Neighbor Classifier
				RelationalNeighborClassifier rcl = new RelationalNeighborClassifier();
				rcl.buildClassifier(trainInstances);
				// The collective classification runs inside Iterative.RNstar with the graph, the
				// weights and this.probabilities; after this branch the evaluation reads
				// this.iter.classified through computeAccuracyInst.
				this.iter.RNstar(rcl, testInstances, this.g, id2Label, weightsMap, this.probabilities, type);

			}
			if (algorithm.equals("PRNstar")) {
				System.out.println("PRNstar");

				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);

				// Train probabilistic relational neighbor classifier
				ProbRNClassifier prncl = new ProbRNClassifier(labels);
				prncl.buildClassifier(trainInstances);
				// Starting distributions come from the priors the classifier computed on the
				// training rows.
				id2Priors = initializeWithPriors(testInstances, prncl.priors);
				this.iter.relaxationLabeling(prncl, testInstances, id2Priors, this.g, this.maxIterations, weightsMap, this.probabilities, type);
			}
			
			if (algorithm.equals("PRN2Hop")){
				System.out.println("PRN2Hop");
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);
				
				// The neighbor limit neighb is given to both the classifier and the relaxation
				// labeling.
				ProbRN2Hop prncl = new ProbRN2Hop( labels, this.neighb);
				// Priors are computed from the training fold, not taken from the classifier.
				double[] priors = DataSetHelper.computePriors(train, labels, type);
				HashMap id2Label = initializeWithPriors(testInstances, priors);
				prncl.buildClassifier(trainInstances);
				this.iter.relaxationLabeling(prncl, testInstances, id2Label, this.g, this.maxIterations, this.neighb, weightsMap, this.probabilities, type);
			}
			
			if (algorithm.equals("PRNMultiHop")){
				System.out.println("PRNMultiHop");
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);
				
				// minWeight and neighb configure the classifier; numMax and normWeight are passed
				// to the relaxation labeling.
				ProbRNMultiHop prncl = new ProbRNMultiHop(labels, this.minWeight, this.neighb);
				double[] priors = DataSetHelper.computePriors(train, labels, type);
				HashMap id2Label = initializeWithPriors(testInstances, priors);
				prncl.buildClassifier(trainInstances);
				// normWeight was computed for this fold before the algorithm branches.
				this.iter.relaxationLabeling(prncl, testInstances, id2Label, this.g, this.maxIterations, this.minWeight, weightsMap, normWeight, this.probabilities, type, this.neighb, this.numMax);
			}

			if (algorithm.equals("WeightedNaiveBayes")) {
				this.iter.classified = new Hashtable();
				int iterations = 0;
				double prior[] = DataSetHelper.computePriors(train, labels, type);
				countIt = 0;
				// Every test node starts with the most frequent training class as an Integer, the
				// form setupInstTestHet/Hom expect.
				this.id2Label = initializeWithPriorClass(test, prior);
				// Building the training rows also fills the static weightsTrain, one vector per
				// row.
				Instances trainInst = setupInstancesWithNeighbors(train, labels, this.id2Label, this.maxNumNeighbors, weightsMap, nodes, "train");
				WeightedNaiveBayes ncl = new WeightedNaiveBayes();
				// Must follow the training setup: weightsTrain is the static array that call just
				// filled, parallel to trainInst.
				ncl.buildClassifier(trainInst, weightsTrain);
				do {
					countIt = 0;
					// Each pass rebuilds the test rows from the current estimates and replaces the
					// static weights map.
					Instances testInst = setupInstancesWithNeighbors(test, labels, this.id2Label, this.maxNumNeighbors, weightsMap, nodes, "test");
					if (type.equals("heterogenous")) {
						for (int j = 0; j < testInst.numInstances(); j++) {
							if (Thread.currentThread().isInterrupted()) {
								return acc;
							}
							Instance inst = testInst.instance(j);
							// The node id is read back from attribute 0 of the row.
							Integer id = new Integer((int) inst.value(0));
							BipartiteNode item = (BipartiteNode) nodes.get(id);
							// The row's edge weights, stored by the test setup that just ran.
							double[] weightArray = (double[]) weights.get(id);
							// classifyInstance takes the row's edge weights together with
							// this.probabilities.
							int label = ncl.classifyInstance(inst, weightArray, this.probabilities);
							this.iter.classified.put(item, new Integer(label));
							int estim = ((Integer) this.id2Label.get(id));
							// The estimate changes at once, but testInst was built before this
							// pass, so the new label first shapes features in the next pass.
							this.id2Label.put(id, new Integer(label));
							if (estim != label) {
								countIt += 1;
							}
						}
					}
					else {
						for (int j = 0; j < testInst.numInstances(); j++) {
							if (Thread.currentThread().isInterrupted()) {
								return acc;
							}
							Instance inst = testInst.instance(j);
							Integer id = new Integer((int) inst.value(0));
							Node item = (Node) nodes.get(id);
							double[] weightArray = (double[]) weights.get(id);
							// get the label predicted by the weighted naive Bayes classifier
							int label = ncl.classifyInstance(inst, weightArray, this.probabilities);
							this.iter.classified.put(item, new Integer(label));
							int estim = ((Integer) this.id2Label.get(id));
							this.id2Label.put(id, new Integer(label));
							if (estim != label) {
								countIt += 1;
							}
						}
					}
					iterations += 1;
				} while (iterations < this.maxIterations && countIt > 2);
				System.out.println("iterations " + iterations);
			}

			EvaluationMethods ev = new EvaluationMethods();
			// These algorithms fill classified with graph nodes, so the node-based accuracy and
			// confusion matrix are used.
			if (algorithm.equals("WeightedAvg_Logistic") || algorithm.equals("WeightedNaiveBayes") || algorithm.equals("IndRVS_Logistic") || algorithm.equals("IndRVS_SVM") || algorithm.equals("IndRVS_LinearRegression") || algorithm.equals("IndRVS_DT") || algorithm.equals("WeightedAvg_SVM") || algorithm.equals("WeightedAvg_LinearRegression") || algorithm.equals("WeightedAvg_DT")) {
				tmp_acc = EvaluationMethods.computeAccuracy(this.iter.classified, type);
				ev.confusionMatrix(this.iter.classified, labels.size(), type);

			}
			else {
				// The relational algorithms are evaluated with the Instance-based methods.
				tmp_acc = EvaluationMethods.computeAccuracyInst(this.iter.classified);
				ev.confusionMatrixInst(this.iter.classified, labels.size());

			}
			// A second accuracy from the confusion matrix is summed into acc1 and printed per run.
			tmp_acc1 = ev.getAccuracy();
			tmp_precision = ev.getPrecision();
			tmp_recall = ev.getRecall();
			tmp_f1 = ev.getF1();
			System.out.println("run " + k + ": acc: " + tmp_acc + " " + tmp_acc1 + " recall: " + tmp_recall + " precision: " + tmp_precision + " f1: " + tmp_f1);

			this.acc += tmp_acc;
			acc1 += tmp_acc1;
			this.recall += tmp_recall;
			this.precision += tmp_precision;
			this.f1 += tmp_f1;
		}
		// Averages over the runs; the sums were built from one value per run.
		this.acc /= numRuns;
		this.recall /= numRuns;
		this.precision /= numRuns;
		this.f1 /= numRuns;
		System.out.println("acc: " + this.acc + " recall: " + this.recall + " precision: " + this.precision + " f1: " + this.f1);
		timer.stop();
		timer.display();
		return this.acc;
	}



    /**
     * Multi-label evaluation: runs the chosen algorithm over each split, fills in the
     * per-node probabilities and results, and then averages the micro scores over the runs.
     */
    public void evaluateMultiLabel(String algorithm, int numRuns, HashMap labels,   FastVector[] traintest, HashMap weightsMap,  double th  ) throws  Exception{

        // The summed scores restart at zero for each call.
        recall=0;
        f1=0;
        precision =0;
        double tmp_recall=0;
        double tmp_precision=0;
        double tmp_f1=0;
        HashMap id2Priors= new HashMap();
        // Class indexes 0 to n-1; each becomes one binary problem below.
        int[] classes = new int[labels.size()];
        for(int c=0; c<classes.length; c++){
            classes[c]=c;
        }
        // Shared across branches; the IndRVS and WeightedAvg branches reassign it per class.
        double[] distr = null;
        Instances testInstances = null;
        HashMap countTrain= null;
        HashMap countTest= null;

        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");

        Timer timer = new Timer();
        timer.start();

        // A local Iterative, separate from the iter field, carries the relaxation-labeling calls
        // of this method.
        Iterative it = new Iterative();

        // expert and result hold a slot per node; each run starts its slots empty, so a run's
        // evaluation sees only its own tallies.
        expert = new HashMap();
        result = new HashMap();
        // Sized for the whole data set; the slots are added below.
        probabilities= new HashMap(dataSetSize);

        //Building First data structure for evaluating the recall etc.
        Iterator iterator = nodes.values().iterator();
        // With several runs every graph node gets a probability array and empty expert and result
        // maps.
        if(type.equals("heterogenous") &&numRuns>1){

            while(iterator.hasNext()){

                BipartiteNode item = (BipartiteNode) iterator.next();
                Integer id = new Integer(item.getId());
                probabilities.put(id, new double[classes.length]);
                expert.put(id, new HashMap());
                result.put(id, new HashMap());
                // An interrupted thread returns at once, leaving recall, precision and f1 as
                // partial sums.
                if(Thread.currentThread().isInterrupted()) return;

            }

        }else if(type.equals("homogenous") &&numRuns>1){

            while(iterator.hasNext()){

                Node item = (Node) iterator.next();
                Integer id = new Integer(item.getId());
                probabilities.put(id, new double[classes.length]);
                expert.put(id, new HashMap());
                result.put(id, new HashMap());
                if(Thread.currentThread().isInterrupted()) return;
            }

        }

        // Each run tests one fold, as in evaluate.
        for(int k=0; k< numRuns; k++){

            for(Iterator e = expert.keySet().iterator(); e.hasNext();){
                Object id = e.next();
                expert.put(id, new HashMap());
                result.put(id, new HashMap());
            }
            HashMap normWeight= new HashMap();
            FastVector train = new FastVector();
            FastVector test = new FastVector();

            System.out.println("run "+k);

            // Fold k is the test set; the other folds are concatenated into train.
            test = traintest[k];
            for(int j=0; j<numRuns; j++){
                if(j!=k){
                    train = DataSetHelper.add(train, traintest[j]);
                }
                if(Thread.currentThread().isInterrupted()) return;
            }

            // With one run the test is traintest[0] and the train traintest[1]; slots are made
            // only for the test nodes, and the reset loop above had nothing to clear.
            if(numRuns==1){
                train=traintest[numRuns];
                probabilities= new HashMap(test.size());

                if(type.equals("heterogenous")){

                    for(int i=0; i<test.size(); i++){

                        BipartiteNode item = (BipartiteNode) test.elementAt(i);
                        Integer id = new Integer(item.getId());
                        probabilities.put(id, new double[classes.length]);
                        expert.put(id, new HashMap());
                        result.put(id, new HashMap());
                        if(Thread.currentThread().isInterrupted()) return;

                    }

                }else{

                    for(int i=0; i<test.size(); i++){

                        Node item = (Node) test.elementAt(i);
                        Integer id = new Integer(item.getId());
                        probabilities.put(id, new double[classes.length]);
                        expert.put(id, new HashMap());
                        result.put(id, new HashMap());
                        if(Thread.currentThread().isInterrupted()) return;
                    }
                }
            }

            HashMap idSort = null;

            System.out.println(test.size());
            // The public size fields describe the current run's split.
            testSize = test.size();
            trainSize= train.size();
            // initial maps every test id to one shared {0.0, 0.0} array, given to the training
            // count methods as the test estimates.
            HashMap initial = initializeWithZeroMulti(test);

            // countTrain is computed once per run and reused for every class in the loop below.
            if(algorithm.equals("WeightedAvg_Logistic")||algorithm.equals("WeightedAvg_SVM")||algorithm.equals("WeightedAvg_LinearRegression")||algorithm.equals("WeightedAvg_DT")){

                if(type.equals("heterogenous")){
                    countTrain =((BipartGraph)g).countNeighborsClassesMultiLabelTrain(train,initial, weightsMap, nodes);
                }else{
                    countTrain = DataSetHelper.countNeighborsClassesMultiLabelTrain(train,initial, weightsMap, nodes, labels.size());
                }
            }

            // Weights normalized over this run's test set, passed to the PRNMultiHop relaxation
            // labeling.
            if(algorithm.equals("PRNMultiHop")){
                if(type.equals("heterogenous")){
                    normWeight=DataSetHelper.normalizeWeights((BipartGraph)g,test, weightsMap);
                }else{
                    normWeight=DataSetHelper.normalizeWeights(g,test, weightsMap);
                }
            }

            // Each class becomes its own binary problem; the loop writes probabilities[id][iLabel]
            // and adds to the expert and result tallies for that class.
            for(int j=0; j<classes.length; j++){

                if(Thread.currentThread().isInterrupted()) return;

                int iLabel=classes[j];
                System.out.println("Klasse "+iLabel);


                if(algorithm.equals("PRN2Hop")){

                    // Binary rows with the id and a -1/1 class for membership in iLabel.
                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    ProbRNMultiLabel2Hop rcl = new ProbRNMultiLabel2Hop();
                    rcl.buildClassifier(trainInstances);

                    // All test ids start from the classifier's binary priors.
                    id2Priors = initializeWithPriors(testInstances, rcl.priors);
                    // The relaxation labeling receives expert, result, the threshold th and
                    // probabilities, the same tables that the other branches update directly.
                    it.relaxationLabelingMultiLabel(rcl, testInstances, id2Priors, g, iLabel, expert, result, th, maxIterations, probabilities, neighb, weightsMap, type);
                }

                if(algorithm.equals("PRNstar")){

                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    ProbRNMultiLabel rcl = new ProbRNMultiLabel();
                    rcl.buildClassifier(trainInstances);

                    id2Priors = initializeWithPriors(testInstances, rcl.priors);
                    // The PRNstar variant takes weightsMap before th in its argument list.
                    it.relaxationLabelingMultiLabel(rcl,  testInstances, id2Priors, g, iLabel, expert, result, weightsMap, th, maxIterations, probabilities, type);

                }

                if(algorithm.equals("IndRVS_Logistic")||algorithm.equals("IndRVS_LinearRegression")||algorithm.equals("IndRVS_SVM")||algorithm.equals("IndRVS_DT")){

                    Classifier cl = null;
                    // idSort gives every node id its position in the node map's key order.
                    idSort = new HashMap();

                    Iterator it1 = nodes.keySet().iterator();
                    int m=0;

                    while(it1.hasNext()){
                        if(Thread.currentThread().isInterrupted()) return;
                        Integer id = (Integer) it1.next();
                        idSort.put(id, new Integer(m));
                        m++;
                    }


                    // The id2Label field is reset to -2 markers for the test ids before the
                    // training similarities are computed.
                    id2Label = initializeWithZero(test);
                    // Similarities for class iLabel over all train and test nodes, scored for the
                    // training nodes; 2 is the number of classes of the binary problem.
                    HashMap cosSimTrain = IndirectScoreMulti.computeCosineSim(DataSetHelper.add(train,test),train, id2Label, idSort, iLabel, "train", 2,weightsMap, nodes, type);
                    // Two score features per training node and a 0/1 class for membership in
                    // iLabel.
                    Instances trainInstances =setupInstancesCosineSimBin(train, iLabel, cosSimTrain);

                    if(algorithm.equals("IndRVS_Logistic")){
                        cl = new Logistic();
                    }

                    if(algorithm.equals("IndRVS_SVM")){
                        // Same SVM setup as in evaluate: C = 0.01 with logistic models for
                        // probability output.
                        cl = new SMO();
                        ((SMO)cl).setC(0.01);
                        ((SMO)cl).setBuildLogisticModels(true);
                    }

                    if(algorithm.equals("IndRVS_LinearRegression")){
                        cl = new ClassificationViaRegression();
                        String[] opt = new String [2];
                        opt[0]="-W";
                        opt[1]="weka.classifiers.functions.LinearRegression";
                        cl.setOptions(opt);
                    }

                    if(algorithm.equals("IndRVS_DT")){
                        cl = new J48();
                        ((J48)cl).setUseLaplace(true);
                        ((J48)cl).setMinNumObj(50);
                        ((J48)cl).setSaveInstanceData(false);
                    }

                    // The classifier for this class is built once and used in every pass below.
                    cl.buildClassifier(trainInstances);

                    int iterations=0;
                    // The int overload of computePriors, for the binary problem of class iLabel.
                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    int countIt=0;
                    distr = new double[2];
                    HashMap newId2ClassProb= new HashMap();

                    // Every test node starts with the same 0/1 estimate from
                    // initializeWithPriorClass.
                    id2Label = initializeWithPriorClass(test,priors,iLabel);

                    HashMap cosSimTest = new HashMap();
                    do{

                        countIt=0;
                        // Test similarities are recomputed each pass from the current 0/1
                        // estimates.
                        cosSimTest = IndirectScoreMulti.computeCosineSim(DataSetHelper.add(train,test),test, id2Label, idSort, iLabel, "test", 2, weightsMap, nodes, type);
                        testInstances =setupInstancesCosineSimBin(test, iLabel, cosSimTest);

                        if(type.equals("heterogenous")){

                            for(int n=0; n<testInstances.numInstances(); n++){
                                if(Thread.currentThread().isInterrupted()) return;

                                Instance inst = testInstances.instance(n);
                                BipartiteNode item = (BipartiteNode) test.elementAt(n);
                                Integer id = new Integer(item.getId());
                                item = (BipartiteNode) nodes.get(id);
                                // The slot must exist; it was created at the start of the run for
                                // every node or every test node.
                                double[] probArray = (double[]) probabilities.get(id);

                                distr = cl.distributionForInstance(inst);
                                // distr[1] is the probability of class value "1.0", membership in
                                // iLabel.
                                probArray[iLabel]=distr[1];


                                if(maxIterations!=1){
                                    int estim = (Integer) id2Label.get(id);
                                    // The iteration estimate uses a fixed 0.5 cut, while the
                                    // reported result below uses th. Example: distr[1] = 0.62 sets
                                    // the estimate to 1 and counts a change if the node was at 0.
                                    if(distr[1]>=0.5){
                                        newId2ClassProb.put(id, new Integer(1));
                                        if(estim!=1)  countIt++;
                                    }else{
                                        newId2ClassProb.put(id, new Integer(0));
                                        if(estim!=0) countIt++;
                                    }
                                }

                            }

                        }else{

                            for(int n=0; n<testInstances.numInstances(); n++){
                                if(Thread.currentThread().isInterrupted()) return;

                                Instance inst = testInstances.instance(n);
                                Node item = (Node) test.elementAt(n);
                                Integer id = new Integer(item.getId());
                                item = (Node) nodes.get(id);
                                // Homogeneous loop, the same probability update and 0.5 cut.
                                double[] probArray = (double[]) probabilities.get(id);

                                distr = cl.distributionForInstance(inst);
                                probArray[iLabel]=distr[1];

                                if(maxIterations!=1){

                                    int estim = (Integer) id2Label.get(id);

                                    if(distr[1]>=0.5){
                                        newId2ClassProb.put(id, new Integer(1));
                                        if(estim!=1) countIt++;
                                    }else{
                                        newId2ClassProb.put(id, new Integer(0));
                                        if(estim!=0) countIt++;
                                    }
                                }

                            }
                        }
                        // Estimates are applied after the whole pass, so all nodes in a pass see
                        // the same previous values.
                        id2Label.putAll(newId2ClassProb);
                        iterations ++;


                    }while(iterations<maxIterations && countIt>5);

                    if(type.equals("heterogenous")){

                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            BipartiteNode node = (BipartiteNode) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            // The graph's node object supplies the true categories.
                            node = (BipartiteNode) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);

                            double[] probArray = (double[]) probabilities.get(id);
                            // Predicted: class iLabel is counted when the final probability
                            // reaches th; with th 0.4 and a probability of 0.55 the result map
                            // gets iLabel mapped to 1.
                            if(probArray[iLabel]>=th){

                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }

                            // True: class iLabel is counted when the node's categories contain it,
                            // regardless of the prediction.
                            if(node.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }

                    }else{
                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Node node = (Node) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (Node) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
                            // Homogeneous tally with the same threshold rule.
                            if(probArray[iLabel]>=th){
                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                            if(node.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }
                    }

                }

                if(algorithm.equals("WeightedNaiveBayes")){

                    int iterations = 0;
                    // Binary priors of class iLabel from the training fold.
                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    // 0/1 start estimates as Integers, the form the binary test rows read.
                    id2Label =initializeWithPriorClass(test, priors,iLabel);

                    // The training setup fills the static weightsTrain used by buildClassifier
                    // next.
                    Instances trainInst=setupInstancesWithNeighborsBin(train, id2Label, maxNumNeighbors, iLabel, weightsMap, nodes, "train");

                    WeightedNaiveBayes ncl = new WeightedNaiveBayes();
                    // weightsTrain must come from the setup call just above, parallel to
                    // trainInst.
                    ncl.buildClassifier(trainInst, weightsTrain);

                    int countIt=0;
                    do{
                        countIt=0;
                        // Test rows are rebuilt each pass and the static weights map is replaced.
                        testInstances = setupInstancesWithNeighborsBin(test, id2Label, maxNumNeighbors, iLabel, weightsMap, nodes, "test");
                        // id2Label is updated in place, but this pass's testInstances were built
                        // before the loop, so the features still come from the previous estimates.
                        for(int n=0; n<testInstances.numInstances(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Instance inst = testInstances.instance(n);
                            Integer id = new Integer((int)inst.value(0));
                            // Weights are looked up by the id stored in attribute 0.
                            double[] weightArray = (double[])weights.get(id);
                            // The weighted distribution; index 1 is membership in iLabel.
                            distr=ncl.distributionForInstance(inst, weightArray);

                            double[] probArray = (double[]) probabilities.get(id);
                            // The per-node slot for iLabel holds the latest probability.
                            probArray[iLabel]=distr[1];


                            // Checks maxIterations > 1 where the other loops test != 1; for any
                            // positive value the two agree.
                            if(maxIterations>1){
                                int estim = (Integer) id2Label.get(id);

                                if(distr[1]>=0.5){
                                    id2Label.put(id, new Integer(1));
                                    if(estim!=1) countIt++;
                                }else{
                                    id2Label.put(id, new Integer(0));
                                    if(estim!=0) countIt++;
                                }
                            }
                        }

                        iterations ++;

                    }while(iterations<maxIterations && countIt>5);

                    // Diagnostic output of the pass count.
                    System.out.println(iterations);


                    if(type.equals("heterogenous")){

                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            BipartiteNode node = (BipartiteNode) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (BipartiteNode) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
                            // Predicted when the final probability reaches th.
                            if(probArray[iLabel]>=th){
                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                            // True when the node's categories contain iLabel.
                            if(node.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }
                    }else{

                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Node node = (Node) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (Node) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
                            // Homogeneous tally with the same rules.
                            if(probArray[iLabel]>=th){
                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                            if(node.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }
                    }
                }

                if(algorithm.equals("PRNMultiHop")){

                    System.out.println("PRNMultiHop");

                    // Binary -1/1 rows for the test and training folds.
                    testInstances = setupInstancesBin(test, iLabel);
                    Instances trainInstances =  setupInstancesBin(train, iLabel);

                    // minWeight and neighb configure the classifier.
                    ProbRNMultiHopMultiLabel prncl = new ProbRNMultiHopMultiLabel(minWeight, neighb);

                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    // A local id2Label of priors shadows the field for this branch.
                    HashMap id2Label = initializeWithPriors(testInstances, priors);


                    prncl.buildClassifier(trainInstances);
                    // normWeight and numMax go to the relaxation labeling together with the tables
                    // it fills.
                    it.relaxationLabelingMultiLabel(prncl, testInstances, id2Label, g, iLabel, expert, result, th, minWeight,  maxIterations, probabilities, neighb, weightsMap, normWeight, type, numMax);

                }

                // RNstar and the WeightedAvg algorithms sit in one if/else-if chain while the
                // other algorithms are tested with separate ifs, so the names must stay distinct.
                if(algorithm.equals("RNstar")){

                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    RNCMultiLabel rcl =  new  RNCMultiLabel();
                    rcl.buildClassifier(trainInstances);

                    // Every test id maps to the -2 marker.
                    id2Label = initializeWithZero(testInstances);
                    it.RNstarMultiLabel(rcl, testInstances, id2Label, g, iLabel, expert, result, weightsMap, th, probabilities, type);

                }else if(algorithm.equals("WeightedAvg_Logistic")||algorithm.equals("WeightedAvg_SVM")||algorithm.equals("WeightedAvg_LinearRegression")||algorithm.equals("WeightedAvg_DT")){

                    Classifier cl = null;
                    int iterations = 0;
                    double []priors=DataSetHelper.computePriors(train, iLabel, type);
                    // initializeWithPriors maps every test id to the same priors array, the
                    // starting distributions for the neighbor counts.
                    id2Label=initializeWithPriors(test, priors);
                    // Training features fold the per-class counts of countTrain into (other
                    // classes, iLabel).
                    Instances trainInstances = setupInstancesCountBin(train, iLabel, countTrain, "train");

                    if(algorithm.equals("WeightedAvg_SVM")){
                        // SVM with C = 0.01 and logistic models.
                        cl = new SMO();
                        ((SMO)cl).setC(0.01);
                        ((SMO)cl).setBuildLogisticModels(true);
                    }

                    if(algorithm.equals("WeightedAvg_DT")){
                        // J48 with Laplace leaves and at least 50 instances per leaf.
                        cl = new J48();
                        ((J48)cl).setUseLaplace(true);
                        ((J48)cl).setMinNumObj(50);
                        ((J48)cl).setSaveInstanceData(false);
                    }

                    if(algorithm.equals("WeightedAvg_Logistic")){
                        cl = new Logistic();
                    }

                    if(algorithm.equals("WeightedAvg_LinearRegression")){
                        cl = new ClassificationViaRegression();
                        String[] opt = new String [2];
                        opt[0]="-W";
                        opt[1]="weka.classifiers.functions.LinearRegression";
                        cl.setOptions(opt);
                    }

                    cl.buildClassifier(trainInstances);
                    // Two-entry distributions: not iLabel and iLabel.
                    distr = new double[2];

                    // Length-2 vectors for the convergence test, as in the single-label loop.
                    DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D estimationSum = new DenseDoubleMatrix1D(2);

                    do{

                        // The running sum restarts each pass; the previous mean is kept for
                        // comparison.
                        estimationSum.assign(0);
                        probabilitySumOld.assign(probabilitySum);

                        if(type.equals("heterogenous")){

                            // Test counts for class iLabel from the current estimates, as two
                            // entries.
                            countTest =((BipartGraph)g).countNeighborsClassesMultiLabelTest(test, iLabel, id2Label, weightsMap, nodes);
                        }else{
                            countTest = DataSetHelper.countNeighborsClassesMultiLabelTest(test, iLabel, id2Label, weightsMap, nodes);
                        }

                        // The test branch copies count entries 0 and 1 unchanged.
                        testInstances = setupInstancesCountBin(test, iLabel, countTest, "test");

                        if(type.equals("heterogenous")){

                            for(int i=0; i<testInstances.numInstances(); i++){
                                if(Thread.currentThread().isInterrupted()) return;

                                BipartiteNode item = (BipartiteNode) test.elementAt(i);
                                Integer id = new Integer(item.getId());
                                item = (BipartiteNode) nodes.get(id);
                                Instance inst = testInstances.instance(i);

                                distr = cl.distributionForInstance(inst);

                                if(maxIterations!=1){
                                    estimate.assign(distr);
                                    estimationSum.assign(estimate, Functions.plus);
                                }

                                // The estimate becomes the distribution, read by the next pass's
                                // counts.
                                id2Label.put(id, distr);
                            }

                            // Mean and absolute change are computed only when maxIterations
                            // differs from 1.
                            if(maxIterations!=1){

                                probabilitySum.assign(estimationSum).assign(Functions.div(testInstances.numInstances()));
                                probabilitySumOld.assign(probabilitySum, Functions.minus);
                                probabilitySumOld.assign(Functions.abs);

                            }
                        }else{

                            for(int i=0; i<testInstances.numInstances(); i++){
                                if(Thread.currentThread().isInterrupted()) return;

                                Node item = (Node) test.elementAt(i);
                                Integer id = new Integer(item.getId());
                                item = (Node) nodes.get(id);
                                Instance inst = testInstances.instance(i);

                                distr = cl.distributionForInstance(inst);


                                if(maxIterations!=1){
                                    estimate.assign(distr);
                                    estimationSum.assign(estimate, Functions.plus);
                                }

                                id2Label.put(id, distr);
                            }

                            if(maxIterations!=1){

                                probabilitySum.assign(estimationSum).assign(Functions.div(testInstances.numInstances()));
                                probabilitySumOld.assign(probabilitySum, Functions.minus);
                                probabilitySumOld.assign(Functions.abs);
                            }
                        }

                        iterations ++;

                    }while(iterations<maxIterations && probabilitySumOld.zSum()> 0.00001);

                    System.out.println("iteration :"+iterations);


                    if(type.equals("heterogenous")){

                        for(int i=0; i<test.size(); i++){
                            if(Thread.currentThread().isInterrupted()) return;

                            BipartiteNode item = (BipartiteNode) test.elementAt(i);
                            Integer id = new Integer(item.getId());
                            item = (BipartiteNode) nodes.get(id);
                            double [] probs=(double []) id2Label.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
                            // The final probability of iLabel is taken from the last distribution.
                            probArray[iLabel]=probs[1];

                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            // Predicted when that probability reaches th.
                            if(probArray[iLabel]>=th){
                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                            // True when the node has iLabel.
                            if(item.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }

                    }else{
                        for(int i=0; i<test.size(); i++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Node item = (Node) test.elementAt(i);
                            Integer id = new Integer(item.getId());
                            item = (Node) nodes.get(id);
                            double [] probs=(double []) id2Label.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
                            probArray[iLabel]=probs[1];

                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            // Homogeneous tally, the same threshold rule.
                            if(probArray[iLabel]>=th){
                                Integer u = (Integer) re.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                re.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                            if(item.getCategories().contains(new Integer(iLabel))){
                                Integer u = (Integer) ex.get(new Integer(iLabel));
                                if(u==null){
                                    u = new Integer(0);
                                }
                                ex.put(new Integer(iLabel), new Integer(u.intValue()+1));
                            }
                        }
                    }
                }
            }
            // The evaluator gets this run's tables; start() is called before the micro scores are
            // read.
            EvaluationMethods ev = new EvaluationMethods(expert, result, classes, int2label);
            ev.start();

            tmp_f1 = ev.getMicroF1();
            tmp_precision =  ev.getMicroPrecision();
            tmp_recall= ev.getMicroRecall();

            // Micro scores are summed per run and averaged after the loop.
            recall += tmp_recall;
            precision += tmp_precision;
            f1 += tmp_f1;
        }
        timer.stop();
        timer.display();

        // Divided by numRuns to give the averages printed below.
        recall=recall/numRuns;
        precision=precision/numRuns;
        f1=f1/numRuns;

        System.out.println(" RESULTS: recall: "+recall+" precision: "+precision+" f1: "+f1);

    }


   /** Initialize the items */
   public HashMap initializeWithLocalProbsBin(FastVector test, HashMap probs, int Class)
   {
      // Turns per-class probability vectors into two-entry ones for class Class.
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read probability and configure as a vector of probabilities
            p = (double[]) probs.get(new Integer(id));
            // p[Class] = 0.3 gives {0.7, 0.3}. A test id missing from probs throws
            // NullPointerException.
            double[] prob = new double[2];

            // store probability array
            prob[0] = 1 - p[Class];
            prob[1] = p[Class];

            // Each id gets its own new array, so later changes do not reach probs.
            id2ClassProb.put(new Integer(id), prob);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            // Homogeneous branch, the same conversion.
            int id = inst.getId();

            // read probability and configure as a vector of probabilities
            p = (double[]) probs.get(new Integer(id));
            double[] prob = new double[2];

            // store probability array
            prob[0] = 1 - p[Class];
            prob[1] = p[Class];

            id2ClassProb.put(new Integer(id), prob);
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithLocalProbs(FastVector test, HashMap probs)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));
            // The array from probs is stored itself, not copied, so later writes through either
            // map change both.
            id2ClassProb.put(new Integer(id), p);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));
            // The same shared reference for homogeneous nodes.
            id2ClassProb.put(new Integer(id), p);
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithLocalClassification(FastVector test, HashMap probs, double th, int Class)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));

            int category = 0;
            // th is inclusive: with th 0.5, p[Class] = 0.5 gives 1 and 0.49 gives 0.
            if (p[Class] >= th)
               category = 1;
            else
               category = 0;

            id2ClassProb.put(new Integer(id), new Integer(category));
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));

            int category = 0;
            // The same inclusive threshold for homogeneous nodes.
            if (p[Class] >= th)
               category = 1;
            else
               category = 0;

            id2ClassProb.put(new Integer(id), new Integer(category));
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithPriors(Instances test, double[] priors)
   {
      int numItems = test.numInstances();
      HashMap id2Prior = new HashMap();
      int i;

      for (i = 0; i < numItems; i++) {
         Instance inst = test.instance(i);
         // The id is read from attribute 0 and cast to int; every id maps to the same priors array
         // object, so changing one entry in place would change all.
         int id = (int) inst.value(0);

         id2Prior.put(new Integer(id), priors);
      }
      return id2Prior;
   }

   /** Initialize the items */
   public HashMap initializeWithPriors(FastVector test, double[] priors)
   {
      int numItems = test.size();
      HashMap id2Prior = new HashMap();
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // Every test id shares one priors array.
            id2Prior.put(new Integer(id), priors);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2Prior.put(new Integer(id), priors);
         }
      }
      return id2Prior;
   }

/** Initialize the items */
   public HashMap initializeWithPriorClass(FastVector test, double[] priors)
   {
      int numItems = test.size();
      HashMap id2ClassPrior = new HashMap(numItems);
      // maxIndex picks the most probable class, the same for every test node: priors {0.2, 0.5,
      // 0.3} give class 1.
      int cat = Utils.maxIndex(priors);

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // The class is stored as an Integer, the type setupInstTestHet/Hom cast to.
            id2ClassPrior.put(new Integer(id), new Integer(cat));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cat));
         }
      }
      return id2ClassPrior;
   }

   /** Initialize the items */
   public HashMap initializeWithPriorClass(FastVector test, double[] priors, int Class)
   {
      int numItems = test.size();
      HashMap id2ClassPrior = new HashMap(numItems);

      int cl = 0;

      // 1 when the given class is the class with the highest prior
      // Weka's maxIndex returns the first index on ties, so with priors {0.4, 0.4, 0.2} only Class
      // 0 gets 1.
      int cat = Utils.maxIndex(priors);
      if (Class == cat)
         cl = 1;

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cl));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cl));
         }
      }
      return id2ClassPrior;
   }

  /** Initialize the items with the marker value -2, for identification purpose  */
   public HashMap initializeWithZero(Instances test)
   {
      int numItems = test.numInstances();
      HashMap id2ClassProb = new HashMap(numItems);
      int i;

      for (i = 0; i < numItems; i++) {
         Instance inst = test.instance(i);
         // The id comes from attribute 0 of the row, as written by the setup methods.
         int id = (int) inst.value(0);
         id2ClassProb.put(new Integer(id), new Integer(-2));
      }

      return id2ClassProb;
   }

   /** Initialize the items with the marker value -2, for identification purpose  */
   public HashMap initializeWithZero(FastVector test)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode item = (BipartiteNode) test.elementAt(i);
            // List-based version for test node lists instead of Instances.
            int id = item.getId();
            // insert element id with the marker value
            id2ClassProb.put(new Integer(id), new Integer(-2));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node item = (Node) test.elementAt(i);
            int id = item.getId();
            if (id == 3913)
               System.out.println("ja");
            // insert element id with the marker value
            id2ClassProb.put(new Integer(id), new Integer(-2));
         }
      }

      return id2ClassProb;
   }

   /** Initialize the items to all zeroes, for identification purpose  */
   public HashMap initializeWithZeroMulti(FastVector test)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      int i;
      // One zero array is shared by all ids; Java already fills new arrays with 0.0, so the loop
      // leaves it unchanged.
      double[] zero = new double[2];
      for (i = 0; i < zero.length; i++)
         zero[i] = 0.0;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            if (inst == null)
               System.out.println("null");
            int id = inst.getId();
            // Diagnostic output of each id.
            System.out.println(id);
            id2ClassProb.put(new Integer(id), zero);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();
            id2ClassProb.put(new Integer(id), zero);
         }
      }
      return id2ClassProb;
   }


    /**
     * Single-label voting over precomputed per-node probability tables: for each fold, each test
     * node gets per class the mean of the models' positive probabilities, and the class with the
     * largest mean is the prediction. Accuracy, precision, recall and f1 are averaged over
     * numFolds.
     */
    public void combineModelsVoting(HashMap[] models, int numFolds,
            FastVector[] traintest) {
        // The public score fields collect one value per fold.
        acc = 0;
        f1 = 0;
        recall = 0;
        precision = 0;
        // The graph's node map, for fetching the graph's node object per test id.
        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
        double tmp_acc = 0;
        double tmp_recall = 0;
        double tmp_precision = 0;
        double tmp_f1 = 0;
        iter = new Iterative();
        FastVector test = new FastVector();

        // model m goes to slot m+1; slots past the last model are not read below
        for (int m = 0; m < models.length; m++) {
            HashMap model = models[m];
            switch (m) {
            case 0:
                model1 = model;
                break;
            case 1:
                model2 = model;
                break;
            case 2:
                model3 = model;
                break;
            case 3:
                model4 = model;
                break;
            case 4:
                model5 = model;
            }

        }

        // Selects the merging step. Any count outside 2..5 matches no case, so combProb
        // stays all zero and every node gets class 0.
        int numRels = models.length;
        for (int k = 0; k < numFolds; k++) {
            // A fresh Iterative per fold, so classified holds only this fold's test nodes.
            iter = new Iterative();
            FastVector train = new FastVector();
            test = new FastVector();
            System.out.println("run " + k);
            // Fold k is the test set; the other folds are gathered into train.
            test = traintest[k];
            for (int j = 0; j < numFolds; j++) {
                if (j != k) {
                    train = DataSetHelper.add(train, traintest[j]);
                }
            }
            // Bipartite Graph
            if (type.equals("heterogenous")) {
                // Diagnostic output marking the bipartite branch.
                System.out.println("jaja");
                for (int i = 0; i < test.size(); i++) {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    // combProb has one entry per class from the static labels map; every model
                    // array must have at least that many entries.
                    double[] combProb = new double[labels.size()];
                    BipartiteNode node1 = (BipartiteNode) test.elementAt(i);
                    // The int id is boxed to Integer for the lookup.
                    BipartiteNode node2 = (BipartiteNode) nodes
                            .get(node1.getId());
                    if (node2 == null) {
                        System.out.println("null");
                    }

                    // The id used to read every model table.
                    Integer id = new Integer(node2.getId());
                    // the number of models picks one merging step
                    switch (numRels) {
                    case 2: {
                        double[] prob1 = (double[]) model1.get(id);
                        double[] prob2 = (double[]) model2.get(id);

                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // A zero entry is read as no opinion from that model: prob1[j] = 0.6
                            // and prob2[j] = 0 give 0.6 rather than 0.3, while 0.6 and 0.2 give
                            // 0.4.
                            if (prob1[j] > 0 && prob2[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j]) / 2;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0) {
                                    combProb[j] = prob2[j];
                                } else if (prob2[j] == 0 && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                } else {
                                    combProb[j] = 0;
                                }

                            }
                        }
                    }
                        break;
                    case 3:
                        double prob1[] = (double[]) model1.get(id);
                        double prob2[] = (double[]) model2.get(id);
                        double prob3[] = (double[]) model3.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // Mean over the models whose entry is positive: (0.3, 0, 0.6) matches
                            // the prob2 == 0 branch below and gives 0.45, and all three positive
                            // are averaged over 3.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j]) / 3;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0 && prob3[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0 && prob3[j] == 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] == 0 && prob3[j] > 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0 && prob3[j] > 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0 && prob3[j] > 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0 && prob3[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    case 4:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        double[] prob4 = (double[]) model4.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The branches below list each mix of zero and positive entries for
                            // four models, so for non-negative inputs the result is the mean of
                            // the positive entries, or 0 when none is positive.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0
                                    && prob4[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j] + prob4[j]) / 4;
                            } else {
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob1[j] == 0 && prob2[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = prob4[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j]) / 2;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob2[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob3[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob3[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    // Five models.
                    case 5:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        prob4 = (double[]) model4.get(id);
                        double[] prob5 = (double[]) model5.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // Five-model rule, as in the smaller cases: (0.4, 0, 0.2, 0, 0.6) has
                            // models 1, 3 and 5 positive and gives (0.6 + 0.4 + 0.2) / 3 = 0.4.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0
                                    && prob4[j] > 0 && prob5[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j]
                                        + prob4[j] + prob5[j]) / 5;
                            } else {
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob5[j] == 0 && prob4[j] == 0
                                        && prob3[j] == 0 && prob2[j] == 0
                                        && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob4[j];
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = prob5[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob2[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob4[j] + prob5[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j]) / 2;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob3[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob3[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob4[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j] + prob4[j]) / 3;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j] + prob4[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob1[j] + prob4[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob2[j] + prob1[j]) / 4;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    }
                    // The class with the highest combined value wins, the first on ties; if every
                    // class is 0 the label is 0.
                    int label = Utils.maxIndex(combProb);
                    System.out.println("Id " + node2.getId() + " " + label);
                    // Predictions are keyed by the graph's node object, which computeAccuracy
                    // reads.
                    iter.classified.put(node2, new Integer(label));
                }
            } else {
                for (int i = 0; i < test.size(); i++) {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    double[] combProb = new double[labels.size()];
                    Node node1 = (Node) test.elementAt(i);
                    // Homogeneous branch: the node is fetched by its boxed id, as above.
                    Node node2 = (Node) nodes.get(node1.getId());
                    Integer id = new Integer(node2.getId());
                    // the number of models picks one merging step
                    switch (numRels) {
                    case 2: {
                        double[] prob1 = (double[]) model1.get(id);
                        double[] prob2 = (double[]) model2.get(id);

                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The same two-model rule as the bipartite branch.
                            if (prob1[j] > 0 && prob2[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j]) / 2;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0) {
                                    combProb[j] = prob2[j];
                                } else if (prob2[j] == 0 && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                } else {
                                    combProb[j] = 0;
                                }

                            }
                        }
                    }
                        break;
                    case 3:
                        double prob1[] = (double[]) model1.get(id);
                        double prob2[] = (double[]) model2.get(id);
                        double prob3[] = (double[]) model3.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The same three-model rule: the mean of the positive entries.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j]) / 3;
                            } else {
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob1[j] == 0 && prob2[j] > 0
                                        && prob3[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    case 4:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        double[] prob4 = (double[]) model4.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The same four-model rule; every zero/positive pattern is listed
                            // below.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0
                                    && prob4[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j] + prob4[j]) / 4;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = prob4[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob2[j]) / 2;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0) {
                                    combProb[j] = (prob3[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob3[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0) {
                                    combProb[j] = (prob4[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    // Five models.
                    case 5:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        prob4 = (double[]) model4.get(id);
                        double[] prob5 = (double[]) model5.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The same five-model rule as the bipartite branch.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0
                                    && prob4[j] > 0 && prob5[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j]
                                        + prob4[j] + prob5[j]) / 5;
                            } else {
                                if (prob5[j] == 0 && prob4[j] == 0
                                        && prob3[j] == 0 && prob2[j] == 0
                                        && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob3[j];
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob4[j];
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = prob5[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob1[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob2[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob2[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob2[j] + prob1[j]) / 2;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob4[j] + prob5[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob3[j]) / 2;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j]) / 2;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob3[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob3[j] + prob2[j]) / 3;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob4[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob2[j]) / 3;
                                }
                                if (Thread.currentThread().isInterrupted())
                                    return;
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob4[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob2[j] + prob4[j]) / 3;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] == 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] == 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob1[j] + prob3[j] + prob4[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] == 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] > 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
                                    combProb[j] = (prob1[j] + prob4[j] + prob3[j] + prob2[j]) / 4;
                                }
                                if (prob2[j] > 0 && prob1[j] > 0
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] > 0) {
                                    combProb[j] = (prob5[j] + prob4[j] + prob2[j] + prob1[j]) / 4;
                                }
                                if (prob2[j] == 0 && prob1[j] == 0
                                        && prob3[j] == 0 && prob4[j] == 0
                                        && prob5[j] == 0) {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    }
                    // Argmax of the merged values, class 0 when all are zero.
                    int label = Utils.maxIndex(combProb);
                    iter.classified.put(node2, new Integer(label));
                }
            }
            EvaluationMethods ev = new EvaluationMethods();
            // Node-based accuracy and confusion matrix for this fold's predictions.
            tmp_acc = EvaluationMethods.computeAccuracy(iter.classified, type);
            ev.confusionMatrix(iter.classified, labels.size(), type);
            tmp_precision = ev.getPrecision();
            tmp_recall = ev.getRecall();
            tmp_f1 = ev.getF1();
            acc += tmp_acc;
            recall += tmp_recall;
            precision += tmp_precision;
            f1 += tmp_f1;
        }

        // Averages over the folds.
        acc /= numFolds;
        recall /= numFolds;
        precision /= numFolds;
        f1 /= numFolds;
        System.out.println("Voting acc: " + acc + " recall: " + recall
                + " precision: " + precision + " f1: " + f1);

    }

    /**
     * *
     * perform voting over the combined relation models
     */
    
     public void combineModelsVotingMulti(int numFolds, double th, HashMap[] models, FastVector[] traintest) {
        // Local tables shadow the expert and result fields.
        HashMap expert = new HashMap();
        HashMap result = new HashMap();
        int[] classes = new int[labels.size()];
        for (int i = 0; i < classes.length; i++) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            classes[i] = i;
        }
        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
        // Every graph node gets empty predicted and true count maps.
        for (Iterator it = nodes.keySet().iterator(); it.hasNext();) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Integer id = (Integer) it.next();
            expert.put(id, new HashMap(labels.size()));
            result.put(id, new HashMap(labels.size()));

        }
        f1 = 0.0;
        recall = 0.0;
        precision = 0.0;
        FastVector test = new FastVector();

        // Models are assigned to model1 to model5 in array order.
        for (int m = 0; m < models.length; m++) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            HashMap model = models[m];
            switch (m) {
                case 0:
                    model1 = model;
                    break;
                case 1:
                    model2 = model;
                    break;
                case 2:
                    model3 = model;
                    break;
                case 3:
                    model4 = model;
                    break;
                case 4:
                    model5 = model;
            }
        }
        // The number of models given decides which switch case combines them.
        int numRels = models.length;

        // expert and result are filled once before the fold loop and not reset, so counts gather
        // over folds; the evaluation after the last fold covers every fold's test nodes.
        for (int k = 0; k < numFolds; k++) {

            iter = new Iterative();
            FastVector train = new FastVector();

            test = new FastVector();

            System.out.println("run " + k);

            test = traintest[k];

            for (int j = 0; j < numFolds; j++) {

                if (j != k) {
                    train = DataSetHelper.add(train, traintest[j]);
                }

            }

            // Each class is merged and thresholded separately.
            for (int j = 0; j < classes.length; j++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // A single merged value for class j, recomputed for each node in the switch below.
                double combProb = 0;
                if (type.equals("heterogenous")) {
                    for (int i = 0; i < test.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        BipartiteNode node = (BipartiteNode) test.elementAt(i);
                        Integer id = new Integer(node.getId());
                        HashMap ex = (HashMap) expert.get(id);
                        HashMap re = (HashMap) result.get(id);



                        // the number of models picks one merging step
                        switch (numRels) {
                            case 2:

                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1 = ((double[]) model1.get(id));
                                double[] prob2 = ((double[]) model2.get(id));
                                // Same per-class rule as combineModelsVoting, for class j alone:
                                // prob1[j] = 0.7 and prob2[j] = 0 give 0.7.
                                if (prob1[j] > 0 && prob2[j] > 0) {
                                    combProb = (prob1[j] + prob2[j]) / 2;
                                } else {
                                    if (prob1[j] == 0 && prob2[j] > 0) {
                                        combProb = prob2[j];
                                    } else if (prob2[j] == 0 && prob1[j] > 0) {
                                        combProb = prob1[j];
                                    } else {
                                        combProb = 0;
                                    }
                                }
                                break;
                            case 3:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1b = ((double[]) model1.get(id));
                                double[] prob2b = ((double[]) model2.get(id));
                                double[] prob3b = ((double[]) model3.get(id));

                                // Mean over the positive entries of three models.
                                if (prob1b[j] > 0 && prob2b[j] > 0 && prob3b[j] > 0) {
                                    combProb = (prob1b[j] + prob2b[j] + prob3b[j]) / 3;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob1b[j] == 0 && prob2b[j] > 0 && prob3b[j] == 0) {
                                        combProb = prob2b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] > 0 && prob3b[j] == 0) {
                                        combProb = prob1b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] == 0 && prob3b[j] > 0) {
                                        combProb = prob3b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] > 0 && prob3b[j] > 0) {
                                        combProb = (prob1b[j] + prob3b[j]) / 2;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2b[j] > 0 && prob1b[j] == 0 && prob3b[j] > 0) {
                                        combProb = (prob2b[j] + prob3b[j]) / 2;

                                    }
                                    if (prob2b[j] > 0 && prob1b[j] > 0 && prob3b[j] == 0) {
                                        combProb = (prob2b[j] + prob1b[j]) / 2;

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] == 0 && prob3b[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                                break;
                            case 4:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1c = ((double[]) model1.get(id));
                                double[] prob2c = ((double[]) model2.get(id));
                                double[] prob3c = ((double[]) model3.get(id));
                                double[] prob4c = ((double[]) model4.get(id));




                                // Four models: each zero/positive pattern is listed, giving the
                                // mean of the positive entries.
                                if (prob1c[j] > 0 && prob2c[j] > 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                    combProb = (prob1c[j] + prob2c[j] + prob3c[j] + prob4c[j]) / 4;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob1c[j] == 0 && prob2c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = prob2c[j];
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = prob1c[j];

                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] == 0) {

                                        combProb = prob3c[j];


                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] > 0) {

                                        combProb = prob4c[j];


                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob1c[j] + prob3c[j]) / 2;

                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob2c[j] + prob3c[j]) / 2;

                                    }
                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = (prob2c[j] + prob1c[j]) / 2;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j]) / 2;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob2c[j]) / 2;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }


                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j] + prob2c[j]) / 3;

                                    }
                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob3c[j] + prob1c[j] + prob2c[j]) / 3;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob3c[j] + prob2c[j]) / 3;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j] + prob3c[j]) / 3;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob3c[j]) / 2;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                                break;

                            case 5:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }
                                double[] prob1d = ((double[]) model1.get(id));
                                double[] prob2d = ((double[]) model2.get(id));
                                double[] prob3d = ((double[]) model3.get(id));
                                double[] prob4d = ((double[]) model4.get(id));
                                double[] prob5d = ((double[]) model5.get(id));

                                // Five models: the mean of the positive entries, 0 when none is
                                // positive.
                                if (prob1d[j] > 0 && prob2d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                    combProb = (prob1d[j] + prob2d[j] + prob3d[j] + prob4d[j] + prob5d[j]) / 5;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob5d[j] == 0 && prob4d[j] == 0 && prob3d[j] == 0 && prob2d[j] == 0 && prob1d[j] > 0) {
                                        combProb = prob1d[j];
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = prob3d[j];
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = prob4d[j];
                                    }


                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = prob2d[j];
                                    }


                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = prob5d[j];
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob1d[j] + prob3d[j]) / 2;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob2d[j] + prob3d[j]) / 2;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob2d[j]) / 2;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob2d[j] + prob1d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob4d[j] + prob5d[j]) / 2;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j]) / 2;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob3d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob3d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j]) / 2;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }


                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j] + prob2d[j]) / 3;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob3d[j] + prob1d[j] + prob2d[j]) / 3;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob3d[j] + prob2d[j]) / 3;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j] + prob3d[j]) / 3;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j]) / 3;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob3d[j]) / 3;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j] + prob3d[j]) / 3;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j]) / 3;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob2d[j]) / 3;

                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob4d[j]) / 3;

                                    }

                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j] + prob4d[j]) / 3;
                                    }

                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j] + prob2d[j]) / 4;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j] + prob4d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob3d[j] + prob2d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob1d[j] + prob4d[j] + prob3d[j] + prob2d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob2d[j] + prob1d[j]) / 4;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                        }

                        // Class j counts as predicted for this node when the merged value reaches
                        // th; with th 0.5 a merged 0.45 is not counted.
                        if (combProb >= th) {

                            Integer u = (Integer) re.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            re.put(new Integer(j), new Integer(u + 1));
                        }
                        // Class j counts as true when the node's categories contain it,
                        // independent of the prediction.
                        if (node.getCategories().contains(new Integer(j))) {
                            Integer u = (Integer) ex.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            ex.put(new Integer(j), new Integer(u + 1));
                        }
                    }
                } else {


                    for (int i = 0; i < test.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        Node node = (Node) test.elementAt(i);
                        Integer id = new Integer(node.getId());
                        HashMap ex = (HashMap) expert.get(id);
                        HashMap re = (HashMap) result.get(id);



                        // the number of models picks one merging step
                        switch (numRels) {
                            case 2:

                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1 = ((double[]) model1.get(id));
                                double[] prob2 = ((double[]) model2.get(id));
                                // Homogeneous branch, the same two-model rule.
                                if (prob1[j] > 0 && prob2[j] > 0) {
                                    combProb = (prob1[j] + prob2[j]) / 2;
                                } else {
                                    if (prob1[j] == 0 && prob2[j] > 0) {
                                        combProb = prob2[j];
                                    } else if (prob2[j] == 0 && prob1[j] > 0) {
                                        combProb = prob1[j];
                                    } else {
                                        combProb = 0;
                                    }
                                }
                                break;
                            case 3:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1b = ((double[]) model1.get(id));
                                double[] prob2b = ((double[]) model2.get(id));
                                double[] prob3b = ((double[]) model3.get(id));

                                // Same three-model rule.
                                if (prob1b[j] > 0 && prob2b[j] > 0 && prob3b[j] > 0) {
                                    combProb = (prob1b[j] + prob2b[j] + prob3b[j]) / 3;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob1b[j] == 0 && prob2b[j] > 0 && prob3b[j] == 0) {
                                        combProb = prob2b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] > 0 && prob3b[j] == 0) {
                                        combProb = prob1b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] == 0 && prob3b[j] > 0) {
                                        combProb = prob3b[j];

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] > 0 && prob3b[j] > 0) {
                                        combProb = (prob1b[j] + prob3b[j]) / 2;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2b[j] > 0 && prob1b[j] == 0 && prob3b[j] > 0) {
                                        combProb = (prob2b[j] + prob3b[j]) / 2;

                                    }
                                    if (prob2b[j] > 0 && prob1b[j] > 0 && prob3b[j] == 0) {
                                        combProb = (prob2b[j] + prob1b[j]) / 2;

                                    }
                                    if (prob2b[j] == 0 && prob1b[j] == 0 && prob3b[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                                break;
                            case 4:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1c = ((double[]) model1.get(id));
                                double[] prob2c = ((double[]) model2.get(id));
                                double[] prob3c = ((double[]) model3.get(id));
                                double[] prob4c = ((double[]) model4.get(id));




                                // Same four-model rule.
                                if (prob1c[j] > 0 && prob2c[j] > 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                    combProb = (prob1c[j] + prob2c[j] + prob3c[j] + prob4c[j]) / 4;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob1c[j] == 0 && prob2c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = prob2c[j];
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = prob1c[j];

                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] == 0) {

                                        combProb = prob3c[j];


                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] > 0) {

                                        combProb = prob4c[j];


                                    }

                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob1c[j] + prob3c[j]) / 2;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob2c[j] + prob3c[j]) / 2;

                                    }
                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = (prob2c[j] + prob1c[j]) / 2;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j]) / 2;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob2c[j]) / 2;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] == 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j] + prob2c[j]) / 3;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] == 0) {
                                        combProb = (prob3c[j] + prob1c[j] + prob2c[j]) / 3;
                                    }
                                    if (prob2c[j] > 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob3c[j] + prob2c[j]) / 3;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] > 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob1c[j] + prob3c[j]) / 3;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                        combProb = (prob4c[j] + prob3c[j]) / 2;
                                    }
                                    if (prob2c[j] == 0 && prob1c[j] == 0 && prob3c[j] == 0 && prob4c[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                                break;

                            case 5:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }
                                double[] prob1d = ((double[]) model1.get(id));
                                double[] prob2d = ((double[]) model2.get(id));
                                double[] prob3d = ((double[]) model3.get(id));
                                double[] prob4d = ((double[]) model4.get(id));
                                double[] prob5d = ((double[]) model5.get(id));

                                // Same five-model rule.
                                if (prob1d[j] > 0 && prob2d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                    combProb = (prob1d[j] + prob2d[j] + prob3d[j] + prob4d[j] + prob5d[j]) / 5;
                                } else {
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob5d[j] == 0 && prob4d[j] == 0 && prob3d[j] == 0 && prob2d[j] == 0 && prob1d[j] > 0) {
                                        combProb = prob1d[j];
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = prob3d[j];
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = prob4d[j];
                                    }


                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = prob2d[j];
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = prob5d[j];
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob1d[j] + prob3d[j]) / 2;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob2d[j] + prob3d[j]) / 2;

                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob2d[j]) / 2;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob2d[j] + prob1d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob4d[j] + prob5d[j]) / 2;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j]) / 2;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob3d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob3d[j]) / 2;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j]) / 2;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j] + prob2d[j]) / 3;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = (prob3d[j] + prob1d[j] + prob2d[j]) / 3;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob3d[j] + prob2d[j]) / 3;

                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob4d[j] + prob1d[j] + prob3d[j]) / 3;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j]) / 3;
                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob3d[j]) / 3;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j] + prob3d[j]) / 3;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j]) / 3;
                                    }

                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob2d[j]) / 3;
                                    }

                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob4d[j]) / 3;

                                    }
                                    if (Thread.currentThread().isInterrupted()) {
                                        return;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob2d[j] + prob4d[j]) / 3;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] == 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j] + prob2d[j]) / 4;

                                    }
                                    if (prob2d[j] == 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob1d[j] + prob3d[j] + prob4d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob3d[j] + prob2d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] == 0) {
                                        combProb = (prob1d[j] + prob4d[j] + prob3d[j] + prob2d[j]) / 4;
                                    }
                                    if (prob2d[j] > 0 && prob1d[j] > 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                        combProb = (prob5d[j] + prob4d[j] + prob2d[j] + prob1d[j]) / 4;
                                    }
                                    if (prob2d[j] == 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] == 0 && prob5d[j] == 0) {
                                        combProb = 0;
                                    }
                                }
                        }

                        // The same threshold rule for homogeneous nodes.
                        if (combProb >= th) {

                            Integer u = (Integer) re.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            re.put(new Integer(j), new Integer(u + 1));
                        }
                        // The same truth rule for homogeneous nodes.
                        if (node.getCategories().contains(new Integer(j))) {
                            Integer u = (Integer) ex.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            ex.put(new Integer(j), new Integer(u + 1));
                        }
                    }
                }

            }
            // Evaluated after every fold over the gathered tables; the micro fields end with the
            // values from the last fold.
            EvaluationMethods ev = new EvaluationMethods(expert, result, classes, int2label);
            ev.start();
            micro_f1 = ev.getMicroF1();
            micro_precision = ev.getMicroPrecision();
            micro_recall = ev.getMicroRecall();
        }

        System.out.println("Voting f1 " + micro_f1 + " precision " + micro_precision + "recall " + micro_recall);

    }


  /**Evaluates with stacking algorithm, one binary classifier per class.
   * @param numFolds number of folds
   * @param models classifier models
   * @param th threshold
   * @param traintest the folds
   * @throws Exception
   */
  public void evaluateWithStackingMulti(
      int numFolds, HashMap[] models, double th, FastVector[] traintest) throws Exception {
    // Local tables shadow the fields of the same names.
    HashMap expert = new HashMap();
    HashMap result = new HashMap();

    HashMap ex;
    HashMap re;

    // The static labels gives the number of classes.
    int[] classes = new int[this.labels.size()];
    for (int i = 0; i < classes.length; i++){
      if(Thread.currentThread().isInterrupted()) return;
      classes[i] = i;
    }

    // initlialization
    HashMap nodes = (HashMap) this.g.getUserDatum("Node_Id");
    // Every graph node gets empty predicted and true count maps.
    Iterator it = nodes.keySet().iterator();
    while(it.hasNext()){
      if(Thread.currentThread().isInterrupted()) return;
      Integer id = (Integer)it.next();
      expert.put(id,new HashMap(labels.size()));
      result.put(id,new HashMap(labels.size()));
    }
    f1 = 0; recall = 0; precision = 0;
    FastVector test = new FastVector();
    for(int m = 0; m < models.length; m++){
      if(Thread.currentThread().isInterrupted()) return;
      HashMap model = models[m];
      // Diagnostic output when a model slot is null.
      if(model == null) System.out.println("nullnull");
      // cases fall through: each model is also assigned to all following model fields
      switch(m){
        case 0: this.model1 = model;
        case 1: this.model2 = model;
        case 2: this.model3 = model;
        case 3: this.model4 = model;
        case 4: this.model5 = model;
        break;
      }
    }
    for(int k=0; k<numFolds; k++) {

      this.iter = new Iterative(); //in order to initialize it

      FastVector train = new FastVector();
      test = new FastVector();

      System.out.println("run " + k);
      test = traintest[k];

      for(int j=0; j<numFolds; j++) {
        if(j!=k) { //k-th element is for test, others for train
          train = DataSetHelper.add(train, traintest[j]);
        }
      }

      // For each class j a fresh Logistic model is trained on two features per base model, (1 - p,
      // p) for class j, and applied to the test fold.
      if(type.equals("heterogenous")){
        for(int j = 0; j < classes.length; j++){
          if(Thread.currentThread().isInterrupted()) return;
          // Every base model must have an entry for every training node id.
          Instances trainInstances = setupInstancesBinStack(train, j, models);
          Logistic cl = new Logistic();
          cl.buildClassifier(trainInstances);

          Instances testInstances = setupInstancesBinStack(test, j, models);

          for(int i = 0; i < testInstances.numInstances(); i++){
            if(Thread.currentThread().isInterrupted()) return;
            Instance inst = testInstances.instance(i);
            BipartiteNode node = (BipartiteNode)test.elementAt(i);
            Integer id = new Integer(node.getId());
            ex = (HashMap)expert.get(id);
            re = (HashMap)result.get(id);
            // Index 1 of the distribution is the probability of class value "1.0", membership in
            // class j.
            double v = cl.distributionForInstance(inst)[1];
            // Predicted when that probability reaches th.
            if(v >= th){
              Integer l = (Integer)re.get(new Integer(j));
              if(l == null) l = new Integer(0);
              re.put(new Integer(j), new Integer((l.intValue() + 1)));

            }
            // The truth comes from the row's class value, which setupInstancesBinStack set from
            // the node's categories.
            if(inst.classValue() == 1.0){
              Integer l = (Integer) ex.get(new Integer(j));
              if(l == null) l = new Integer(0);
              ex.put(new Integer(j), new Integer((l.intValue() + 1)));
            }
          }
        }
      }
      else{
        // Homogeneous branch: the same per-class stacking.
        for(int j = 0; j < classes.length; j++){
          if(Thread.currentThread().isInterrupted()) return;
          Instances trainInstances = setupInstancesBinStack(train, j, models);
          Logistic cl = new Logistic();
          cl.buildClassifier(trainInstances);

          Instances testInstances = setupInstancesBinStack(test, j, models);

          for(int i = 0; i < testInstances.numInstances(); i++){
            if(Thread.currentThread().isInterrupted()) return;
            Instance inst = testInstances.instance(i);
            Node node = (Node)test.elementAt(i);
            Integer id = new Integer(node.getId());
            ex = (HashMap)expert.get(id);
            re = (HashMap)result.get(id);
            // Probability of membership in class j for this test row.
            double v = cl.distributionForInstance(inst)[1];
            if(v >= th){
              Integer l = (Integer)re.get(new Integer(j));
              if(l == null) l = new Integer(0);
              re.put(new Integer(j), new Integer((l.intValue() + 1)));

            }
            // The truth comes from the row's class value.
            if(inst.classValue() == 1.0){
              Integer l = (Integer) ex.get(new Integer(j));
              if(l == null) l = new Integer(0);
              ex.put(new Integer(j), new Integer((l.intValue() + 1)));
            }
          }
        }
      }

    }// end for(run)
    // Evaluation runs once after all folds, on tables that gathered every fold's test nodes.
    EvaluationMethods ev = new EvaluationMethods(expert, result, classes, this.int2label);
    ev.start();
    this.micro_f1 = ev.getMicroF1();
    this.micro_precision = ev.getMicroPrecision();
    this.micro_recall = ev.getMicroRecall();
    System.out.println("micro_f1 " + this.micro_f1);
    System.out.println("micro_precision " + this.micro_precision);
    System.out.println("micro_recall " + this.micro_recall);
  }

  /**Evaluates with stacking algorithms.
   * @param numFolds
   * @param models
   * @param traintest
   * @throws Exception
   */
  public void evaluateWithStacking(
      int numFolds, HashMap[] models, FastVector[] traintest) throws Exception {

    // The public score fields collect one value per fold.
    this.acc = 0;
    this.f1 = 0;
    this.recall = 0;
    this.precision = 0;
    double tmp_acc = 0, tmp_recall = 0, tmp_precision = 0, tmp_f1 = 0;
    FastVector test = new FastVector();
    for(int m = 0; m < models.length; m++){
      if(Thread.currentThread().isInterrupted()) return;
      HashMap model = models[m];
      // cases fall through: each model is also assigned to all following model fields
      switch(m){
        case 0: this.model1 = model;
        case 1: this.model2 = model;
        case 2: this.model3 = model;
        case 3: this.model4 = model;
        case 4: this.model5 = model;
        break;
      }
    }
    for(int k=0; k<numFolds; k++) {

      this.iter = new Iterative(); //in order to initialize it

      FastVector train = new FastVector();
      test = new FastVector();

      System.out.println("run " + k);
      test = traintest[k];

      for(int j=0; j<numFolds; j++) {
        if(j!=k) { //k-th element is for test, others for train
          train = DataSetHelper.add(train, traintest[j]);
        }
      }

      // classified is keyed by the test Instance rows, the form the Inst evaluation methods take.
      Hashtable classified = new Hashtable();
      // Features are all models' per-class probabilities, one block per model; the class is the
      // node's single label.
      Instances trainInstances = setupInstancesStack(train, labels, models);
      Logistic cl = new Logistic();
      // One multi-class Logistic model per fold.
      cl.buildClassifier(trainInstances);

      Instances testInstances = setupInstancesStack(test, labels, models);

      for(int i = 0; i < testInstances.numInstances(); i++){
        if(Thread.currentThread().isInterrupted()) return;
        Instance inst = testInstances.instance(i);
        double distr[] = cl.distributionForInstance(inst);
        // The most probable class, the first on ties.
        int label = Utils.maxIndex(distr);
        classified.put(inst, new Integer(label));
      }

      EvaluationMethods ev = new EvaluationMethods();
      // Instance-based accuracy and confusion matrix for this fold.
      tmp_acc = EvaluationMethods.computeAccuracyInst(classified);
      ev.confusionMatrixInst(classified, labels.size());
      tmp_precision = ev.getPrecision();
      tmp_recall = ev.getRecall();
      tmp_f1 = ev.getF1();

      this.acc = this.acc + tmp_acc;
      this.recall = this.recall + tmp_recall;
      this.precision = this.precision + tmp_precision;
      this.f1 = this.f1 + tmp_f1;

    }
    // Averages over the folds.
    this.acc = this.acc / numFolds;
    this.recall = this.recall / numFolds;
    this.precision = this.precision / numFolds;
    this.f1 = this.f1 / numFolds;
    System.out.println("Stacking acc: " + this.acc + " "
        + " recall: " + this.recall
        + " precision: " + this.precision
        + " f1: " + this.f1
    );
  }

}
