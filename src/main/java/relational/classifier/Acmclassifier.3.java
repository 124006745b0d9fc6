package relational.classifier;

import cern.colt.Timer;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Functions;

import edu.uci.ics.jung.graph.impl.SparseGraph;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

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
import weka.core.Utils;

/**
 * Runs fold-based collective classification over graph g and reports accuracy, recall, precision
 * and f1 averaged over runs. The algorithm is chosen by exact name string.
 */
public class Acmclassifier {

	/** The training items. */
	public FastVector train;

	/** The test items. */
	public FastVector test;

	/** The neighbor edges of the training items, indexed by id. */
	public static Object[] weightsTrain;

	/** The graph. */
	public SparseGraph g;

	/** The numbers of neighbors. */
	public int neighb = 10;

	HashMap id2Label = new HashMap();

	/** The weights of edges. */
	public static HashMap weights;

	/** The minimum weight. */
	public double minWeight = 2;

	/** The ids of nodes in probability format. */
	public HashMap probabilities;

	/** Maximun number of iterations. */
	public int maxIterations = 60;

	/** The numbers of paths between nodes. */
	public int numMax = 2;

	/** The iterative algorithm. */
	public Iterative iter;

	/** The accuracy, f1, recall and precision of classes. */
	public double acc = 0, f1 = 0, recall = 0, precision = 0;

	/** The type of the graph (heterogeneous or homogeneous). */
	public static String type;

	/** The maximum number of neighbors. */
	public int maxNumNeighbors = 50;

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
		FastVector test, train;
		HashMap countTrain = null, countTest = null;
		this.probabilities = new HashMap();
		double tmp_acc = 0, tmp_acc1 = 0, tmp_recall = 0, tmp_precision = 0, tmp_f1 = 0, acc1 = 0;
		this.acc = 0;
		this.f1 = 0;
		this.recall = 0;
		this.precision = 0;
		HashMap normWeight = new HashMap();
		// GET timer and date
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("HH_dd_MM");
		Timer timer = new Timer();
		df.format(dt);
		timer.start();
		HashMap id2Priors = new HashMap();
		HashMap idSort = null;
		int countIt;
		int[] classes = new int[labels.size()];
		Object o = null;
		for (int i = 0; i < classes.length; i++) {
			classes[i] = i;
		}
		HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
		Iterator iterator = nodes.values().iterator();
		// Probability slots for every graph node are created only for multi-run evaluation. type
		// must equal one of these exact spellings, otherwise the map stays empty.
		if (type.equals("heterogenous") && numRuns > 1) {
			while (iterator.hasNext()) {
				BipartiteNode item = (BipartiteNode) iterator.next();
				Integer id = new Integer(item.getId());
				this.probabilities.put(id, new double[classes.length]);
			}
		}
		else {
			if (type.equals("homogenous") && numRuns > 1) {
				while (iterator.hasNext()) {
					Node item = (Node) iterator.next();
					Integer id = new Integer(item.getId());
					this.probabilities.put(id, new double[classes.length]);
				}
			}
		}

		this.iter = new Iterative();

		// loop through runs
		for (int k = 0; k < numRuns; k++) {
			train = new FastVector();
			test = new FastVector();
			System.out.println("run " + k);
			test = traintest[k];
			// The training set is the union of all folds except k; fold k is the test set.
			for (int j = 0; j < numRuns; j++) {
				if (j != k) {
					train = DataSetHelper.add(train, traintest[j]);
				}
			}
			// With a single run, fold 0 is the test set and fold 1 the training set, so traintest
			// needs at least two entries. Probabilities then cover only the test ids.
			if (numRuns == 1) {
				train = traintest[numRuns];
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
			// Heterogeneous graphs load normalized weights precomputed for fold k, so that file
			// must exist. Homogeneous graphs compute them and write the per-fold file.
			if (algorithm.equals("PRNMultiHop")) {
				if (type.equals("heterogenous")) {
					normWeight =  DataSetHelper.loadHashmap("./cora_author_weights_normalized" + k + ".ser");
				}
				else {
					normWeight = DataSetHelper.normalizeWeights(g, test, weightsMap);
					DataSetHelper.saveHashMap("./cora_citation_weights_normalized" + k + ".ser", normWeight);
				}
			}

			// If we use indirect algs
			if (algorithm.equals("IndRVS_Logistic") || algorithm.equals("IndRVS_LinearRegression") || algorithm.equals("IndRVS_SVM") || algorithm.equals("IndRVS_DT")) {
				// Gives each graph id a position 0..n-1 in the key order of nodes. The feature
				// builders receive this as idSort, so nodes must not change during the run.
				idSort = new HashMap();
				Iterator it1 = nodes.keySet().iterator();
				int j = 0;
				while (it1.hasNext()) {
					Integer id = (Integer) it1.next();
					idSort.put(id, new Integer(j));
					j++;
					// An interrupt returns the field acc, which holds only the sum over finished
					// runs, not yet divided by numRuns.
					if (Thread.currentThread().isInterrupted()) {
						return acc;
					}
				}
				o = null;
				this.iter.classified = new Hashtable();
				int numClasses = labels.size();
				this.id2Label = new HashMap();
				// Training features are built with every test node at zero; test passes later
				// start from the prior class instead.
				this.id2Label = initializeWithZero(test);
				HashMap cosSimTrain = IndirectScoreMulti.computeCosineSimMulti(train, this.id2Label, idSort, "train", numClasses, weightsMap, nodes, type);
				Instances trainInstances = setupInstancesCount(train, cosSimTrain);
				if (algorithm.equals("IndRVS_Logistic")) {
					o = new Logistic();
				}
				if (algorithm.equals("IndRVS_SVM")) {
					o = new SMO();
					((SMO) o).setC(0.01);

				}
				// Logistic models make SMO's distributionForInstance return fitted probabilities
				// instead of hard 0/1 votes.
				if (algorithm.equals("IndRVS_SVM")) {
					((SMO) o).setBuildLogisticModels(true);
				}
				if (algorithm.equals("IndRVS_LinearRegression")) {
					o = new ClassificationViaRegression();
					String opt[] = new String[1];
					opt[0] = "-W weka.classifiers.functions.LinearRegression";
					((Classifier) o).setOptions(opt);
				}
				// Laplace smoothing avoids zero-probability leaves; each leaf needs at least 50
				// training rows here.
				if (algorithm.equals("IndRVS_DT")) {
					o = new J48();
					((J48) o).setUseLaplace(true);
					((J48) o).setMinNumObj(50);
					((J48) o).setSaveInstanceData(false);
				}
				((Classifier) o).buildClassifier(trainInstances);

				int iterations = 0;
				double distr[];
				double[] prior = DataSetHelper.computePriors(train, labels, type);
				countIt = 0;
				distr = new double[labels.size()];
				HashMap newId2ClassProb = new HashMap();
				this.id2Label = initializeWithPriorClass(test, prior);
				HashMap cosSimTest = new HashMap();
				do {
					if (Thread.currentThread().isInterrupted()) {
						return acc;
					}
					countIt = 0;
					System.out.println("test");
					cosSimTest = IndirectScoreMulti.computeCosineSimMulti(test, this.id2Label, idSort, "test", numClasses, weightsMap, nodes, type);
					Instances testInstances = setupInstancesCount(test, cosSimTest);
					if (type.equals("heterogenous")) {
						// Row n of testInstances must correspond to test.elementAt(n); the node id
						// is taken from the test vector, not from the instance.
						for (int n = 0; n < testInstances.numInstances(); n++) {
							int estim;
							Instance inst = testInstances.instance(n);
							BipartiteNode item = (BipartiteNode) test.elementAt(n);
							Integer id = new Integer(item.getId());
							item = (BipartiteNode) nodes.get(id);
							distr = ((Classifier) o).distributionForInstance(inst);
							double[] probabil = (double[]) this.probabilities.get(id);
							probabil = distr;
							this.probabilities.put(id, probabil);
							// With maxIterations of 1, only probabilities is filled: classified
							// stays empty for this run and countIt stays 0, so the loop ends after
							// one pass.
							if (maxIterations != 1) {
								estim = ((Integer) this.id2Label.get(id));
								System.out.println(estim);
								int label = Utils.maxIndex(distr);
								System.out.println(label);
								if (estim != label) {
									countIt += 1;
								}
								this.iter.classified.put(item, new Integer(label));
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
							item = (Node) nodes.get(id);
							distr = ((Classifier) o).distributionForInstance(inst);
							double[] probabil = (double[]) this.probabilities.get(id);
							probabil = distr;
							this.probabilities.put(id, probabil);
							if (maxIterations != 1) {
								estim = ((Integer) this.id2Label.get(id));
								int label = Utils.maxIndex(distr);
								if (estim != label) {
									countIt += 1;
								}
								this.iter.classified.put(item, new Integer(label));
								newId2ClassProb.put(id, new Integer(label));
							}
						}
					}
					// New labels are merged only after the whole pass, so every test node in a
					// pass is scored from the same previous labels.
					this.id2Label.putAll(newId2ClassProb);
					iterations += 1;
					System.out.println("count " + countIt);
				} while (iterations < maxIterations && countIt > 5);
				System.out.println("iterations: " + iterations);
			}

			// If we use direct wvrn
			if (algorithm.equals("WeightedAvg_SVM") || algorithm.equals("WeightedAvg_DT") || algorithm.equals("WeightedAvg_Logistic") || algorithm.equals("WeightedAvg_LinearRegression")) {
				o = null;
				this.iter.classified = new Hashtable();
				double[] prior = DataSetHelper.computePriors(train, labels, type);
				// Here id2Label holds a prior distribution per test id and is overwritten with
				// each new distribution. countTest is built before the pass, so the changes take
				// effect in the next pass.
				this.id2Label = initializeWithPriors(test, prior);
				int iterations = 0;
				if (type.equals("heterogenous")) {
					countTrain = ((BipartGraph) g).countNeighborsClassesTrain(train, this.id2Label, weightsMap, nodes);
				}
				else {
					countTrain = DataSetHelper.countNeighborsClassesTrain(train, this.id2Label, weightsMap, nodes, labels.size());
				}
				Instances trainInstances = setupInstancesCount(train, countTrain);
				if (algorithm.equals("WeightedAvg_SVM")) {
					o = new SMO();
					((SMO) o).setC(0.01);
				}
				if (algorithm.equals("WeightedAvg_SVM")) {
					((SMO) o).setBuildLogisticModels(true);
				}
				// Leaves here need at least 20 training rows.
				if (algorithm.equals("WeightedAvg_DT")) {
					o = new J48();
					((J48) o).setUseLaplace(true);
					((J48) o).setMinNumObj(20);
					((J48) o).setSaveInstanceData(false);
				}
				if (algorithm.equals("WeightedAvg_Logistic")) {
					o = new Logistic();
				}
				if (algorithm.equals("WeightedAvg_LinearRegression")) {
					o = new ClassificationViaRegression();
					String opt[] = new String[1];
					opt[0] = "-W weka.classifiers.functions.LinearRegression";
					((Classifier) o).setOptions(opt);
				}
				((Classifier) o).buildClassifier(trainInstances);

				int numClasses = labels.size();
				double distr[] = new double[numClasses];
				DenseDoubleMatrix1D estimate = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D probabilitySum = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D probabilitySumOld = new DenseDoubleMatrix1D(numClasses);
				DenseDoubleMatrix1D estimationPrivous = new DenseDoubleMatrix1D(numClasses);
				do {
					// Each pass starts this sum from the last distribution of the previous pass
					// (all zeros on the first pass), then adds every test node's distribution to
					// it.
					estimationPrivous.assign(distr);
					probabilitySumOld.assign(probabilitySum);
					if (type.equals("heterogenous")) {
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
							distr = ((Classifier) o).distributionForInstance(inst);
							this.id2Label.put(id, distr);
							if (maxIterations != 1) {
								estimate.assign(distr);
								estimationPrivous.assign(estimate, Functions.plus);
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
							distr = ((Classifier) o).distributionForInstance(inst);
							this.id2Label.put(id, distr);
							if (maxIterations != 1) {
								estimate.assign(distr);
								estimationPrivous.assign(estimate, Functions.plus);
							}
						}
					}

					// Mean class distribution over the test set, e.g. sums (1.2, 1.8) over 3 nodes
					// give (0.4, 0.6). The per-class absolute change from the previous pass is
					// then summed, and the loop stops once that total is at most 0.00001. An empty
					// test set yields NaN, which also ends the loop.
					probabilitySum.assign(estimationPrivous).assign(Functions.div(testInstances.numInstances()));
					probabilitySumOld.assign(probabilitySum, Functions.minus);
					probabilitySumOld.assign(Functions.abs);
					iterations += 1;
				} while (iterations < maxIterations && probabilitySumOld.zSum() > 0.00001);
				System.out.println("iterations:" + iterations);
				// The final label is the argmax of the last distribution. probabilities shares
				// that same array.
				if (type.equals("heterogenous")) {
					for (int j = 0; j < test.size(); j++) {
						if (Thread.currentThread().isInterrupted()) {
							return acc;
						}
						BipartiteNode item = (BipartiteNode) test.elementAt(j);
						Integer id = new Integer(item.getId());
						item = (BipartiteNode) nodes.get(id);
						double probs[] = (double[]) this.id2Label.get(id);
						double[] probabil = (double[]) this.probabilities.get(id);
						probabil = probs;
						this.probabilities.put(id, probabil);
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
						double probs[] = (double[]) this.id2Label.get(id);
						double[] probabil = (double[]) this.probabilities.get(id);
						probabil = probs;
						this.probabilities.put(id, probabil);
						int label = Utils.maxIndex(probs);
						this.iter.classified.put(item, new Integer(label));
					}
				}
			}
			if (algorithm.equals("RNstar")) {

				System.out.println("RNstar");
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);

				// This local map shadows the id2Label field, which RNstar leaves untouched.
				HashMap id2Label = initializeWithZero(testInstances);
				// Train Relational Neighbor Classifier
				RelationalNeighborClassifier rcl = new RelationalNeighborClassifier();
				rcl.buildClassifier(trainInstances);
				this.iter.RNstar(rcl, testInstances, this.g, id2Label, weightsMap, this.probabilities, type);

			}
			if (algorithm.equals("PRNstar")) {
				System.out.println("PRNstar");

				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);

				// Train probabilistic relational neighbor classifier
				ProbRNClassifier prncl = new ProbRNClassifier(labels);
				prncl.buildClassifier(trainInstances);
				// PRNstar takes priors from the trained classifier; the hop variants compute them
				// from the training set.
				id2Priors = initializeWithPriors(testInstances, prncl.priors);
				this.iter.relaxationLabeling(prncl, testInstances, id2Priors, this.g, this.maxIterations, weightsMap, this.probabilities, type);
			}
			
			if (algorithm.equals("PRN2Hop")){
				System.out.println("PRN2Hop");
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);
				
				ProbRN2Hop prncl = new ProbRN2Hop( labels, this.neighb);
				double[] priors = DataSetHelper.computePriors(train, labels, type);
				HashMap id2Label = initializeWithPriors(testInstances, priors);
				prncl.buildClassifier(trainInstances);
				this.iter.relaxationLabeling(prncl, testInstances, id2Label, this.g, this.maxIterations, this.neighb, weightsMap, this.probabilities, type);
			}
			
			if (algorithm.equals("PRNMultiHop")){
				System.out.println("PRNMultiHop");
				Instances testInstances = setupInstances(test, labels);
				Instances trainInstances = setupInstances(train, labels);
				
				ProbRNMultiHop prncl = new ProbRNMultiHop(labels, this.minWeight, this.neighb);
				double[] priors = DataSetHelper.computePriors(train, labels, type);
				HashMap id2Label = initializeWithPriors(testInstances, priors);
				prncl.buildClassifier(trainInstances);
				this.iter.relaxationLabeling(prncl, testInstances, id2Label, this.g, this.maxIterations, this.minWeight, weightsMap, normWeight, this.probabilities, type, this.neighb, this.numMax);
			}

			if (algorithm.equals("WeightedNaiveBayes")) {
				this.iter.classified = new Hashtable();
				int iterations = 0;
				double prior[] = DataSetHelper.computePriors(train, labels, type);
				countIt = 0;
				this.id2Label = initializeWithPriorClass(test, prior);
				// Relies on the static weightsTrain and weights holding entries for the training
				// and test ids.
				Instances trainInst = setupInstancesWithNeighbors(train, labels, this.id2Label, this.maxNumNeighbors, weightsMap, nodes, "train");
				WeightedNaiveBayes ncl = new WeightedNaiveBayes();
				ncl.buildClassifier(trainInst, weightsTrain);
				do {
					countIt = 0;
					Instances testInst = setupInstancesWithNeighbors(test, labels, this.id2Label, this.maxNumNeighbors, weightsMap, nodes, "test");
					if (type.equals("heterogenous")) {
						for (int j = 0; j < testInst.numInstances(); j++) {
							if (Thread.currentThread().isInterrupted()) {
								return acc;
							}
							Instance inst = testInst.instance(j);
							// Attribute 0 of each instance carries the node id.
							Integer id = new Integer((int) inst.value(0));
							BipartiteNode item = (BipartiteNode) nodes.get(id);
							double[] weightArray = (double[]) weights.get(id);
							int label = ncl.classifyInstance(inst, weightArray, this.probabilities);
							this.iter.classified.put(item, new Integer(label));
							int estim = ((Integer) this.id2Label.get(id));
							// The label is written immediately, but testInst was built before the
							// pass, so it affects only the next pass.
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
			// Algorithms that record labels per graph node are scored by node type; the others are
			// scored per instance.
			if (algorithm.equals("WeightedAvg_Logistic") || algorithm.equals("WeightedNaiveBayes") || algorithm.equals("IndRVS_Logistic") || algorithm.equals("IndRVS_SVM") || algorithm.equals("IndRVS_LinearRegression") || algorithm.equals("IndRVS_DT") || algorithm.equals("WeightedAvg_SVM") || algorithm.equals("WeightedAvg_LinearRegression") || algorithm.equals("WeightedAvg_DT")) {
				tmp_acc = EvaluationMethods.computeAccuracy(this.iter.classified, type);
				ev.confusionMatrix(this.iter.classified, labels.size(), type);

			}
			else {
				tmp_acc = EvaluationMethods.computeAccuracyInst(this.iter.classified);
				ev.confusionMatrixInst(this.iter.classified, labels.size());

			}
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
		// Averages over runs. numRuns of 0 skips the loop and gives NaN.
		this.acc /= numRuns;
		this.recall /= numRuns;
		this.precision /= numRuns;
		this.f1 /= numRuns;
		System.out.println("acc: " + this.acc + " recall: " + this.recall + " precision: " + this.precision + " f1: " + this.f1);
		timer.stop();
		timer.display();
		return this.acc;
	}

}
