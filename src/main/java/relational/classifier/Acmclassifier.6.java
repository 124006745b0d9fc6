package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;
import java.util.HashMap;

import relational.evaluation.EvaluationMethods;
import relational.helper.DataSetHelper;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.core.FastVector;
import weka.core.Utils;

/**
 * Cross-validated voting over several per-relation models: for each test node the
 * class-probability vectors from all models are merged into one vector, and the node gets the
 * class with the largest merged value.
 */
public class Acmclassifier {

    public FastVector train;

    /**
     * These slots hold the caller's maps by reference for the length of a run; each maps an
     * Integer node id to a double[] of class probabilities.
     */
    private HashMap model1;
    private HashMap model2;
    private HashMap model3;
    private HashMap model4;
    private HashMap model5;

    /**
     * Must carry a "Node_Id" user datum mapping node ids to the graph's node objects before
     * combineModelsVoting is called.
     */
    public SparseGraph g;

    public Iterative iter;

    /**
     * After a full run these hold the mean of the per-fold metrics, not a sum.
     */
    public double acc = 0;
    public double f1 = 0;
    public double recall = 0;
    public double precision = 0;

    /**
     * Static, so one value is shared by every instance; it must be non-null before a run, since it
     * is compared with equals and passed on to evaluation.
     */
    public static String type;

    /**
     * Static and shared; only its size is read here, as the number of classes and so the length of
     * every merged vector.
     */
    static HashMap labels;

    /**
     * Preconditions: models.length is between 2 and 5 to reach a merging step, traintest holds at
     * least numFolds folds, and every test node's id is a key in every model map. A model that
     * lacks an id returns null from get, and the indexing that follows throws.
     */
    public void combineModelsVoting(HashMap[] models, int numFolds,
            FastVector[] traintest) {
        // Reset at the start so a second call on the same instance does not add onto the previous
        // run's averages.
        acc = 0;
        f1 = 0;
        recall = 0;
        precision = 0;
        // Test fold entries are resolved through this map so predictions are stored against the
        // graph's own node objects.
        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
        double tmp_acc = 0;
        double tmp_recall = 0;
        double tmp_precision = 0;
        double tmp_f1 = 0;
        iter = new Iterative();
        FastVector test = new FastVector();

        // cases fall through, so each model also fills all following slots
        for (int m = 0; m < models.length; m++) {
            // Example with 3 models: model1..model3 get models[0..2], and model4 and model5 both
            // get models[2]. This keeps the fall-through steps below from reading an unset slot.
            HashMap model = models[m];
            switch (m) {
            case 0:
                model1 = model;
            case 1:
                model2 = model;
            case 2:
                model3 = model;
            case 3:
                model4 = model;
            case 4:
                model5 = model;
            }

        }

        // Selects the first merging step. Any count outside 2..5 matches no case, so combProb
        // stays all zero and every node gets class 0.
        int numRels = models.length;
        // Fold k is the test set and the other folds form the training set. For example, with
        // numFolds 5 and k 2, training is folds 0, 1, 3 and 4.
        for (int k = 0; k < numFolds; k++) {
            // A fresh Iterative per fold means classified holds only this fold's predictions when
            // the evaluation reads it.
            iter = new Iterative();
            FastVector train = new FastVector();
            test = new FastVector();
            System.out.println("run " + k);
            // This is the fold object itself, not a copy; it is only read here.
            test = traintest[k];
            for (int j = 0; j < numFolds; j++) {
                if (j != k) {
                    train = DataSetHelper.add(train, traintest[j]);
                }
            }
            // Bipartite Graph
            if (type.equals("heterogenous")) {
                System.out.println("jaja");
                for (int i = 0; i < test.size(); i++) {
                    // Interruption ends the whole method at once. The metric fields then hold only
                    // the sums of the folds already finished, not averages.
                    if (Thread.currentThread().isInterrupted())
                        return;
                    // One slot per class. Every model vector must be at least this long, or the
                    // index loops below throw.
                    double[] combProb = new double[labels.size()];
                    // In this branch every fold entry must be a BipartiteNode, or the cast throws.
                    BipartiteNode node1 = (BipartiteNode) test.elementAt(i);
                    BipartiteNode node2 = (BipartiteNode) nodes
                            .get(node1.getId());
                    if (node2 == null) {
                        System.out.println("null");
                    }

                    // The model maps are keyed by Integer; HashMap compares keys with equals, so a
                    // newly boxed value finds the stored entry.
                    Integer id = new Integer(node2.getId());
                    // each case falls through into the following ones
                    switch (numRels) {
                    // Braces scope this case's prob1 and prob2 to the block. Without them they
                    // would clash with the declarations in case 3, because a switch body is a
                    // single scope.
                    case 2: {
                        double[] prob1 = (double[]) model1.get(id);
                        double[] prob2 = (double[]) model2.get(id);

                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // A zero entry counts as no opinion from that model. When both are
                            // positive the result is their mean, e.g. 0.6 and 0.2 give 0.4.
                            if (prob1[j] > 0 && prob2[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j]) / 2;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                } else {
                                    combProb[j] = 0;
                                }

                            }
                        }
                    }
                    case 3:
                        // Declared here without a block, these names stay in scope for cases 4 and
                        // 5. Those cases therefore reassign them instead of declaring them again.
                        double prob1[] = (double[]) model1.get(id);
                        double prob2[] = (double[]) model2.get(id);
                        double prob3[] = (double[]) model3.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All three positive gives the plain mean, e.g. 0.3, 0.6 and 0.9 give
                            // 0.6.
                            if (prob1[j] > 0 && prob2[j] > 0 && prob3[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j] + prob3[j]) / 3;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0 && prob3[j] == 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0 && prob3[j] == 0) {
                                    combProb[j] = prob1[j];
                                }
                                // Interrupt checks are spread through the long branch chains so a
                                // cancel from another thread is seen within one class slot.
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
                                combProb[j] = 0;
                            }
                        }
                    // When entered directly with a count of 4, the prob1..prob3 declared in case 3
                    // are in scope but unassigned. Assigning them first satisfies Java's
                    // definite-assignment rule.
                    case 4:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        // With fewer than four models, model4 holds the last real model, so this
                        // lookup still returns a vector.
                        double[] prob4 = (double[]) model4.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All four positive gives the mean, e.g. 0.2, 0.4, 0.6 and 0.8 give
                            // 0.5.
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
                                combProb[j] = 0;
                            }
                        }
                    // Every count from 2 to 5 ends in this step, so its result is what reaches
                    // maxIndex.
                    case 5:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        prob4 = (double[]) model4.get(id);
                        // With fewer than five models, model5 holds the last real model, so the
                        // lookup is never made on an unset slot.
                        double[] prob5 = (double[]) model5.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All five positive gives the mean, e.g. 0.1, 0.2, 0.3, 0.4 and 0.5
                            // give 0.3.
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
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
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
                                } else {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        // Ends the fall-through chain. Without it control would run past the last
                        // step and out of the switch anyway, so nothing more happens here.
                        break;
                    }
                    // Weka's maxIndex returns the first index holding the largest value. Ties,
                    // including an all-zero vector, go to the lowest class index.
                    int label = Utils.maxIndex(combProb);
                    System.out.println("Id " + node2.getId() + " " + label);
                    // Keyed by the graph's node object, with the class index boxed as the value;
                    // the evaluation below reads this map.
                    iter.classified.put(node2, new Integer(label));
                }
            } else {
                // The homogeneous path applies the same merging to plain Node entries.
                for (int i = 0; i < test.size(); i++) {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    double[] combProb = new double[labels.size()];
                    // In this branch every fold entry must be a Node, or the cast throws.
                    Node node1 = (Node) test.elementAt(i);
                    // A fold id missing from the graph's map gives null here, and the next line
                    // throws.
                    Node node2 = (Node) nodes.get(node1.getId());
                    Integer id = new Integer(node2.getId());
                    // each case falls through into the following ones
                    switch (numRels) {
                    // The braces keep prob1 and prob2 local to this case so case 3 can declare the
                    // same names.
                    case 2: {
                        double[] prob1 = (double[]) model1.get(id);
                        double[] prob2 = (double[]) model2.get(id);

                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            if (prob1[j] > 0 && prob2[j] > 0) {
                                combProb[j] = (prob1[j] + prob2[j]) / 2;
                            } else {
                                if (prob1[j] == 0 && prob2[j] > 0) {
                                    combProb[j] = prob2[j];
                                }
                                if (prob2[j] == 0 && prob1[j] > 0) {
                                    combProb[j] = prob1[j];
                                } else {
                                    combProb[j] = 0;
                                }

                            }
                        }
                    }
                    case 3:
                        double prob1[] = (double[]) model1.get(id);
                        double prob2[] = (double[]) model2.get(id);
                        double prob3[] = (double[]) model3.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All three positive gives the plain mean, e.g. 0.3, 0.6 and 0.9 give
                            // 0.6.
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
                                } else {
                                    combProb[j] = 0;
                                }
                            }
                        }
                    // prob1..prob3 are the case 3 variables, still in scope; they are assigned
                    // before use, which covers entering the switch directly here.
                    case 4:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        double[] prob4 = (double[]) model4.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All four positive gives the mean, e.g. 0.2, 0.4, 0.6 and 0.8 give
                            // 0.5.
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
                                } else {
                                    combProb[j] = 0;
                                }
                            }
                        }
                    // All counts from 2 to 5 reach this step last, and its combProb is the one
                    // that picks the label.
                    case 5:
                        prob1 = (double[]) model1.get(id);
                        prob2 = (double[]) model2.get(id);
                        prob3 = (double[]) model3.get(id);
                        prob4 = (double[]) model4.get(id);
                        double[] prob5 = (double[]) model5.get(id);
                        for (int j = 0; j < combProb.length; j++) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // All five positive gives the mean, e.g. 0.1, 0.2, 0.3, 0.4 and 0.5
                            // give 0.3.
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
                                        && prob3[j] == 0 && prob4[j] > 0
                                        && prob5[j] == 0) {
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
                                } else {
                                    combProb[j] = 0;
                                }
                            }
                        }
                        break;
                    }
                    // First-maximum rule: ties and an all-zero vector yield class 0.
                    int label = Utils.maxIndex(combProb);
                    iter.classified.put(node2, new Integer(label));
                }
            }
            // The metrics are computed per fold from this fold's predictions only, because iter
            // was recreated at the top of the fold.
            EvaluationMethods ev = new EvaluationMethods();
            // computeAccuracy is static and is called through the class; the instance ev serves
            // the confusion matrix and the three getters.
            tmp_acc = EvaluationMethods.computeAccuracy(iter.classified, type);
            ev.confusionMatrix(iter.classified, labels.size(), type);
            tmp_precision = ev.getPrecision();
            tmp_recall = ev.getRecall();
            tmp_f1 = ev.getF1();
            // Summed over folds here and divided once after the loop.
            acc += tmp_acc;
            recall += tmp_recall;
            precision += tmp_precision;
            f1 += tmp_f1;
        }

        // An unweighted mean over folds, so each fold counts equally whatever its size. Fold
        // accuracies 0.8 and 0.6 give 0.7 even when one fold is larger.
        acc /= numFolds;
        recall /= numFolds;
        precision /= numFolds;
        f1 /= numFolds;
        System.out.println("Voting acc: " + acc + " recall: " + recall
                + " precision: " + precision + " f1: " + f1);

    }

}
