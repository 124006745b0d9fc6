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
	
	private HashMap model1;
	
	private HashMap model2;
	
	private HashMap model3;
	
	private HashMap model4;
	
	private HashMap model5;
	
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
	 * Label map shared by the static setup methods; the constructor sets it.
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
	 * @param multii
	 * @param labels_
	 * @param type_
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public Acmclassifier(SparseGraph g_, boolean multii, HashMap labels_, String type_) throws IOException, ParserConfigurationException, SAXException{
		multiLabel = multii;
		g = g_;
		// type and labels are static, so the last classifier constructed decides them for every
		// static setup method. Those methods throw NullPointerException on type if no classifier
		// was built first.
		type = type_;
		// The graph must carry a HashMap under "Node_Id"; its size becomes dataSetSize.
		HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
		dataSetSize = nodes.size();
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
		FastVector classValues = new FastVector(2);
		// The order of the class values fixes their indices: "-1.0" is 0 and "1.0" is 1. Values
		// are set below by name, so this order does not change which label is chosen.
		classValues.addElement("-1.0");
		classValues.addElement("1.0");
		attributes.addElement(new Attribute("id"));
		attributes.addElement(new Attribute("Class", classValues));
		// 2. create Instances object
		Instances instances = new Instances("train", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		// One instance object is reused for every item. Each pass overwrites both the id and the
		// class, so no value from the previous item is left in it.
		SparseInstance inst = new SparseInstance(attributes.size());
		inst.setDataset(instances);
		// Only the exact string "heterogenous" selects BipartiteNode items. Any other value treats
		// the items as Node, and a mismatch fails at the cast.
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				double id = item.getId();		
				inst.setValue(inst.attribute(0), id);
				
				/** The binary classification is engineered, where the node may have more than one label!!*/
				boolean positive = false;
				// An item is positive when any of its categories equals Class, so a multi-labeled
				// node is positive for each of its labels.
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
				if(positive)
					inst.setValue(1, "1.0");
				else
					inst.setValue(1, "-1.0");
								
				instances.add(inst);

			}
		return instances;
		}else{
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				double id = item.getId();		
				inst.setValue(inst.attribute(0), id);
				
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
		FastVector classValues = new FastVector(2);
		// setClassValue(1.0) below picks the value at index 1, so "0.0" must stay first and "1.0"
		// second for the index to match the label.
		classValues.addElement("0.0");
		classValues.addElement("1.0");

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
					// Every model map must hold an entry for every item id with at least klasse+1
					// probabilities, otherwise this throws.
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
		}else{
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				int id = item.getId();				
				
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
		FastVector classValues = new FastVector();
		// Class values are the label map's Integer values, in the map's iteration order.
		Iterator it = labels.values().iterator();
		while(it.hasNext()){
			Integer cat = (Integer) it.next();
					classValues.addElement(cat.toString());	

		}
		// Each model gets labels.size() consecutive attributes, and probability k of model j goes
		// to k + labels.size()*j. With 4 labels and 3 models there are 12 features and the class
		// is at 12; model 2, label 1 goes to 9.
		for(int i =0; i< labels.size()*models.length; i++){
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
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				

				
				for(int j = 0; j < models.length; j++){
					double[] prob = (double[]) models[j].get(new Integer(id));			
					for(int k =0; k< labels.size(); k++){
						double p = prob[k];
						if(j > 0)		
							inst.setValue(k+labels.size()*j, p);
					}

				}
				
				// The label is used as the index of the class value, not matched against its text,
				// so it must lie in 0..labels.size()-1.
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
						if(j > 0)		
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
		System.out.println(inst.numAttributes());
		System.out.println(items.size());
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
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
		}else{
			for(int d=0; d <items.size(); d++){
				Node item = (Node) items.elementAt(d);
				int id = item.getId();				
				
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
		// Here the class values are the label map's keys, cast to String, so labels must be keyed
		// by String.
		Iterator it = labels.keySet().iterator();
		while(it.hasNext()){
			String cat = (String) it.next();	
			classValues.addElement(cat);	
		}

		
		
		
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
				
				// count must hold, for every item id, an array of at least labels.size() counts;
				// count_cl[j] becomes attribute j.
				double[] count_cl = (double[]) count.get(new Integer(id));
				for(int j = 0; j < labels.size(); j++){
					inst.setValue(j, count_cl[j]);
				}
				
				// label is taken as an index into the class values and must be in
				// 0..labels.size()-1.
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
		if(type.equals("heterogenous")){
		 // Any traintest value other than "train" takes the test branch.
		 if(traintest.equals("train")){		
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				double[] count_cl = (double[]) count.get(new Integer(id));
					/** counts of the other classes against the count of the class */
					double norm = Utils.sum(count_cl);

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
			
			for(int d=0; d <items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				int id = item.getId();				
				
				double[] count_cl = (double[]) count.get(new Integer(id));

					// In the test branch the two features are read as they stand. Each count array
					// must already hold the other-class count at 0 and the class count at 1.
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
			if(traintest.equals("train")){
				for(int d=0; d <items.size(); d++){
					Node item = (Node) items.elementAt(d);
					int id = item.getId();				
					
					double[] count_cl = (double[]) count.get(new Integer(id));		
					/** counts of the other classes against the count of the class */
					double norm = Utils.sum(count_cl);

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
		// Only the node id and the label go in; the class values come from the label map's values.
		attributes.addElement(new Attribute("id"));
		FastVector classValues = new FastVector(labels.size());
		Iterator it = labels.values().iterator();
		while(it.hasNext()){
			Integer cat = (Integer) it.next();
					classValues.addElement(cat.toString());	

		}
	
		
		attributes.addElement(new Attribute("classes", classValues));

		// 2. create Instances object
		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		SparseInstance instance = new SparseInstance(attributes.size());

		instance.setDataset(instances);
		System.out.println(items.size());
		if(type.equals("heterogenous")){
			// 3. fill with data
			for(int d=0; d < items.size(); d++){
				BipartiteNode item = (BipartiteNode) items.elementAt(d);
				// Each item is written into a copy of the previous instance, so every added
				// instance is a separate object. Only the id and the class are set, and both are
				// overwritten for each item.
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
		// The id is stored as a numeric value at index 0. The label must be a valid class-value
		// index for the dataset v belongs to.
		double id = item.getId();		
		v.setValue(v.attribute(0), id);	
		
	
		int label = item.getLabel();		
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
		double id = item.getId();		
		v.setValue(v.attribute(0), id);	
		
	
		int label = item.getLabel();		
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
		Iterator it = labels.keySet().iterator();
		while(it.hasNext()){
			String cat = (String) it.next();	
			classValues.addElement(cat);	
		}
			
		// add the attributes now for each neighbor
		attributes.addElement(new Attribute("id"));
		for(int j = 0; j < numMaxNeighbors; j++){
			// Every neighbor slot uses the same class values as the class attribute, so a
			// neighbor's label and the node's label share one index space.
			attributes.addElement(new Attribute(((Integer)j).toString(), classValues));
		}
		
		attributes.addElement(new Attribute("classes", classValues));

		// 2. create Instances object
		Instances instances = new Instances("acmdata", attributes, items.size());
		instances.setClassIndex(instances.numAttributes() -1);
		// A dense Instance here, unlike the sparse ones elsewhere; it is copied before each item
		// is filled.
		Instance instance = new Instance(attributes.size());

		instance.setDataset(instances);
		if(type.equals("heterogenous")){
			if(traintest.equals("train")){
				// The train branch stores weight vectors by position, so weightsTrain[d] belongs
				// to items.elementAt(d). The test branch below keys them by node id instead. Both
				// fields are static, so each call replaces what an earlier call stored.
				weightsTrain = new Object[items.size()];
				for(int d=0; d < items.size(); d++){
					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					// The item is replaced by the node stored under its id, so nodes must hold
					// every id in items. The features come from that stored node, not from the
					// object in items.
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));
					instance = setupInstTrainHet(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector */
					weightsTrain[d] = weightVector;
	
					
				}
			
				return instances;
			}else{
				// Keyed by node id, so if a node appears twice in items only its last vector is
				// kept.
				weights = new HashMap(items.size());
				for(int d=0; d < items.size(); d++){
					BipartiteNode item = (BipartiteNode) items.elementAt(d);
					item = (BipartiteNode) nodes.get(new Integer(item.getId()));
					instance = setupInstTestHet(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector in the weights hashtable */
					weights.put(new Integer(item.getId()), weightVector);	
					
				}			
			
				return instances;
			}
		}else{
			if(traintest.equals("train")){
				weightsTrain = new Object[items.size()];
				for(int d=0; d < items.size(); d++){
					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));
					instance = setupInstTrainHom(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector */
					weightsTrain[d] = weightVector;
		
					
				}
			
				return instances;
			}else{
				weights = new HashMap(items.size());
				for(int d=0; d < items.size(); d++){
					Node item = (Node) items.elementAt(d);
					item = (Node) nodes.get(new Integer(item.getId()));
					instance = setupInstTestHom(item, id2label, (Instance)instance.copy(), numMaxNeighbors, weightsMap);			

					instances.add(instance);
					
					/** save the weights vector in the weights hashtable */
					weights.put(new Integer(item.getId()), weightVector);
					
				}			
			
				return instances;
			}
		}
	}



}
