/*
 * Runs collective classification over a graph of test instances using two schemes. The first,
 * iterative classification, repeatedly labels nodes whose neighbour classifier returns something
 * other than -2 and feeds those labels back into the next pass. The second, relaxation labeling,
 * recomputes every node's class distribution from its neighbours' previous estimates until the
 * mean distribution stops moving. Each instance is keyed by the integer value of attribute 0. The
 * multi-label methods also read attribute 1 as an expert flag and add per-id, per-label tallies to
 * the caller's expert and result maps. The single-label methods leave their final labels in the
 * shared classified table instead.
 */
package relational.classifier;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Functions;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;

public class Iterative {
    
    /**
     * Maps each test Instance to its Integer label. RNstar and the three single-label
     * relaxationLabeling methods replace this table at their start, so it only reflects the most
     * recent such call. The multi-label methods neither reset nor fill it.
     */
    public Hashtable classified=new Hashtable();
    
    /**
     * Each pass classifies every still-unresolved instance against id2Label as it stood after the
     * previous pass, then publishes the new labels and repeats while the unresolved set keeps
     * shrinking. Example: with 10 instances, pass one labels 6 (newLabeled 6) and pass two labels
     * none. The loop stops after 2 passes, and the 4 left over get cl.mostProbableClass.
     */
    public void RNstar(RelationalNeighborClassifier cl,Instances test,SparseGraph graph,HashMap id2Label,HashMap weights,HashMap probabilities,String type) throws Exception{
        	
    	int count=0;
        int newLabeled=0,unlabeledOld=0,unlabeledNew=0;
    	classified=new Hashtable();
    	
        Vector unknownsVector = new Vector();
        for (int i=0;i<test.numInstances();i++) {
	    	Instance instance=test.instance(i);
            unknownsVector.addElement(instance);
        }
        // Removals go to this copy rather than to the vector being iterated, because removing from
        // unknownsVector mid-loop would shift later elements down and skip one after each removal.
        Vector unknownsCopy = (Vector) unknownsVector.clone(); 

        int unlabeled=0;
        Instance inst;
        // Created once and never cleared, so it accumulates every result seen, including -2. This
        // means id2Label also receives -2 for instances that are still unresolved.
        HashMap newId2Label=new HashMap();
        do{
            unlabeled=0;
            unlabeledOld=unknownsVector.size();
            for (int i=0;i<unknownsVector.size();i++) {
            	inst=(Instance)unknownsVector.elementAt(i);
            	int id=(int)inst.value(0);
            	// id2Label is not updated until the pass ends, so every instance in one pass is
            	// classified against the same snapshot whatever its position in the vector.
            	int label=cl.classifyInstance(inst,graph,id2Label,weights,probabilities,type);
            	Integer itemId=new Integer(id);
            	newId2Label.put(itemId,new Integer(label));
            	// Even -2 is recorded here. A later pass overwrites the entry, and the loop after
            	// the main one replaces any entry still unresolved.
            	classified.put(inst,new Integer(label));
            		// -2 marks an instance that could not be classified yet
            		if (label!=-2)
                    	unknownsCopy.remove(inst);
            		else 
                    	unlabeled++;
            }
            unknownsCopy.trimToSize();
            unknownsVector = (Vector)unknownsCopy.clone();
            unlabeledNew=unknownsVector.size();
            // Instances only ever leave the set, so old size minus new size is the number labeled
            // in this pass. The loop stops when that is zero or when nothing is left.
            newLabeled=Math.abs(unlabeledOld-unlabeledNew);
			// Labels are published only after the whole pass, which keeps the updates synchronous.
			id2Label.putAll(newId2Label);
            count++;
        }while ((unknownsVector.size()!=0) && (newLabeled!=0));
        System.out.println("iterations: "+count);
             
        int n=unknownsVector.size();
        // Instances still at -2 when the loop stops fall back to the classifier's
        // mostProbableClass, so every test instance ends with a label in classified.
        for (int i=0;i<n;i++) {
        	inst=(Instance)unknownsVector.elementAt(i);
            classified.put(inst,new Integer(cl.mostProbableClass));
        }
    }
    /**
     * Runs the same iterative loop for the single label index Class but records counts rather than
     * labels. result[id][Class] grows when the classifier returns 1, and expert[id][Class] grows
     * when attribute 1 reads "1.0". expert and result must hold a map for every id whose count
     * gets incremented, and probabilities must hold an array for each id left unresolved.
     * Otherwise a NullPointerException is thrown.
     */
    public void RNstarMultiLabel(RNCMultiLabel cl,Instances test,HashMap id2Label,SparseGraph graph,int Class,HashMap expert, HashMap result ,HashMap weights,double th,HashMap probabilities,String type) throws Exception{
    	int count=0;
        int newLabeled=0,unlabeledOld=0,unlabeledNew=0;
        
        Vector unknownsVector = new Vector();
        for (int i=0;i<test.numInstances();i++) {
	    	Instance instance=test.instance(i);
            unknownsVector.addElement(instance);
        }
        Vector unknownsCopy = (Vector) unknownsVector.clone(); 
        int unlabeled=0;
        Instance inst;
        HashMap newId2Label=new HashMap();
        do{
            unlabeled=0;
            unlabeledOld=unknownsVector.size();
            for (int i=0;i<unknownsVector.size();i++) {
            	inst=(Instance)unknownsVector.elementAt(i);
            	int id=(int)inst.value(0);
            	int label=cl.classifyInstance(inst,graph,Class,id2Label,weights,th,probabilities,type);
    			Integer itemId=new Integer(id);
    			// Both maps are fetched before the label is known but are only dereferenced inside
    			// the increment branches. A missing map therefore fails only when a count is
    			// actually bumped.
    			HashMap ex=(HashMap)expert.get(itemId);
    			HashMap re=(HashMap)result.get(itemId);
            	// -2 marks an instance that could not be classified yet
            	if (label!=-2){
                    // A labeled instance leaves the unknown set in the same pass, so each one
                    // reaches the labeled branch at most once across all passes.
                    unknownsCopy.remove(inst);
                	newId2Label.put(itemId,new Integer(label));
                    if (label==1){
                        // Counts are Integer values keyed by label, starting from 0 when absent.
                        // For example, an id with no entry for Class ends with 1 after this
                        // update.
                        Integer k=(Integer)re.get(new Integer(Class));
                        if (k==null) k=new Integer(0);
                        re.put(new Integer(Class),new Integer(k.intValue()+1));
                    }
            	}
            	else {
                    unlabeled++;
            	}
            	String expertValue=inst.stringValue(1);
            	// An expert hit is counted here only for instances labeled in this pass. Instances
            	// never labeled are counted in the fallback loop instead, so each flagged instance
            	// is tallied exactly once overall.
            	if (label!=-2 && expertValue.equals("1.0")){
        			Integer k=(Integer)ex.get(new Integer(Class));
        			if (k==null) k=new Integer(0);
        			ex.put(new Integer(Class),new Integer(k.intValue()+1));
            	}
            }
            // trimToSize only changes capacity, so the contents and the clone taken next are the
            // same whether or not it runs.
            if (count==0) unknownsCopy.trimToSize();
            unknownsVector = (Vector)unknownsCopy.clone();
            unlabeledNew=unknownsVector.size();
            newLabeled=Math.abs(unlabeledOld-unlabeledNew);
			// Unlike in RNstar, newId2Label here holds only real labels, so id2Label never
			// receives -2.
			id2Label.putAll(newId2Label);
            count++;
        }while ((unknownsVector.size()!=0) && (newLabeled!=0));

//        remaining unlabeled instances get the prior probability of the class
        System.out.println("iterations: "+count);
        double[] probArray=null;
        for (int i=0;i<unknownsVector.size();i++) {
        	inst=(Instance)unknownsVector.elementAt(i);
        	probArray=(double[])probabilities.get(new Integer((int)inst.value(0)));
    		int id=(int)inst.value(0);
			HashMap ex=(HashMap)expert.get(new Integer(id));
			HashMap re=(HashMap)result.get(new Integer(id));
    		// For an instance never resolved, the Class slot of its stored probability array is
    		// overwritten in place with priors[1]. The instance then counts as a result hit
    		// whenever that prior reaches th. For example, with priors[1]=0.3 and th=0.25, every
    		// such id gains one in result.
    		probArray[Class]=cl.priors[1];
    		if (cl.priors[1]>=th){
    			Integer k=(Integer)re.get(new Integer(Class));
    			if (k==null) k=new Integer(0);
    			re.put(new Integer(Class),new Integer(k.intValue()+1));
    		}
        	String expertValue=inst.stringValue(1);
        	// This expert tally does not depend on the prior or on th.
        	if (expertValue.equals("1.0")){
       			Integer k=(Integer)ex.get(new Integer(Class));
       			if (k==null) k=new Integer(0);
       			ex.put(new Integer(Class),new Integer(k.intValue()+1));
        	}

        }

	
    }
    
    /**
     * Each pass recomputes every test instance's distribution from id2ClassProb as left by the
     * previous pass, buffering the results so updates are synchronous. It stops once the L1 change
     * in the mean distribution is at most epsilon, or once maxiterations passes have run. At least
     * one pass always runs. prncl must be a ProbRNClassifier, or the cast throws
     * ClassCastException.
     */
    public void relaxationLabeling(Classifier prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int maxiterations,HashMap weightsMap,HashMap probabilities,String type)throws Exception {
        int numClasses = test.numClasses();
        DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
        DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
        classified=new Hashtable();
        DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
         
        double epsilon=0.00001;
        int iterations=0;
        DenseDoubleMatrix1D estimationSum=  new DenseDoubleMatrix1D(numClasses);
        double converge;
        do{
            HashMap newId2ClassProb=new HashMap();
            double[] estimation=new double[numClasses];
            // Assigning a fresh all-zero array resets the running sum at the start of each pass.
            estimationSum.assign(estimation);
            // Holds the previous pass's mean. Before pass one it is all zeros, so the first
            // converge value is the sum of the first mean. That sum is 1 when each distribution
            // sums to 1, so the loop cannot stop after pass one unless maxiterations is 1 or less.
            probabilitySumOld.assign(probabilitySum);
            for (int i=0;i<test.numInstances();i++) {
    	    	Instance inst=test.instance(i);
                int id=(int)inst.value(0);

                estimation=((ProbRNClassifier) prncl).distributionForInstance(graph,inst,id2ClassProb,weightsMap,type);
                // Colt's assign(double[]) requires the array length to equal numClasses, so the
                // returned distribution must have one entry per class.
                estimate.assign(estimation); 
                estimationSum.assign(estimate, Functions.plus);
                newId2ClassProb.put(new Integer(id),estimation);
            }      
            // This is the mean distribution over the test set. With zero test instances it becomes
            // 0/0, which gives NaN, and the comparison converge > epsilon is then false.
            probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
            // These steps compute the L1 distance to the previous mean. For 2 classes, a previous
            // mean of [0.60, 0.40] and a new mean of [0.58, 0.42] give converge 0.02+0.02=0.04,
            // which is still above epsilon.
            probabilitySumOld.assign(probabilitySum, Functions.minus);
            probabilitySumOld.assign(Functions.abs);
            id2ClassProb.putAll(newId2ClassProb);
            converge = probabilitySumOld.zSum();
            iterations++;
        }while ((iterations < maxiterations) && (converge > epsilon));
	     
        System.err.println("iterations "+ iterations);
 
        // Runs id2ClassProb.size() times but reads test.instance(i), so id2ClassProb must hold
        // exactly one entry per test instance.
        for (int i=0;i<id2ClassProb.size();i++) {
        	Instance inst=test.instance(i);
        	int id=(int)inst.value(0);
        	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
        		// probabilities ends up holding the same array objects as id2ClassProb.
        		probabilities.put(new Integer((int)inst.value(0)),lastEstimate);
        		// The final label comes from the last buffered estimate for this id and goes into
        		// classified, replacing any earlier entry for the instance.
        		int classification=((ProbRNClassifier) prncl).classifyInstance(inst,lastEstimate);
            	classified.put(inst, new Integer(classification));
        }
    }
    /**
     * Uses the same relaxation scheme as the method above, calling ProbRN2Hop directly and passing
     * numNeighbors to each distribution call. The epsilon, the stopping rule and the final
     * labeling step are the same.
     */
    public void relaxationLabeling(ProbRN2Hop prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int maxiterations,int numNeighbors,HashMap weightsMap,HashMap probabilities,String type)throws Exception {
        int numClasses = test.numClasses();
        DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
        DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
        classified=new Hashtable();
        DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
         
        double epsilon=0.00001;
        int iterations=0;
        DenseDoubleMatrix1D estimationSum=  new DenseDoubleMatrix1D(numClasses);
        double converge;
        do{
            HashMap newId2ClassProb=new HashMap();
            double[] estimation=new double[numClasses];
            estimationSum.assign(estimation);
            probabilitySumOld.assign(probabilitySum);
            for (int i=0;i<test.numInstances();i++) {
    	    	Instance inst=test.instance(i);
                int id=(int)inst.value(0);

                estimation=prncl.distributionForInstance(graph,inst,id2ClassProb,weightsMap,numNeighbors,type);
                estimate.assign(estimation); 
                estimationSum.assign(estimate, Functions.plus);
                newId2ClassProb.put(new Integer(id),estimation);
            }      
            probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
            probabilitySumOld.assign(probabilitySum, Functions.minus);
            probabilitySumOld.assign(Functions.abs);
            id2ClassProb.putAll(newId2ClassProb);
            converge = probabilitySumOld.zSum();
            iterations++;
        }while ((iterations < maxiterations) && (converge > epsilon));
	     
        System.err.println("iterations "+ iterations);
 
        // As above, id2ClassProb must hold exactly one entry per test instance for this loop to
        // stay within the test set.
        for (int i=0;i<id2ClassProb.size();i++) {
        	Instance inst=test.instance(i);
        	int id=(int)inst.value(0);
        	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
        		probabilities.put(new Integer((int)inst.value(0)),lastEstimate);
        		int classification=prncl.classifyInstance(inst,lastEstimate);
            	classified.put(inst, new Integer(classification));
        }
    }
    /**
     * Uses the same relaxation scheme for ProbRNMultiHop. weightsMap, normWeights, minWeight,
     * numNeighbors and hops are passed unchanged to every distribution call, and the convergence
     * test and final labeling match the other overloads.
     */
    public void relaxationLabeling(ProbRNMultiHop prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int maxiterations, double minWeight,HashMap weightsMap,HashMap normWeights,HashMap probabilities,String type,int numNeighbors,int hops)throws Exception {
        int numClasses = test.numClasses();
        DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
        DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
        classified=new Hashtable();
        DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
         
        double epsilon=0.00001;
        int iterations=0;
        DenseDoubleMatrix1D estimationSum=  new DenseDoubleMatrix1D(numClasses);
        double converge;
        do{
            HashMap newId2ClassProb=new HashMap();
            double[] estimation=new double[numClasses];
            estimationSum.assign(estimation);
            probabilitySumOld.assign(probabilitySum);
            for (int i=0;i<test.numInstances();i++) {
    	    	Instance inst=test.instance(i);
                int id=(int)inst.value(0);

                estimation=prncl.distributionForInstance(graph,inst,id2ClassProb,weightsMap,normWeights,minWeight,type,numNeighbors,hops);
                estimate.assign(estimation); 
                estimationSum.assign(estimate, Functions.plus);
                newId2ClassProb.put(new Integer(id),estimation);
            }      
            probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
            probabilitySumOld.assign(probabilitySum, Functions.minus);
            probabilitySumOld.assign(Functions.abs);
            id2ClassProb.putAll(newId2ClassProb);
            converge = probabilitySumOld.zSum();
            iterations++;
        }while ((iterations < maxiterations) && (converge > epsilon));
	     
        System.err.println("iterations "+ iterations);
 
        for (int i=0;i<id2ClassProb.size();i++) {
        	Instance inst=test.instance(i);
        	int id=(int)inst.value(0);
        	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
        		probabilities.put(new Integer((int)inst.value(0)),lastEstimate);
        		int classification=prncl.classifyInstance(inst,lastEstimate);
            	classified.put(inst, new Integer(classification));
        }
    }
    /**
     * Runs relaxation for one label index and then classifies each instance against threshold th.
     * result[id][label] grows when classifyInstance returns 0 or more, and expert[id][label] grows
     * when attribute 1 reads "1.0", whatever the prediction. This method never touches classified,
     * and expert and result need a map for each counted id.
     */
    public void relaxationLabelingMultiLabel(ProbRNMultiLabel2Hop prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int label,HashMap expert, HashMap result,double th,int maxIterations,HashMap probabilities,int numNeighbors,HashMap weights,String type) throws Exception{
	    int numClasses = test.numClasses();
	    DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
	    
	    int iterations=0;
	    double[] estimation=new double[numClasses];
	    DenseDoubleMatrix1D estimationSum=new DenseDoubleMatrix1D(numClasses);
	    // Created once outside the loop and reused across passes. Each pass rewrites the entry for
	    // every test id, so no value from an earlier pass survives for those ids.
	    HashMap newId2ClassProb=new HashMap();
	    do{
	        // Zeroes the running sum before each pass so the mean covers only the current
	        // estimates.
	        estimationSum.assign(0);
	        probabilitySumOld.assign(probabilitySum);
	        for (int i=0;i<test.numInstances();i++) {
		    	Instance inst=test.instance(i);            
	            int id=(int)inst.value(0);            
	            estimation=prncl.distributionForInstance(graph,inst,id2ClassProb,label,numNeighbors,weights,type);
	            estimate.assign(estimation); 
	            estimationSum.assign(estimate, Functions.plus);
	            newId2ClassProb.put(new Integer(id),estimation);
	        }      
	        probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
	        probabilitySumOld.assign(probabilitySum, Functions.minus);
	        probabilitySumOld.assign(Functions.abs);
	        id2ClassProb.putAll(newId2ClassProb);
	        iterations++;
	    }while ((probabilitySumOld.zSum()>0.00001)&&(iterations<maxIterations));	
	    // when relaxation is over classify each node based on the most probable class of the rjm
	    System.out.println("iterations "+ iterations);
	
	    int id;
	    for (int i=0;i<test.numInstances();i++) {
			Instance inst=test.instance(i);
	        id=(int)inst.value(0);
			HashMap ex=(HashMap)expert.get(new Integer(id));
			HashMap re=(HashMap)result.get(new Integer(id));
	    	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
	
			// probabilities is handed to classifyInstance together with th. This method itself
			// never writes to probabilities.
			int classification=prncl.classifyInstance(inst,lastEstimate,label,th,probabilities);
			// Only non-negative return values count as result hits; negative returns leave result
			// unchanged.
			if (classification>=0){
				Integer k=(Integer)re.get(new Integer(label));
				if (k==null) k=new Integer(0);
				re.put(new Integer(label),new Integer(k.intValue()+1));
			}
			String expertValue=inst.stringValue(1);
			// The expert tally covers every flagged test instance, independent of the prediction
			// above.
			if (expertValue.equals("1.0")){
				Integer k=(Integer)ex.get(new Integer(label));
				if (k==null) k=new Integer(0);
				ex.put(new Integer(label),new Integer(k.intValue()+1));
			}
	    }
    }
    
    /**
     * Follows the same flow as the 2-hop multi-label method. weights, normWeights, minWeight,
     * numNeighbors and hops are passed to each distribution call, and the final loop runs over
     * test.numInstances().
     */
    public void relaxationLabelingMultiLabel(ProbRNMultiHopMultiLabel prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int label,HashMap expert, HashMap result,double th,double minWeight,int maxIterations,HashMap probabilities,int numNeighbors,HashMap weights,HashMap normWeights,String type,int hops) throws Exception{
	    int numClasses = test.numClasses();
	    DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
	    
	    int iterations=0;
	    double[] estimation=new double[numClasses];
	    DenseDoubleMatrix1D estimationSum=new DenseDoubleMatrix1D(numClasses);
	    HashMap newId2ClassProb=new HashMap();
	    do{
	        estimationSum.assign(0);
	        probabilitySumOld.assign(probabilitySum);
	        for (int i=0;i<test.numInstances();i++) {
		    	Instance inst=test.instance(i);            
	            int id=(int)inst.value(0);            
	            estimation=prncl.distributionForInstance(graph,inst,id2ClassProb,label,weights,normWeights,minWeight,type,numNeighbors,hops);
	            estimate.assign(estimation); 
	            estimationSum.assign(estimate, Functions.plus);
	            newId2ClassProb.put(new Integer(id),estimation);
	        }      
	        probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
	        probabilitySumOld.assign(probabilitySum, Functions.minus);
	        probabilitySumOld.assign(Functions.abs);
	        id2ClassProb.putAll(newId2ClassProb);
	        iterations++;
	    }while ((probabilitySumOld.zSum()>0.00001)&&(iterations<maxIterations));	
	    // when relaxation is over classify each node based on the most probable class of the rjm
	    System.out.println("iterations "+ iterations);
	
	    int id;
	    for (int i=0;i<test.numInstances();i++) {
			Instance inst=test.instance(i);
	        id=(int)inst.value(0);
			HashMap ex=(HashMap)expert.get(new Integer(id));
			HashMap re=(HashMap)result.get(new Integer(id));
	    	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
	
			int classification=prncl.classifyInstance(inst,lastEstimate,label,th,probabilities);
			if (classification>=0){
				Integer count=(Integer)re.get(new Integer(label));
				if (count==null) count=new Integer(0);
				re.put(new Integer(label),new Integer(count.intValue()+1));
			}
			String expertValue=inst.stringValue(1);
			if (expertValue.equals("1.0")){
				Integer count=(Integer)ex.get(new Integer(label));
				if (count==null) count=new Integer(0);
				ex.put(new Integer(label),new Integer(count.intValue()+1));
			}
	    }
    }
    /**
     * Single-hop multi-label version of the same flow. Its final loop runs id2ClassProb.size()
     * times over test.instance(i), so the map must hold one entry per test instance.
     */
    public void relaxationLabelingMultiLabel(ProbRNMultiLabel prncl,Instances test,HashMap id2ClassProb,SparseGraph graph,int label,HashMap expert, HashMap result,HashMap weights,double th,int maxIterations,HashMap probabilities,String type) throws Exception{
	    int numClasses = test.numClasses();
	    DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
	    DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
	 
	    
	    int iterations=0;
	    double[] estimation=new double[numClasses];
	    DenseDoubleMatrix1D estimationSum=new DenseDoubleMatrix1D(numClasses);
	    HashMap newId2ClassProb=new HashMap();
	    do{
	        estimationSum.assign(0);
	        probabilitySumOld.assign(probabilitySum);
	        for (int i=0;i<test.numInstances();i++) {
		    	Instance inst=test.instance(i);            
	            int id=(int)inst.value(0);            
	            estimation=prncl.distributionForInstance(graph,inst,id2ClassProb,label,weights,type);
	            estimate.assign(estimation); 
	            estimationSum.assign(estimate, Functions.plus);
	            newId2ClassProb.put(new Integer(id),estimation);
	        }      
	        probabilitySum.assign(estimationSum).assign(Functions.div(test.numInstances()));
	        probabilitySumOld.assign(probabilitySum, Functions.minus);
	        probabilitySumOld.assign(Functions.abs);
	        id2ClassProb.putAll(newId2ClassProb);
	        iterations++;
	    }while ((probabilitySumOld.zSum()>0.00001)&&(iterations<maxIterations));	
	    // when relaxation is over classify each node based on the most probable class of the rjm
	    System.out.println("iterations "+ iterations);
	
	    int id;
	    for (int i=0;i<id2ClassProb.size();i++) {
			Instance inst=test.instance(i);
	        id=(int)inst.value(0);
	        Integer itemId=new Integer(id);

			HashMap ex=(HashMap)expert.get(itemId);
			HashMap re=(HashMap)result.get(itemId);
	    	double[] lastEstimate=(double[])id2ClassProb.get(new Integer(id));
	
			// The classification uses the converged estimate for this id, the label index and th.
			// As in the other multi-label methods, only the counts are updated from it.
			int classification=prncl.classifyInstance(inst,lastEstimate,label,th,probabilities);
			if (classification>=0){
				Integer k=(Integer)re.get(new Integer(label));
				if (k==null) k=new Integer(0);
				re.put(new Integer(label),new Integer(k.intValue()+1));
			}
			String expertValue=inst.stringValue(1);
			if (expertValue.equals("1.0")){
				Integer count=(Integer)ex.get(new Integer(label));
				if (count==null) count=new Integer(0);
				ex.put(new Integer(label),new Integer(count.intValue()+1));
			}
	    }
    }
}
