package relational.classifier;

import cern.colt.Timer;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Functions;

import edu.uci.ics.jung.graph.impl.SparseGraph;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import relational.evaluation.EvaluationMethods;
import relational.helper.DataSetHelper;
import relational.types.BipartGraph;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.classifiers.Classifier;
import weka.classifiers.functions.Logistic;
import weka.classifiers.functions.SMO;
import weka.classifiers.meta.ClassificationViaRegression;
import weka.classifiers.trees.J48;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Runs multi-label relational classification over graph g, with one binary classifier per class
 * index, and keeps micro recall, precision and F1 averaged over the runs.
 */
public class Acmclassifier {

    private HashMap expert;
    public FastVector train;
    public  FastVector test;
    public HashMap result;
    /**
     * Static and shared by all instances; WeightedNaiveBayes training reads it.
     */
    public  static Object[] weightsTrain;
    public SparseGraph  g;
    public int neighb=10;
    HashMap int2label = new HashMap();
    HashMap id2Label = new HashMap();
    public static  HashMap weights;
    public double minWeight=2;
    public  HashMap probabilities;
	public int maxIterations = 60;
    public int numMax =2;
    public int dataSetSize;
    public int testSize;
    public int trainSize;
    public double f1=0;
    public double recall=0;
    public double precision=0;
    /**
     * type is static and shared, and it must be set before evaluateMultiLabel, which compares it
     * with "heterogenous" and "homogenous".
     */
    public static String type;
    public int maxNumNeighbors=50;


    /**
     * Multi-label evaluation: runs the chosen algorithm over each split, fills in the
     * per-node probabilities and results, and then averages the micro scores over the runs.
     */
    public void evaluateMultiLabel(String algorithm, int numRuns, HashMap labels,   FastVector[] traintest, HashMap weightsMap,  double th  ) throws  Exception{

        new Random();
        recall=0;
        f1=0;
        precision =0;
        double tmp_recall=0;
        double tmp_precision=0;
        double tmp_f1=0;
        HashMap id2Priors= new HashMap();
        int[] classes = new int[labels.size()];
        for(int c=0; c<classes.length; c++){
            classes[c]=c;
        }
        double[] distr = null;
        Instances testInstances = null;
        HashMap countTrain= null;
        HashMap countTest= null;

        // Maps an Integer node id to its node; the graph must carry this map under "Node_Id".
        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");

        Date dt = new Date();
        SimpleDateFormat df = 	new SimpleDateFormat("HH_dd_MM");
        Timer timer = new Timer();
        df.format(dt);
        timer.start();

        Iterative it = new Iterative();

        // expert and result are created once per call, before the run loop. When numRuns > 1 their
        // per-node counts therefore accumulate over all runs, and each run's evaluation also sees
        // the tallies of earlier runs.
        expert = new HashMap();
        result = new HashMap();
        probabilities= new HashMap(dataSetSize);

        //Building First data structure for evaluating the recall etc.
        Iterator iterator = nodes.values().iterator();
        // With several runs every graph node gets its slots up front. type must be exactly
        // "heterogenous" or "homogenous"; otherwise no slots exist and the later probabilities
        // lookups return null.
        if(type.equals("heterogenous") &&numRuns>1){

            while(iterator.hasNext()){

                BipartiteNode item = (BipartiteNode) iterator.next();
                Integer id = new Integer(item.getId());
                probabilities.put(id, new double[classes.length]);
                expert.put(id, new HashMap());
                result.put(id, new HashMap());
                // An interrupt returns at once without averaging. recall, precision and f1 then
                // hold the sums of the runs finished so far, or zero if none finished.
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

        for(int k=0; k< numRuns; k++){

            HashMap normWeight= new HashMap();
            FastVector train = new FastVector();
            FastVector test = new FastVector();

            System.out.println("run "+k);

            // Fold k is the test set; the union of the other folds is the training set.
            test = traintest[k];
            for(int j=0; j<numRuns; j++){
                if(j!=k){
                    train = DataSetHelper.add(train, traintest[j]);
                }
                if(Thread.currentThread().isInterrupted()) return;
            }

            // With a single run, traintest needs at least two entries: test is traintest[0], train
            // is traintest[1], and only test nodes get slots.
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
            // testSize and trainSize keep the sizes from the last run.
            testSize = test.size();
            trainSize= train.size();
            HashMap initial = initializeWithZeroMulti(test);

            // countTrain takes no class index, so it is computed once per run and shared by every
            // class below; normWeight is handled the same way.
            if(algorithm.equals("WeightedAvg_Logistic")||algorithm.equals("WeightedAvg_SVM")||algorithm.equals("WeightedAvg_LinearRegression")||algorithm.equals("WeightedAvg_DT")){

                if(type.equals("heterogenous")){
                    countTrain =((BipartGraph)g).countNeighborsClassesMultiLabelTrain(train,initial, weightsMap, nodes);
                }else{
                    countTrain = DataSetHelper.countNeighborsClassesMultiLabelTrain(train,initial, weightsMap, nodes, labels.size());
                }
            }

            if(algorithm.equals("PRNMultiHop")){
                if(type.equals("heterogenous")){
                    normWeight=DataSetHelper.normalizeWeights((BipartGraph)g,test, weightsMap);
                }else{
                    normWeight=DataSetHelper.normalizeWeights(g,test, weightsMap);
                }
            }

            // Each class is solved as a separate binary problem. classes holds 0 to
            // labels.size()-1, so labels is used only for its size.
            for(int j=0; j<classes.length; j++){

                if(Thread.currentThread().isInterrupted()) return;

                int iLabel=classes[j];
                System.out.println("Klasse "+iLabel);


                // The relaxation labeling call receives expert, result and probabilities, so no
                // tally loop follows in this branch.
                if(algorithm.equals("PRN2Hop")){

                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    ProbRNMultiLabel2Hop rcl = new ProbRNMultiLabel2Hop();
                    rcl.buildClassifier(trainInstances);

                    id2Priors = initializeWithPriors(testInstances, rcl.priors);
                    it.relaxationLabelingMultiLabel(rcl, testInstances, id2Priors, g, iLabel, expert, result, th, maxIterations, probabilities, neighb, weightsMap, type);
                }

                if(algorithm.equals("PRNstar")){

                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    ProbRNMultiLabel rcl = new ProbRNMultiLabel();
                    rcl.buildClassifier(trainInstances);

                    id2Priors = initializeWithPriors(testInstances, rcl.priors);
                    it.relaxationLabelingMultiLabel(rcl,  testInstances, id2Priors, g, iLabel, expert, result, weightsMap, th, maxIterations, probabilities, type);

                }

                // idSort gives every graph node a consecutive index in the map's iteration order,
                // and it is rebuilt for each class.
                if(algorithm.equals("IndRVS_Logistic")||algorithm.equals("IndRVS_LinearRegression")||algorithm.equals("IndRVS_SVM")||algorithm.equals("IndRVS_DT")){

                    Object o = null;
                    idSort = new HashMap();

                    Iterator it1 = nodes.keySet().iterator();
                    int m=0;

                    while(it1.hasNext()){
                        if(Thread.currentThread().isInterrupted()) return;
                        Integer id = (Integer) it1.next();
                        idSort.put(id, new Integer(m));
                        m++;
                    }


                    id2Label = initializeWithZero(test);
                    // Training features are computed over train plus test, with the test estimates
                    // taken from initializeWithZero(test).
                    HashMap cosSimTrain = IndirectScoreMulti.computeCosineSim(DataSetHelper.add(train,test),train, id2Label, idSort, iLabel, "train", 2,weightsMap, nodes, type);
                    Instances trainInstances =setupInstancesCosineSimBin(train, iLabel, cosSimTrain);

                    if(algorithm.equals("IndRVS_Logistic")){
                        o = new Logistic();
                    }

                    // With buildLogisticModels, SMO fits logistic models to its outputs, so
                    // distributionForInstance returns graded probabilities rather than only 0 or 1
                    // for the th cut below.
                    if(algorithm.equals("IndRVS_SVM")){
                        o = new SMO();
                        ((SMO)o).setC(0.01);
                        ((SMO)o).setBuildLogisticModels(true);
                    }

                    if(algorithm.equals("IndRVS_LinearRegression")){
                        o = new ClassificationViaRegression();
                        String[] opt = new String [1];
                        opt[0]="-W weka.classifiers.functions.LinearRegression";
                        ((Classifier)o).setOptions(opt);
                    }

                    // Laplace smoothing keeps leaf probabilities away from 0 and 1, and each leaf
                    // needs at least 50 training instances.
                    if(algorithm.equals("IndRVS_DT")){
                        o = new J48();
                        ((J48)o).setUseLaplace(true);
                        ((J48)o).setMinNumObj(50);
                        ((J48)o).setSaveInstanceData(false);
                    }

                    ((Classifier)o).buildClassifier(trainInstances);

                    int iterations=0;
                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    int countIt=0;
                    distr = new double[2];
                    HashMap newId2ClassProb= new HashMap();

                    id2Label = initializeWithPriorClass(test,priors,iLabel);

                    HashMap cosSimTest = new HashMap();
                    // Stops after maxIterations passes, or when 5 or fewer test nodes flip their
                    // 0/1 estimate. With maxIterations 1, countIt stays 0 and one pass runs.
                    do{

                        countIt=0;
                        cosSimTest = IndirectScoreMulti.computeCosineSim(DataSetHelper.add(train,test),test, id2Label, idSort, iLabel, "test", 2, weightsMap, nodes, type);
                        testInstances =setupInstancesCosineSimBin(test, iLabel, cosSimTest);

                        if(type.equals("heterogenous")){

                            for(int n=0; n<testInstances.numInstances(); n++){
                                if(Thread.currentThread().isInterrupted()) return;

                                Instance inst = (Instance) testInstances.instance(n);
                                // Instance n must belong to test node n, so the setup helpers have
                                // to keep test order.
                                BipartiteNode item = (BipartiteNode) test.elementAt(n);
                                Integer id = new Integer(item.getId());
                                item = (BipartiteNode) nodes.get(id);
                                double[] probArray = (double[]) probabilities.get(id);

                                distr = ((Classifier)o).distributionForInstance(inst);
                                // This entry is overwritten on every pass; the value left is from
                                // the last pass.
                                probArray[iLabel]=distr[1];


                                if(maxIterations!=1){
                                    // id2Label must hold an Integer for every test id here. A
                                    // missing id or an array value fails at the cast or the
                                    // unboxing.
                                    int estim = (Integer) id2Label.get(id);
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

                                Instance inst = (Instance) testInstances.instance(n);
                                Node item = (Node) test.elementAt(n);
                                Integer id = new Integer(item.getId());
                                item = (Node) nodes.get(id);
                                double[] probArray = (double[]) probabilities.get(id);

                                distr = ((Classifier)o).distributionForInstance(inst);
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
                        // New estimates are applied only after the whole pass, so every node in a
                        // pass is scored against the same previous labels.
                        id2Label.putAll(newId2ClassProb);
                        iterations ++;


                    }while(iterations<maxIterations && countIt>5);

                    // Tally for this class. result counts a predicted label when the probability
                    // reaches th, and expert counts it when the node really has the category. For
                    // example, with th 0.5 and probability 0.62 on a node lacking the label,
                    // result gets +1 and expert is unchanged.
                    if(type.equals("heterogenous")){

                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            BipartiteNode node = (BipartiteNode) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (BipartiteNode) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);

                            double[] probArray = (double[]) probabilities.get(id);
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

                    }else{
                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Node node = (Node) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (Node) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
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
                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    id2Label =initializeWithPriorClass(test, priors,iLabel);

                    Instances trainInst=setupInstancesWithNeighborsBin(train, id2Label, maxNumNeighbors, iLabel, weightsMap, nodes, "train");

                    WeightedNaiveBayes ncl = new WeightedNaiveBayes();
                    ncl.buildClassifier(trainInst, weightsTrain);

                    int countIt=0;
                    do{
                        countIt=0;
                        testInstances = setupInstancesWithNeighborsBin(test, id2Label, maxNumNeighbors, iLabel, weightsMap, nodes, "test");
                        // The loop variable g hides the graph field g here. id2Label is updated in
                        // place, but this pass's testInstances were built before the loop, so the
                        // features still come from the previous estimates.
                        for(int g=0; g<testInstances.numInstances(); g++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Instance inst = testInstances.instance(g);
                            // The first attribute of each instance carries the node id, which keys
                            // both weights and probabilities.
                            Integer id = new Integer((int)inst.value(0));
                            // weights is static and must hold a double[] for every test id before
                            // this runs; weightsTrain, also static, feeds buildClassifier above.
                            double[] weightArray = (double[])weights.get(id);
                            distr=ncl.distributionForInstance(inst, weightArray);

                            double[] probArray = (double[]) probabilities.get(id);
                            probArray[iLabel]=distr[1];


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
                    }else{

                        for(int n=0; n<test.size(); n++){
                            if(Thread.currentThread().isInterrupted()) return;

                            Node node = (Node) test.elementAt(n);
                            Integer id = new Integer(node.getId());
                            node = (Node) nodes.get(id);
                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
                            double[] probArray = (double[]) probabilities.get(id);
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

                    testInstances = setupInstancesBin(test, iLabel);
                    Instances trainInstances =  setupInstancesBin(train, iLabel);

                    ProbRNMultiHopMultiLabel prncl = new ProbRNMultiHopMultiLabel(minWeight, neighb);

                    double[] priors= DataSetHelper.computePriors(train, iLabel, type);
                    // This local id2Label hides the field of the same name until this branch ends.
                    HashMap id2Label = initializeWithPriors(testInstances, priors);


                    prncl.buildClassifier(trainInstances);
                    it.relaxationLabelingMultiLabel(prncl, testInstances, id2Label, g, iLabel, expert, result, th, minWeight,  maxIterations, probabilities, neighb, weightsMap, normWeight, type, numMax);

                }

                // This else-if pairs only with the RNstar test. The earlier algorithm checks are
                // independent ifs, and any one name matches at most one branch.
                if(algorithm.equals("RNstar")){

                    Instances trainInstances = setupInstancesBin(train, iLabel);
                    testInstances = setupInstancesBin(test, iLabel);

                    RNCMultiLabel rcl =  new  RNCMultiLabel();
                    rcl.buildClassifier(trainInstances);

                    id2Label = initializeWithZero(testInstances);
                    it.RNstarMultiLabel(rcl, testInstances, id2Label, g, iLabel, expert, result, weightsMap, th, probabilities, type);

                }else if(algorithm.equals("WeightedAvg_Logistic")||algorithm.equals("WeightedAvg_SVM")||algorithm.equals("WeightedAvg_LinearRegression")||algorithm.equals("WeightedAvg_DT")){

                    Object o = null;
                    int iterations = 0;
                    double []priors=DataSetHelper.computePriors(train, iLabel, type);
                    // In this branch the id2Label values are arrays: the priors first, then each
                    // node's class distribution. The IndRVS branches store Integer 0/1 instead.
                    id2Label=initializeWithPriors(test, priors);
                    Instances trainInstances = setupInstancesCountBin(train, iLabel, countTrain, "train");

                    if(algorithm.equals("WeightedAvg_SVM")){
                        o = new SMO();
                        ((SMO)o).setC(0.01);
                        ((SMO)o).setBuildLogisticModels(true);
                    }

                    if(algorithm.equals("WeightedAvg_DT")){
                        o = new J48();
                        ((J48)o).setUseLaplace(true);
                        ((J48)o).setMinNumObj(50);
                        ((J48)o).setSaveInstanceData(false);
                    }

                    if(algorithm.equals("WeightedAvg_Logistic")){
                        o = new Logistic();
                    }

                    if(algorithm.equals("WeightedAvg_LinearRegression")){
                        o = new ClassificationViaRegression();
                        String[] opt = new String [1];
                        opt[0]="-W weka.classifiers.functions.LinearRegression";
                        ((Classifier)o).setOptions(opt);
                    }

                    ((Classifier)o).buildClassifier(trainInstances);
                    // Length 2 matches the binary class distribution, so the assign at the start
                    // of the first pass reads zeros.
                    distr = new double[2];

                    DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(2);
                    DenseDoubleMatrix1D estimationPrivous = new DenseDoubleMatrix1D(2);

                    // Each pass rebuilds the neighbor-count features from the current id2Label
                    // estimates and reclassifies. Passes stop at maxIterations, or once the summed
                    // change of the mean class distribution is 0.00001 or less. With maxIterations
                    // 1 the change is never computed, so exactly one pass runs.
                    do{

                        estimationPrivous.assign(distr);
                        probabilitySumOld.assign(probabilitySum);

                        if(type.equals("heterogenous")){

                            countTest =((BipartGraph)g).countNeighborsClassesMultiLabelTest(test, iLabel, id2Label, weightsMap, nodes);
                        }else{
                            countTest = DataSetHelper.countNeighborsClassesMultiLabelTest(test, iLabel, id2Label, weightsMap, nodes);
                        }

                        testInstances = setupInstancesCountBin(test, iLabel, countTest, "test");

                        if(type.equals("heterogenous")){

                            for(int i=0; i<testInstances.numInstances(); i++){
                                if(Thread.currentThread().isInterrupted()) return;

                                BipartiteNode item = (BipartiteNode) test.elementAt(i);
                                Integer id = new Integer(item.getId());
                                item = (BipartiteNode) nodes.get(id);
                                Instance inst =(Instance) testInstances.instance(i);

                                distr = ((Classifier)o).distributionForInstance(inst);

                                if(maxIterations!=1){
                                    estimate.assign(distr);
                                    estimationPrivous.assign(estimate, Functions.plus);
                                }

                                // The distribution is stored right away, but countTest for this
                                // pass was built before the loop, so it only affects the next
                                // pass.
                                id2Label.put(id, distr);
                            }

                            if(maxIterations!=1){

                                // probabilitySum becomes the mean distribution over the test
                                // nodes, and probabilitySumOld becomes the absolute change from
                                // the previous mean. For example, a mean of (0.70, 0.30) moving to
                                // (0.69, 0.31) gives a change of 0.02, so another pass runs.
                                probabilitySum.assign(estimationPrivous).assign(Functions.div(testInstances.numInstances()));
                                probabilitySumOld.assign(probabilitySum, Functions.minus);
                                probabilitySumOld.assign(Functions.abs);

                            }
                        }else{

                            for(int i=0; i<testInstances.numInstances(); i++){
                                if(Thread.currentThread().isInterrupted()) return;

                                Node item = (Node) test.elementAt(i);
                                Integer id = new Integer(item.getId());
                                item = (Node) nodes.get(id);
                                Instance inst =(Instance) testInstances.instance(i);

                                distr = ((Classifier)o).distributionForInstance(inst);


                                if(maxIterations!=1){
                                    estimate.assign(distr);
                                    estimationPrivous.assign(estimate, Functions.plus);
                                }

                                id2Label.put(id, distr);
                            }

                            if(maxIterations!=1){

                                probabilitySum.assign(estimationPrivous).assign(Functions.div(testInstances.numInstances()));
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
                            // The class-1 probability of the final distribution becomes the node's
                            // score for this class.
                            probArray[iLabel]=probs[1];

                            HashMap ex = (HashMap) expert.get(id);
                            HashMap re = (HashMap) result.get(id);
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
            // Micro scores are computed over expert and result as they stand after this run.
            EvaluationMethods ev = new EvaluationMethods(expert, result, classes, int2label);
            ev.start();

            tmp_f1 = ev.getMicroF1();
            tmp_precision =  ev.getMicroPrecision();
            tmp_recall= ev.getMicroRecall();

            recall += tmp_recall;
            precision += tmp_precision;
            f1 += tmp_f1;
        }
        timer.stop();
        timer.display();

        // Averages over the runs. With numRuns 0 the run loop is skipped and all three become NaN
        // (0.0/0.0).
        recall=((double)recall/(double)numRuns);
        precision=((double)precision/(double)numRuns);
        f1=((double)f1/(double)numRuns);

        System.out.println(" RESULTS: recall: "+recall+" precision: "+precision+" f1: "+f1);

    }


}
