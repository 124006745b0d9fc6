/*
 * Scores predicted class labels against true ones along two paths. The single-label path takes a
 * Hashtable from an item (a BipartiteNode, Node or weka Instance, each carrying its true label) to
 * its predicted Integer label; confusionMatrix or confusionMatrixInst fills the tp/fn/fp totals
 * that getAccuracy, getPrecision, getRecall and getF1 then read. The multi-label path starts from
 * a constructor that maps class labels to indices; start() then compares per-id label sets in
 * expert and result and fills per-class TP/FP/TN/FN counts, a confusion matrix with an extra "no
 * label" row and column, and tab-separated summary lines with macro and micro averages. The HTML
 * writers render c_matrix and lines, so they need start() to have run first, and multilabel() runs
 * start() twice to contrast the prediction with the expert labels scored against themselves.
 */
package relational.evaluation;

import garnora.types.Score;
import garnora.types.ScoreCompare;
import relational.types.SortVector;

import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;
import weka.core.Instance;

/**
 * Implements several evaluation methods for
 * classification and clustering and comparing to true categories.
 */

public class EvaluationMethods {

    /**
     * Totals over all classes, filled by confusionMatrix and confusionMatrixInst from the
     * per-class arrays below and read by getAccuracy, getRecall and getPrecision.
     */
    public double tp; // sum over true positives.
    public double fn; // sum over false negatives
    public double fp; // sum over false positives
    /**
     * The per-class arrays hold the diagonal count, the rest of the row (missed) and the rest of
     * the column (wrongly assigned) of the last confusion matrix; they are indexed by class label
     * 0..numClasses-1.
     */
    public double[] truePositives; // TPi
    public double[] tp_falseNegatives; // FNi
    public double[] tp_falsePositives; // FPi
    public double[] numInstancesPerClass; // number of instances per true class
    double[] precisionPerClass;
    double[] recallPerClass;
    /**
     * Recomputed on each getAccuracy call from numInstancesPerClass.
     */
    public double totalNumInstances;
    /**
     * These fields cache the getters' results. getF1 reads precision and recall as last stored, so
     * it returns 0.0 unless getPrecision and getRecall ran before it.
     */
    public double precision = 0.0;
    public double recall = 0.0;
    public double f1 = 0.0;

    /**
     * Maps an id to a HashMap whose keys are that id's class labels; in result the values are
     * Integer weights that start() adds into c_matrix.
     */
    public HashMap expert;
    public HashMap result;

    public FastVector expertV;
    public FastVector resultV;    

    public int[] classes; // mapping class idx[0..num_class-1] to class labels
    public int num_classes;
    /**
     * Per-class counts rebuilt by start(): TP when both label sets hold the class, FP when only
     * result does, FN when only expert does, TN when neither does.
     */
    public double[] TP;
    public double[] FP;
    public double[] TN;
    public double[] FN;
    /**
     * Summary rows filled by start(): indices 0..num_classes-1 hold per-class rows, num_classes
     * the macro average and num_classes+1 the micro average; each row has six tab-separated
     * fields, as saveRE_html reads them.
     */
    public String[] lines;

    /**
     * Indexed [predicted index][actual index]; index num_classes stands for an empty label set,
     * which is why every matrix has num_classes+1 rows and columns.
     */
    public int[][] c_matrix; // confusion matrix
    /**
     * cm_t is the copy the HTML writers render; cm_cut, cm_dif and cm_dif2 hold the sizes of the
     * cut, dif and dif2 sets after multilabel().
     */
    public int[][] cm_t;
    public int[][] cm_cut; 
    public int[][] cm_dif; 
    public int[][] cm_dif2; 

    /**
     * Per cell, sets of instance positions from multilabel(): cut holds those reaching the cell in
     * both runs, dif only in the run with the real result, dif2 only in the expert-against-expert
     * run.
     */
    public Hashtable[][] cut;
    public Hashtable[][] dif;
    public Hashtable[][] dif2;

    /**
     * Per cell, the positions (in expert's key order) of the instances that reached it in the last
     * start(); positions are keys and the values are empty strings.
     */
    public Hashtable[][] cm_h;
    /**
     * Maps a class label to its index in classes; a label absent from here makes start() throw a
     * NullPointerException on intValue.
     */
    public Hashtable l2ci;
    /**
     * Maps a class label to the display name used in the summary lines and HTML headers.
     */
    private HashMap int2label;

    /**
     * Set by start() and returned by the matching getters.
     */
    public double micro_rec;
    public double micro_pre;
    public double macro_rec;
    public double macro_pre;

    public double macro_f1;
    public double micro_f1;
    public double acc;

    public double total_accuracy;

    double accuracy = 0.0;
    double numCorrect = 0.0;
    double numCorrectPerClass = 0.0;
    public double[] accuracyPerClass;
    int total = 0;
    double[] numPerClass;
    double[] numAvNeighbors;
    int[] numSingletons;
    int[] numPerCategory;

    public EvaluationMethods(){}
  
    /**
     * Sizes every matrix num_classes+1 so the last index can hold instances without labels; the
     * Hashtable cells stay null until start() creates them.
     */
    public EvaluationMethods(HashMap e, HashMap r, int[] cl, HashMap int2label){
	this.expert = e;
	this.result = r;
	this.classes = cl;
	this.int2label = int2label;
	this.num_classes = cl.length;
	c_matrix = new int[num_classes+1][num_classes+1];
	cm_t      = new int[num_classes+1][num_classes+1];
	cm_cut   = new int[num_classes+1][num_classes+1];
	cm_dif   = new int[num_classes+1][num_classes+1];
	cm_dif2  = new int[num_classes+1][num_classes+1];
	cm_h     = new Hashtable[num_classes+1][num_classes+1];
	cut   = new Hashtable[num_classes+1][num_classes+1];
	dif   = new Hashtable[num_classes+1][num_classes+1];
	dif2  = new Hashtable[num_classes+1][num_classes+1];
	this.l2ci = new Hashtable();
	// Example: classes {7, 3} gives l2ci 7 -> 0 and 3 -> 1.
	for(int j=0; j<num_classes; j++){
	    l2ci.put(new Integer(classes[j]), new Integer(j));
	}
	TP = new double[num_classes];
	FP = new double[num_classes];
	TN = new double[num_classes];
	FN = new double[num_classes];    
    }

    /**
     * Same setup as the HashMap constructor, but the two label collections are stored in expertV
     * and resultV.
     */
    public EvaluationMethods(FastVector e, FastVector r, int[] cl, HashMap int2label){
	this.expertV = e;
	this.resultV = r;
	this.classes = cl;
	this.int2label = int2label;
	this.num_classes = cl.length;
	c_matrix = new int[num_classes+1][num_classes+1];
	cm_t      = new int[num_classes+1][num_classes+1];
	cm_cut   = new int[num_classes+1][num_classes+1];
	cm_dif   = new int[num_classes+1][num_classes+1];
	cm_dif2  = new int[num_classes+1][num_classes+1];
	cm_h     = new Hashtable[num_classes+1][num_classes+1];
	cut   = new Hashtable[num_classes+1][num_classes+1];
	dif   = new Hashtable[num_classes+1][num_classes+1];
	dif2  = new Hashtable[num_classes+1][num_classes+1];
	this.l2ci = new Hashtable();
	for(int i=0; i<num_classes; i++){
	    l2ci.put(new Integer(classes[i]), new Integer(i));
	}
	TP = new double[num_classes];
	FP = new double[num_classes];
	TN = new double[num_classes];
	FN = new double[num_classes];    
    }

    /**
     * Same setup as the first constructor, plus per-class neighbour, singleton and size statistics
     * kept in fields.
     */
    public EvaluationMethods(HashMap e, HashMap r, int[] cl, HashMap int2label, double[] numAvNeighbors, int[] numSingletons, int[] numPerClass){
	this.numSingletons = numSingletons;
	this.numAvNeighbors = numAvNeighbors;
	this.numPerCategory = numPerClass;

	this.expert = e;
	this.result = r;
	this.classes = cl;
	this.int2label = int2label;
	this.num_classes = cl.length;
	c_matrix = new int[num_classes+1][num_classes+1];
	cm_t      = new int[num_classes+1][num_classes+1];
	cm_cut   = new int[num_classes+1][num_classes+1];
	cm_dif   = new int[num_classes+1][num_classes+1];
	cm_dif2  = new int[num_classes+1][num_classes+1];
	cm_h     = new Hashtable[num_classes+1][num_classes+1];
	cut   = new Hashtable[num_classes+1][num_classes+1];
	dif   = new Hashtable[num_classes+1][num_classes+1];
	dif2  = new Hashtable[num_classes+1][num_classes+1];
	this.l2ci = new Hashtable();
	for(int i=0; i<num_classes; i++){
	    l2ci.put(new Integer(classes[i]), new Integer(i));
	}
	TP = new double[num_classes];
	FP = new double[num_classes];
	TN = new double[num_classes];
	FN = new double[num_classes];    
    }

    /** Prints true and predicted label of every instance. */
    public static void writeClasses(Hashtable ht, String type) {
	// With "heterogenous" the keys are cast to BipartiteNode, with any other type to Node; a key
	// of the other kind throws ClassCastException.
	BipartiteNode item;
	Enumeration items = ht.keys();
	if (type.equals("heterogenous")) {
		while (items.hasMoreElements()) {
		    item = (BipartiteNode)items.nextElement();
		    int label = ((Integer)ht.get(item)).intValue();
		    int cat = item.getLabel();
		    System.out.println("Instance: " + item.getId() + " TrueLabel " + cat + " Predicted " + label);
		}
	}
	else {	   
		while (items.hasMoreElements()) {
	    		Node item2 = (Node)items.nextElement();
	    		int label = ((Integer)ht.get(item2)).intValue();
	    		int cat = item2.getLabel();
	    		System.out.println("Instance: " + item2.getId() + " TrueLabel " + cat + " Predicted " + label);
		}
          }     
     }

    /**
    * Computes the accuracy of the predicted labels on the test set. 
    */
    public static double computeAccuracy(Hashtable ht, String type) {
	
	// Counts the keys whose getLabel equals the stored prediction and divides by the table size,
	// e.g. 3 matches in 4 entries gives 0.75; an empty table gives 0/0, which is NaN in double
	// arithmetic.
	double numCorrectTemp = 0;
	double testSetSize = ht.size();
	System.out.println("size " + testSetSize);
	int label;
	int cat;
	BipartiteNode item;
	Enumeration items = ht.keys();
	if (type.equals("heterogenous")) {
		while (items.hasMoreElements()) {
		    item = (BipartiteNode)items.nextElement();
		    label = ((Integer)ht.get(item)).intValue();
		    cat = item.getLabel();
			if (cat == label) {
			    numCorrectTemp++;
			}
		}
	}
	else {	   
		while (items.hasMoreElements()) {
		    Node item2 = (Node)items.nextElement();
		    int label2 = ((Integer)ht.get(item2)).intValue();
		    int cat2 = item2.getLabel();
			if (cat2 == label2) {
			    numCorrectTemp++;
        	}	    
		}
	}
	return numCorrectTemp/testSetSize;
    }   


    /**
    * Computes the accuracy of the predicted labels on the test set. */
    public static double computeAccuracyInst(Hashtable ht) {
	double numCorrectTemp = 0;
	double testSetSize = ht.size();
	System.out.println("testSetSizer " + testSetSize);
	Instance instance;
	Enumeration instances = ht.keys();
	while (instances.hasMoreElements()) {
	    instance = (Instance)instances.nextElement();
	    // get predicted class
	    int label = ((Integer)ht.get(instance)).intValue();
	    // classValue returns a double, and the int label is widened before comparing, so label 2
	    // matches 2.0.
	    if (instance.classValue() == label) {
			numCorrectTemp++;
	    }
	}
	return numCorrectTemp/testSetSize;
    }

    // assumes the class labels begin with 0 (ie. in range [0,...,numClasses-1])
    public SparseDoubleMatrix2D confusionMatrix(Hashtable ht, int numClasses, String type) {
		// Resets all per-class arrays and totals, so each call describes only the given table.
		truePositives   = new double[numClasses];
		tp_falseNegatives   = new double[numClasses];
		tp_falsePositives   = new double[numClasses];
		numInstancesPerClass   = new double[numClasses];
		tp = 0.0;
		fn = 0.0;
		fp = 0.0;
		totalNumInstances = 0.0;
		double val = 0.0;
		// Rows are true classes and columns are predicted classes.
		SparseDoubleMatrix2D cm = new SparseDoubleMatrix2D(numClasses, numClasses);
		int ilab;
		Enumeration items = ht.keys();
		if (type.equals("heterogenous")) {	
		   while (items.hasMoreElements()) {
		   		BipartiteNode item = (BipartiteNode)items.nextElement();
		    	ilab = (item.getLabel());
				int trueClass = ilab;
				numInstancesPerClass[trueClass]++;
				if (ht.get(item) != null) {
					int label = ((Integer)ht.get(item)).intValue();
					val = cm.getQuick(trueClass, label) + 1;
	    			cm.setQuick(ilab, label, val);
				} else {
					val = cm.getQuick(trueClass, numClasses) + 1;
					cm.setQuick(ilab, numClasses, val);
				}
		    }
	  	} else {	   
		   while (items.hasMoreElements()) {
		   		Node item = (Node)items.nextElement();
		    	ilab = (item.getLabel());
				int trueClass = ilab;
				numInstancesPerClass[trueClass]++;
				if (ht.get(item) != null) {
					int label = ((Integer)ht.get(item)).intValue();
			    	val = cm.getQuick(trueClass, label) + 1;
	    			cm.setQuick(ilab, label, val);
				} else {
			    	val = cm.getQuick(trueClass, numClasses) + 1;
		    		cm.setQuick(ilab, numClasses, val);
				}
	    	}
	    }
		// FN of class i is its row sum minus the diagonal and FP its column sum minus the
		// diagonal; e.g. row 0 = [5, 2] and column 0 = [5, 1] give TP 5, FN 2, FP 1. Each instance
		// adds to exactly one cell, so the summed fn and fp both equal the off-diagonal total.
		for (int i = 0; i < numClasses; i++) {
	    	truePositives[i] = cm.getQuick(i,i);
	    	tp_falseNegatives[i] = cm.viewRow(i).zSum() - cm.get(i,i);
	    	tp_falsePositives[i] = cm.viewColumn(i).zSum() - cm.get(i,i);
	    	tp += truePositives[i];
	    	fn += tp_falseNegatives[i];
	    	fp += tp_falsePositives[i];
		}

	return cm;
    }

    /* assumes the class labels begin with 0 (ie. in range [0,...,numClasses-1]) */
    public SparseDoubleMatrix2D confusionMatrixInst(Hashtable ht, int numClasses) {
	truePositives   = new double[numClasses];
        tp_falseNegatives   = new double[numClasses];
	tp_falsePositives   = new double[numClasses];
	numInstancesPerClass   = new double[numClasses];
	tp = 0.0;
	fn = 0.0;
	fp = 0.0;
	totalNumInstances = 0.0;
        double val = 0.0;
	SparseDoubleMatrix2D cm = new SparseDoubleMatrix2D(numClasses, numClasses);
	Instance instance;
	int trueClass;
	int label;
	Enumeration instances = ht.keys();
	while (instances.hasMoreElements()) {
	    instance = (Instance)instances.nextElement();
	    // get true class
	    trueClass = (int)instance.classValue();
	    numInstancesPerClass[trueClass]++;
	    // get predicted class
	    label = ((Integer)ht.get(instance)).intValue();
	    val = cm.getQuick(trueClass, label) + 1;
	    cm.setQuick(trueClass, label, val);
	}
        for (int i = 0; i < numClasses; i++) {
	    truePositives[i] = cm.getQuick(i,i);
            tp_falseNegatives[i] = cm.viewRow(i).zSum() - cm.get(i,i);
	    tp_falsePositives[i] = cm.viewColumn(i).zSum() - cm.get(i,i);
	    tp += truePositives[i];
	    fn += tp_falseNegatives[i];
	    fp += tp_falsePositives[i];
	}
	return cm;
    }

    /**
     * Returns tp over the sum of per-class instance counts, e.g. 8 correct of 10 gives 0.8; needs
     * a prior confusionMatrix or confusionMatrixInst call to fill the arrays.
     */
    public double getAccuracy(){
	double[] accPerClass = new double[truePositives.length];
	double acc = 0.0;
	// counted anew on every call
	totalNumInstances = 0.0;
	for(int i=0; i<truePositives.length; i++){
	    totalNumInstances += numInstancesPerClass[i];
	    accPerClass[i] = truePositives[i]/numInstancesPerClass[i];
	}
	return tp/totalNumInstances;
    }

    /**
     * Example: tp 8 and fn 2 give 0.8; a zero denominator yields 0.0 rather than NaN.
     */
    public double getRecall(){
		if((fn+tp) != 0){
	    	recall = tp/(fn+tp);
		}else{
	    	recall = 0.0;
		}
		return recall;
    }

    public double getPrecision(){
		if((fp+tp) != 0){
	    	precision = tp/(fp+tp);
		}else{
	    	precision = 0.0;
		}
		return precision;
    }

    /**
     * Harmonic mean of the stored precision and recall, e.g. 0.5 and 1.0 give 1.0/1.5 = 0.667.
     */
    public double getF1(){
       if ((recall + precision) != 0.0) {
	   f1 = (2*precision*recall)/(recall+precision);
       } else {
	   f1 =  0.0;
       }
       return f1;
    }

    /**
     * Rebuilds every multi-label statistic from expert and result. Each id in expert must also
     * have an entry in result, or re is null and re.get throws.
     */
    public void start(){

	numPerClass = new double[num_classes];

	// init TP,FP,TN,FN
	lines = new String[num_classes+2];
	// Zeroing here lets start() run repeatedly, as multilabel() does, without counts building up.
	for(int i=0; i<num_classes; i++){
	    numPerClass[i] = 0.0;
	    TP[i] = 0.0;
	    FP[i] = 0.0;
	    TN[i] = 0.0;
	    FN[i] = 0.0;
	}
	for(int i=0; i<num_classes+1; i++){
	    for(int j=0; j<num_classes+1; j++){
		c_matrix[i][j] = 0;
		cm_t   [i][j] = 0;
		cm_cut [i][j] = 0;
		cm_dif [i][j] = 0;
		cm_dif2[i][j] = 0;
		// Each call creates fresh Hashtables, which multilabel() relies on to keep the first run's
		// sets after the second run.
		cm_h   [i][j] = new Hashtable();
		dif   [i][j] = new Hashtable();
		dif2  [i][j] = new Hashtable();
		cut [i][j] = new Hashtable();
	    }
	}
	Iterator ite = expert.keySet().iterator();
	Integer id;
	HashMap ex;
	HashMap re;
	Integer l1;
	Integer l2;
	Iterator enum1,enum2;
	Integer actual,predicted;
	int ii,j;
	int i=0;

	// i numbers the instances in expert's key order; expert is not changed between the two runs in
	// multilabel(), so the same position means the same id in both.
	while (ite.hasNext()){
	    id = (Integer)ite.next();
	    ex = (HashMap)expert.get(id);
	    re = (HashMap)result.get(id);
	    for(int c=0; c<num_classes; c++){
		l1 = (Integer)ex.get(new Integer(classes[c]));
		l2 = (Integer)re.get(new Integer(classes[c]));

		if(l2 != null && l1 != null) TP[c]++;
		if(l2 != null && l1 == null) FP[c]++;
		if(l2 == null && l1 != null) FN[c]++;
		if(l2 == null && l1 == null) TN[c]++;
	    }
	    // Example: expert {A} and result {B: 2} add 2 to c_matrix[index of B][index of A]; an
	    // empty result instead adds 1 to row num_classes in A's column.
	    if(ex.size() != 0){
		      enum1 = ex.keySet().iterator();
		      while (enum1.hasNext()) {
			  actual = (Integer)enum1.next();
			  j = ((Integer)l2ci.get(actual)).intValue();
			  if(re.size() == 0){
			      c_matrix[num_classes][j]++;
			      cm_h[num_classes][j].put(new Integer(i),"");
			      
			      continue;
			  }
			  enum2 = re.keySet().iterator();
			  while (enum2.hasNext()) {
			      predicted = (Integer)enum2.next();
			      ii = ((Integer)l2ci.get(predicted)).intValue();
			      c_matrix[ii][j] += ((Integer)re.get(predicted)).intValue();
			      cm_h[ii][j].put(new Integer(i),"");
			  }
		      }

		  }else{
		
		      // With no true labels, the predicted weights go to column num_classes; when both
		      // sets are empty the corner cell counts the instance.
		      if(re.size() != 0){
			  enum2 = re.keySet().iterator();
			  while (enum2.hasNext()) {
			      predicted = (Integer)enum2.next();
			      ii = ((Integer)l2ci.get(predicted)).intValue();
			      c_matrix[ii][num_classes] += ((Integer)re.get(predicted)).intValue();
			      cm_h[ii][num_classes].put(new Integer(i),"");
			  }
		      }else{
			  c_matrix[num_classes][num_classes]++;
			  cm_h[num_classes][num_classes].put(new Integer(i),"");
		      }
		  }
		  i++;
	    }
	    
	    String line = "macro-average ";
	    double a,p,r,acc,pre,rec,bre,f1;
	    acc = 0.0;
	    pre = 0.0;
	    rec = 0.0;
	    f1  = 0.0;
	    bre = 0.0;
	    Score sc;
         
	    SortVector sv3 = new SortVector(new ScoreCompare());
	    String klasse;
	    String spaces = "                 ";
	    for(int c=0; c<num_classes; c++){
		// Per-class accuracy; p and r are 0/0 = NaN when their denominators are zero, which the TP
		// == 0 reset below turns into 0.
		a = (TP[c]+TN[c])/(TP[c]+TN[c]+FP[c]+FN[c]);
		acc += a/num_classes;
		p = TP[c]/(TP[c]+FP[c]);
		r = TP[c]/(TP[c]+FN[c]);

		if(TP[c] == 0){
		    p = 0.0;
		    r = 0.0;
		}
		klasse=(String)int2label.get(new Integer(classes[c]));
		klasse+="      ";
		// Each class adds its share divided by num_classes, so after the loop pre, rec and acc are
		// plain means over classes.
		pre += p/num_classes;
		rec += r/num_classes;
       
		// The F1 term 2pr/(p*n + r*n) is the class F1 divided by n: p 0.8, r 0.6, n 2 give
		// 0.96/2.8 = 0.343, half of 0.686. The last field rounds the breakeven (p+r)/2 to three
		// places: Math.round(1.4*500)/1000.0 = 0.7.
		if(p>0.0 && r>0.0){
		    bre += (p+r)/(2*num_classes);
		    f1 += (2*p*r)/(p*num_classes+r*num_classes);
		    sv3.add(new Score((2*p*r)/(p+r), klasse
				 		    + "\t"
						    + new Double(Math.round(a*1000.0)/1000.0).toString()
						    + "\t"
						    + new Double(Math.round(p*1000.0)/1000.0).toString()
						    + "\t"
						    + new Double(Math.round(r*1000.0)/1000.0).toString()
						    + "\t"
						    + new Double(Math.round((p+r)*500.0)/1000.0).toString()
				      ));
		}else{
		    // A class with zero precision or recall gets zeros for precision, recall and
		    // breakeven, and a Score of 0.0 that becomes its F1 field.
		    sv3.add(new Score(0.0, klasse
				 		    + "\t"
						    + new Double(Math.round(a*1000.0)/1000.0).toString()
						    + "\t"
						    + "0"
						    + "\t"
						    + "0"
						    + "\t"
						    + "0"
				      ));
		}
	    }
	   
	    macro_pre = pre;
	    macro_rec = rec;
	    macro_f1 = f1;

	    line+= "\t";
	    line+= new Double(Math.round(acc*1000.0)/1000.0).toString();
	    line+= "\t";
	    line+= new Double(Math.round(pre*1000.0)/1000.0).toString();
	    line+= "\t";
	    line+= new Double(Math.round(rec*1000.0)/1000.0).toString();
	    line+= "\t";
	    line+= new Double(Math.round((pre+rec)*500.0)/1000.0).toString();
	    line+= "\t";
	    line+= new Double(Math.round((f1)*1000.0)/1000.0).toString();

	    lines[num_classes] = line;	
	    String macro_line = line;

	    i=0;
	
	    // Writes the per-class rows in the order sv3 yields them; appending the Score value adds
	    // the sixth field, F1.
	    Enumeration e2 = sv3.elements();
	    while(e2.hasMoreElements()){
		sc = (Score)e2.nextElement();
		line = ""+sc.label;
		line += "\t";
		line += new Double(Math.round(sc.value*1000.0)/1000.0).toString();
		lines[i] = line;
		i++;
	    }

	    // Micro averages pool the counts of all classes before dividing, instead of averaging
	    // per-class ratios.
	    line = "micro-average ";
	    double tp,tn,fp,fn;
	    tp = 0.0;
	    tn = 0.0;
	    fp = 0.0;
	    fn = 0.0;
	    for(int c=0; c<num_classes; c++){
		tp += TP[c];
		fp += FP[c];
		tn += TN[c];
		fn += FN[c];
	    }
	    a = (tp+tn)/(tp+tn+fp+fn);
	    line += "\t";
	    line+= new Double(Math.round(a*1000.0)/1000.0).toString();

	    p = tp/(tp+fp);
	    // With no true positives the micro scores are 0, as the class scores are above.
	    if(tp == 0) p = 0.0;
	    micro_pre = p;
	    line += "\t";
	    line += new Double(Math.round(p*1000.0)/1000.0).toString();
	    
	    r = tp/(tp+fn);
	    if(tp == 0) r = 0.0;
	    micro_rec = r;
        
	    // The tp == 0 guard avoids 0/0, since p and r are both 0 then.
	    micro_f1 = (tp == 0) ? 0.0 : (2*p*r)/(p+r);

	    line += "\t";
	    line += new Double(Math.round(r*1000.0)/1000.0).toString();
	    line += "\t";
	    line += new Double(Math.round((p+r)*500.0)/1000.0).toString();
	    line += "\t";
	    line += new Double(Math.round(micro_f1*1000.0)/1000.0).toString();
	    lines[num_classes+1] = line;	
	}

	public double getMicroRecall() {			   
			return micro_rec;  
    }
    public double getMicroPrecision() {			   
			return  micro_pre;
    }
    public double getMacroRecall() {			   
			return macro_rec;
    }
    public double getMacroPrecision() {			   
			return   macro_pre;
    }
    public double getMacroF1() {			   
			return   macro_f1;
    }
    public double getMicroF1() {			   
			return   micro_f1;
    }
    

    /**
     * Returns the keys of v that are absent from w, with their values from v.
     */
    public Hashtable minus(Hashtable v, Hashtable w){
	Hashtable minus = new Hashtable();
	Enumeration e = v.keys();
	while (e.hasMoreElements()) {
	    Object x = e.nextElement();
	    if(w.get(x) == null) minus.put(x,v.get(x));
	}
	return minus;
    }

    /**
     * Returns the keys present in both tables, with their values from w.
     */
    public Hashtable intersection(Hashtable v, Hashtable w){
	Hashtable intersection = new Hashtable();
	Enumeration e = v.keys();
	while (e.hasMoreElements()) {
	    Object x = e.nextElement();
	    if(w.get(x) != null) intersection.put(x,w.get(x));
	}
	return intersection;
    }

    /**
     * First runs start() with expert on both sides to get reference cells and saves that matrix to
     * ./output/test_cm_id_min.htm, then reruns with the real result. Afterwards c_matrix, lines
     * and the averages reflect the real result.
     */
    public void multilabel(){

	HashMap tmp_r = result;
	result = expert;
	start();
	this.saveCM_html("./output/test_cm_id_min.htm","test",c_matrix);
	
	// Copies references only; the second start() replaces every cm_h cell with a new table, so
	// these keep the first run's sets.
	Hashtable[][] cm_h_id = new Hashtable[num_classes+1][num_classes+1];
	for(int i=0; i<num_classes+1; i++){
	    for(int j=0; j<num_classes+1; j++){
		cm_h_id[i][j] = cm_h[i][j];
	    }
	}
	result = tmp_r;
	start();
 
	// Compares the two runs cell by cell, storing the sets and their sizes.
	for(int i=0; i<num_classes+1; i++){
	    for(int j=0; j<num_classes+1; j++){
		cut[i][j] = intersection(cm_h_id[i][j], cm_h[i][j]);
		cm_cut[i][j] = cut[i][j].size();
		dif[i][j] = minus(cm_h[i][j],cm_h_id[i][j]);
		dif2[i][j] = minus(cm_h_id[i][j],cm_h[i][j]);
		cm_dif2[i][j] = dif2[i][j].size();
		cm_dif [i][j] = dif[i][j].size(); 
	    }
	}
    }

    /**
     * Transposes c_matrix into cm_t, so rows are actual classes ("Tatsächliche Klasse") and
     * columns predicted ones ("Vorhergesagte Klasse"); each cell shows its share of the row total,
     * rounded to three places.
     */
    public void saveCM_html(String filename, String title){ 
	for(int i=0; i<c_matrix.length; i++){
	    int[] row_i = c_matrix[i];
	    for(int j=0; j<row_i.length; j++){
		cm_t[j][i] = row_i[j];
	    }
	}
	String num_str = (new Integer(num_classes+1)).toString();
	
	try{
	    BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
	    bw.write("<html><table border=1 cellspacing=0 align=center>");
	    bw.write("<caption>"+title+"</caption>");
	    bw.write("<tr align=center>\n");      
	    bw.write("<td colspan=2 rowspan=2>Confusion Matrix</td>\n");
	    bw.write("<td colspan=" + num_str + ">Vorhergesagte Klasse</td>\n");
	    bw.write("</tr>\n<tr align=center>");
	    for(int i=0; i<num_classes; i++){
		bw.write("<td>");
		bw.write((String)int2label.get(new Integer(classes[i])));
		bw.write("</td>\n");
	    }
	    bw.write("<td>");
	    bw.write("X");
	    bw.write("</td>\n");
	    bw.write("</tr>\n<tr align = center><td rowspan=" + num_str + ">Tats\u00e4chliche<br>Klasse</td>");
	    int i = 0,total;
	    String label;
	    String val;
	    // The first data row is written apart because it shares its tr with the header cell that
	    // spans all rows.
	    label = (String)int2label.get(new Integer(classes[i]));
	    bw.write("<td>");
	    bw.write(label);
	    bw.write("</td>");
	    total = 0;
	    for(int j=0; j<num_classes+1; j++){
		total += cm_t[0][j];
	    }
	    // A zero row total is replaced with 1, so an empty row shows 0.0 instead of NaN.
	    if(total == 0) total = 1;
	    for(int j=0; j<num_classes+1; j++){
		val = (new Double(Math.round((double)cm_t[i][j]/total*1000)/1000.0)).toString();
		bw.write("<td");
		// Gray shade from the cell's share: 0.5 gives 255 - 127.5 = 127.5, cast to 127, "7f"; a
		// share of 1.0 gives "00" (black) and 0 gives "ff" (white).
		String hex = String.format("%02x", (int)(255-Math.round((double)cm_t[i][j]/total*255000)/1000.0));


		bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		bw.write(val);
		bw.write("</td>");
	    }
	    bw.write("</tr>");
	    
	    for(i=1; i<num_classes+1; i++){
		bw.write("<tr align=center>");
		label = "X";
		if(i<num_classes) label = (String)int2label.get(new Integer(classes[i]));
		bw.write("<td>"+label+"</td>");
		total = 0;
		for(int j=0; j<num_classes+1; j++){
		    total += cm_t[i][j];
		}
		if(total == 0) total = 1;
		for(int j=0; j<num_classes+1; j++){
		    val = (new Double(Math.round((double)cm_t[i][j]/total*1000)/1000.0)).toString();
		    bw.write("<td");
		  
		    String hex = String.format("%02x", (int)(255-Math.round((double)cm_t[i][j]/total*255000)/1000.0));
		    bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		    bw.write(val);
		    bw.write("</td>");
		}
		bw.write("</tr>");
	    }
	    bw.write("</table></html>\n");
	    bw.close();
	}catch(Exception exc){
	    exc.printStackTrace();
	}
    }

    /**
     * Keeps c_matrix's orientation, rows predicted and columns actual, and divides each cell by
     * its column total, so a cell shows the share of an actual class predicted as the row's class.
     */
    public void saveCM_html_t(String filename, String title){ 
	// cm_t gets a copy of each row, so later writes to cm_t leave c_matrix as it is.
	for(int i=0; i<c_matrix.length; i++) cm_t[i] = (int[])c_matrix[i].clone();

	String num_str = (new Integer(num_classes+1)).toString();
	
	try{
	    BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
	    bw.write("<html><table border=1 cellspacing=0 align=center>");
	    bw.write("<caption>"+title+"</caption>");
	    bw.write("<tr align=center>\n");      
	    bw.write("<td colspan=2 rowspan=2>Confusion Matrix</td>\n");
	    bw.write("<td colspan=" + num_str + ">Tats\u00e4chliche Klasse</td>\n");
	    bw.write("</tr>\n<tr align=center>");
	    for(int i=0; i<num_classes; i++){
		bw.write("<td>");
		bw.write((String)int2label.get(new Integer(classes[i])));
		bw.write("</td>\n");
	    }
	    bw.write("<td>");
	    bw.write("X");
	    bw.write("</td>\n");
	    bw.write("</tr>\n<tr align = center><td rowspan=" + num_str + ">Vorhergesagte<br>Klasse</td>");
	    int i = 0,total;
	    String label;
	    String val;
	    label = (String)int2label.get(new Integer(classes[i]));
	    bw.write("<td>");
	    bw.write(label);
	    bw.write("</td>");
	    for(int j=0; j<num_classes+1; j++){
		total = 0;
		for(int ii=0; ii<num_classes+1; ii++){
		    total += c_matrix[ii][j];
		}
		if(total == 0) total = 1;
		val = (new Double(Math.round((double)c_matrix[i][j]/total*1000)/1000.0)).toString();
		bw.write("<td");
		String hex = String.format("%02x", (int)(255-Math.round((double)c_matrix[i][j]/total*255000)/1000.0));
		
		
		bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		bw.write(val);
		bw.write("</td>");
	    }
	    bw.write("</tr>");
	    
	    for(i=1; i<num_classes+1; i++){
		bw.write("<tr align=center>");
		label = "X";
		if(i<num_classes) label = (String)int2label.get(new Integer(classes[i]));
		bw.write("<td>"+label+"</td>");
		for(int j=0; j<num_classes+1; j++){
		    total = 0;
		    for(int ii=0; ii<num_classes+1; ii++){
			total += c_matrix[ii][j];
		    }
		    if(total == 0) total = 1;
		    val = (new Double(Math.round((double)c_matrix[i][j]/total*1000)/1000.0)).toString();
		    bw.write("<td");
		  
		    String hex = String.format("%02x", (int)(255-Math.round((double)c_matrix[i][j]/total*255000)/1000.0));
		    bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		    bw.write(val);
		    bw.write("</td>");
		}
		bw.write("</tr>");
	    }
	    bw.write("</table></html>\n");
	    bw.close();
	}catch(Exception exc){
	    exc.printStackTrace();
	}
    }

    /**
     * Renders lines as a table, so start() must have run first; each line is split on tabs into
     * six fields, and a line with fewer makes nextToken throw NoSuchElementException.
     */
    public void saveRE_html(String filename, String title){ 
	try{
	    BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
	    bw.write("<html><table border=1 cellspacing=0 cellpadding=0>"+
		     "<tr align=center bgcolor=#a0a0a0>"+
		     "<td colspan=6>\n");
	    bw.write(title+"\n");
	    bw.write("</td></tr>"+
		     "<tr align=center bgcolor=#c0c0c0>"+
		     "<td>Kategorie</td>" +
		     "<td>Accuracy</td>" +
		     "<td>Precision</td>" +
		     "<td>Recall</td>" +
		     "<td>Breakeven</td>" +
		     "<td>F<sub> 1</sub></td>" +
		     "</tr>\n");
	    StringTokenizer st;
	    String line;
	    String s;
	    for(int i=0; i<num_classes+2; i++){
		line = lines[i];
		st = new StringTokenizer(line, "\t");
		s = st.nextToken();
		bw.write("<tr align=center ");
		// Macro and micro rows get dark gray; odd-numbered class rows get light gray.
		if(i == num_classes || i == num_classes+1){
		    bw.write("bgcolor=#a0a0a0");
		}else{
		    if(i%2 == 1) bw.write("bgcolor=#e5e5e5");
		}
		bw.write(">");
		bw.write("<td>");
		bw.write(s);
		s = st.nextToken();
		bw.write("</td><td>");
		bw.write(s);
		s = st.nextToken();
		bw.write("</td><td>");
		bw.write(s);
		s = st.nextToken();
		bw.write("</td><td>");
		bw.write(s);
		s = st.nextToken();
		bw.write("</td><td>");
		bw.write(s);
		s = st.nextToken();
		bw.write("</td><td>");
		bw.write(s);
		bw.write("</td>");	
		bw.write("</tr>\n");
	    }
	    bw.write("</table></html>\n");
	    bw.close();
	}catch(Exception exc){
	    exc.printStackTrace();
	}
    }
    
    /**
     * Works like the two-argument version, but renders the given matrix (the parameter shadows the
     * field) and adds each row's raw count in parentheses after its label; cm_t must be at least
     * as large as the matrix.
     */
    public void saveCM_html(String filename, String title, int[][] c_matrix){ 
	for(int i=0; i<c_matrix.length; i++){
	    int[] row_i = c_matrix[i];
	    for(int j=0; j<row_i.length; j++){
		cm_t[j][i] = row_i[j];
	    }
	}
	String num_str = (new Integer(num_classes+1)).toString();
	
	try{
	    BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
	    bw.write("<html><table border=1 cellspacing=0 align=center>");
	    bw.write("<caption>"+title+"</caption>");
	    bw.write("<tr align=center>\n");      
	    bw.write("<td colspan=2 rowspan=2>Confusion Matrix</td>\n");
	    bw.write("<td colspan=" + num_str + ">Vorhergesagte Klasse</td>\n");
	    bw.write("</tr>\n<tr align=center>");
	    for(int i=0; i<num_classes; i++){
		bw.write("<td>");
		bw.write((String)int2label.get(new Integer(classes[i])));
		bw.write("</td>\n");
	    }
	    bw.write("<td>");
	    bw.write("X");
	    bw.write("</td>\n");
	    bw.write("</tr>\n<tr align = center><td rowspan=" + num_str + ">Tats\u00e4chliche<br>Klasse</td>");
	    int i = 0,total;
	    String label;
	    String val;
	    String events;
	    total = 0;
	    for(int j=0; j<num_classes+1; j++){
		total += cm_t[0][j];
	    }
	    // The count is taken before a zero total becomes 1, so an empty row is labelled (0).
	    events = (new Integer(total)).toString();
	    label = (String)int2label.get(new Integer(classes[i]));
	    bw.write("<td>");
	    bw.write(label+"("+events+")");
	    bw.write("</td>");
	    if(total == 0) total = 1;
	    for(int j=0; j<num_classes+1; j++){
		val = (new Double(Math.round((double)cm_t[i][j]/total*1000)/1000.0)).toString();
		bw.write("<td");
		String hex = String.format("%02x", (int)(255-Math.round((double)cm_t[i][j]/total*255000)/1000.0));
		
		
		bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		bw.write(val);
		bw.write("</td>");
	    }
	    bw.write("</tr>");
	    
	    for(i=1; i<num_classes+1; i++){
		total = 0;
		for(int j=0; j<num_classes+1; j++){
		    total += cm_t[i][j];
		}
		events = (new Integer(total)).toString();
		bw.write("<tr align=center>");
		label = "X";
		if(i<num_classes) label = (String)int2label.get(new Integer(classes[i]));
		bw.write("<td>"+label+"("+events+")"+"</td>");
		if(total == 0) total = 1;
		for(int j=0; j<num_classes+1; j++){
		    val = (new Double(Math.round((double)cm_t[i][j]/total*1000)/1000.0)).toString();
		    bw.write("<td");
		    
		    String hex = String.format("%02x", (int)(255-Math.round((double)cm_t[i][j]/total*255000)/1000.0));
		    bw.write(" bgcolor=#" + hex + hex + hex+ ">");
		    bw.write(val);
		    bw.write("</td>");
		}
		bw.write("</tr>");
	    }
	    bw.write("</table></html>\n");
	    bw.close();
	}catch(Exception exc){
	    exc.printStackTrace();
	}
    }
}
