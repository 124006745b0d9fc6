package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import relational.evaluation.EvaluationMethods;
import relational.helper.DataSetHelper;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.classifiers.functions.Logistic;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/** Evaluation of relational classification with a stacked logistic classifier of the Weka Toolbox.
 */
public class Acmclassifier {

  /**Training instances.
   * @uml.property  name="train"
   */
  public FastVector train;

  /**Model.
   * @uml.property  name="model1"
   */
  private HashMap model1;

  /**Model.
   * @uml.property  name="model2"
   */
  private HashMap model2;

  /**Model.
   * @uml.property  name="model3"
   */
  private HashMap model3;

  /**Model.
   * @uml.property  name="model4"
   */
  private HashMap model4;

  /**Model.
   * @uml.property  name="model5"
   */
  private HashMap model5;

  /**Graph.
   * @uml.property  name="g"
   */
  public SparseGraph g;

  HashMap int2label = new HashMap();

  /**Micro f1-value.
   * @uml.property  name="micro_f1"
   */
  public double micro_f1 = 0.0;

  /**Micro recall.
   * @uml.property  name="micro_recall"
   */
  public double micro_recall = 0.0;

  /**Iterative algorithm.
   * @uml.property  name="iter"
   */
  public Iterative iter;

  /**Micro precision.
   * @uml.property  name="micro_precision"
   */
  public double micro_precision = 0.0;

  /**Accuracy.
   * @uml.property  name="acc"
   */
  public double acc = 0.0;

  /**F1-value.
   * @uml.property  name="f1"
   */
  public double f1 = 0.0;

  /**Recall.
   * @uml.property  name="recall"
   */
  public double recall = 0.0;

  /**Precision.
   * @uml.property  name="precision"
   */
  public double precision = 0.0;

  /**Type of data source.
   * @uml.property  name="type"
   */
  public static String type;

  /**Labels.
   * @uml.property  name="labels"
   */
  static HashMap labels;

  /**Evaluates with stacking algorithm, one binary classifier per class.
   * @param numFolds number of folds
   * @param models classifier models
   * @param th threshold
   * @param traintest the folds
   * @throws Exception
   */
  public void evaluateWithStackingMulti(
      int numFolds, HashMap[] models, double th, FastVector[] traintest) throws Exception {
    HashMap expert = new HashMap();
    HashMap result = new HashMap();

    HashMap ex;
    HashMap re;

    int[] classes = new int[this.labels.size()];
    for (int i = 0; i < classes.length; i++){
      // On interrupt the method returns at once, and the micro fields keep their earlier values.
      if(Thread.currentThread().isInterrupted()) return;
      classes[i] = i;
    }

    // initlialization
    HashMap nodes = (HashMap) this.g.getUserDatum("Node_Id");
    // Every node id in the graph's "Node_Id" map gets empty per-class count maps. A test node
    // whose id is missing here makes ex and re null below.
    Iterator it = nodes.keySet().iterator();
    while(it.hasNext()){
      if(Thread.currentThread().isInterrupted()) return;
      Integer id = (Integer)it.next();
      expert.put(id,new HashMap(labels.size()));
      result.put(id,new HashMap(labels.size()));
    }
    // This method reports only the micro fields. f1, recall and precision stay zero.
    f1 = 0; recall = 0; precision = 0;
    FastVector test = new FastVector();
    // Because of the fall-through, after this loop field modelN holds models[N-1], and the fields
    // past the last given model repeat it. With three models, model3, model4 and model5 all hold
    // models[2]. Models past index 4 are never stored.
    for(int m = 0; m < models.length; m++){
      if(Thread.currentThread().isInterrupted()) return;
      HashMap model = models[m];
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
    // Counts in expert and result add up over all folds. A node that sits in several test folds is
    // counted once per fold.
    for(int k=0; k<numFolds; k++) {

      this.iter = new Iterative(); //in order to initialize it

      FastVector train = new FastVector();
      test = new FastVector();

      System.out.println("run " + k);
      test = traintest[k];

      // The training set joins every fold except k, so traintest needs at least numFolds entries.
      for(int j=0; j<numFolds; j++) {
        if(j!=k) { //k-th element is for test, others for train
          train = DataSetHelper.add(train, traintest[j]);
        }
      }

      // type must be set before this call. The "heterogenous" branch casts test elements to
      // BipartiteNode, and the other branch casts them to Node.
      if(type.equals("heterogenous")){
        for(int j = 0; j < classes.length; j++){
          if(Thread.currentThread().isInterrupted()) return;
          // Each class gets its own binary logistic classifier, trained on the features stacked
          // from models.
          Instances trainInstances = setupInstancesBinStack(train, j, models);
          Logistic cl = new Logistic();
          cl.buildClassifier(trainInstances);

          Instances testInstances = setupInstancesBinStack(test, j, models);

          for(int i = 0; i < testInstances.numInstances(); i++){
            if(Thread.currentThread().isInterrupted()) return;
            Instance inst = testInstances.instance(i);
            // Row i of testInstances is matched to element i of the test fold, so
            // setupInstancesBinStack must keep the fold's order and emit one row per element.
            BipartiteNode node = (BipartiteNode)test.elementAt(i);
            Integer id = new Integer(node.getId());
            ex = (HashMap)expert.get(id);
            re = (HashMap)result.get(id);
            // Index 1 of the distribution is read as the probability of membership in class j. The
            // threshold is inclusive: with th 0.5, a value of exactly 0.5 counts as predicted.
            double v = cl.distributionForInstance(inst)[1];
            if(v >= th){
              Integer l = (Integer)re.get(new Integer(j));
              if(l == null) l = new Integer(0);
              re.put(new Integer(j), new Integer((l.intValue() + 1)));

            }
            // A class value of 1.0 marks the node as truly belonging to class j. It is counted
            // apart from the prediction, so the evaluation can compare the two maps.
            if(inst.classValue() == 1.0){
              Integer l = (Integer) ex.get(new Integer(j));
              if(l == null) l = new Integer(0);
              ex.put(new Integer(j), new Integer((l.intValue() + 1)));
            }
          }
        }
      }
      else{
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
            double v = cl.distributionForInstance(inst)[1];
            if(v >= th){
              Integer l = (Integer)re.get(new Integer(j));
              if(l == null) l = new Integer(0);
              re.put(new Integer(j), new Integer((l.intValue() + 1)));

            }
            if(inst.classValue() == 1.0){
              Integer l = (Integer) ex.get(new Integer(j));
              if(l == null) l = new Integer(0);
              ex.put(new Integer(j), new Integer((l.intValue() + 1)));
            }
          }
        }
      }

    }// end for(run)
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

    // The sums are reset so that the averages cover only this call.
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

      Hashtable classified = new Hashtable();
      Instances trainInstances = setupInstancesStack(train, labels, models);
      Logistic cl = new Logistic();
      cl.buildClassifier(trainInstances);

      Instances testInstances = setupInstancesStack(test, labels, models);

      for(int i = 0; i < testInstances.numInstances(); i++){
        if(Thread.currentThread().isInterrupted()) return;
        Instance inst = testInstances.instance(i);
        double distr[] = cl.distributionForInstance(inst);
        // The most probable class is chosen, and on a tie Weka's maxIndex returns the first index.
        int label = Utils.maxIndex(distr);
        classified.put(inst, new Integer(label));
      }

      EvaluationMethods ev = new EvaluationMethods();
      tmp_acc = EvaluationMethods.computeAccuracyInst(classified);
      // labels.size() gives the number of classes, so the confusion matrix is labels.size() by
      // labels.size().
      ev.confusionMatrixInst(classified, labels.size());
      tmp_precision = ev.getPrecision();
      tmp_recall = ev.getRecall();
      tmp_f1 = ev.getF1();

      this.acc = this.acc + tmp_acc;
      this.recall = this.recall + tmp_recall;
      this.precision = this.precision + tmp_precision;
      this.f1 = this.f1 + tmp_f1;

    }
    // This is the mean over folds, and each fold weighs the same whatever its size. Fold
    // accuracies 0.8 and 0.6 give 0.7.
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
