package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;
import java.util.HashMap;
import java.util.Iterator;

import relational.evaluation.EvaluationMethods;
import relational.helper.DataSetHelper;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.core.FastVector;

/**
 * Combines several per-relation class-probability models for the nodes of graph g and scores the
 * combined prediction over cross-validation folds.
 */
public class Acmclassifier {

    public FastVector train;
    private HashMap model1;
    private HashMap model2;
    private HashMap model3;
    private HashMap model4;
    private HashMap model5;
    public SparseGraph g;
    /**
     * Handed to EvaluationMethods together with the class indices. It starts empty, and nothing in
     * this class fills it.
     */
    HashMap int2label = new HashMap();
    /**
     * Set after each fold from the evaluation of the accumulated counts, so it holds the last
     * fold's figure.
     */
    public double micro_f1 = 0.0;
    public double micro_recall = 0.0;
    /**
     * Replaced with a new instance at the start of every fold.
     */
    public Iterative iter;
    public double micro_precision = 0.0;
    public double f1 = 0.0;
    public double recall = 0.0;
    public double precision = 0.0;
    /**
     * Shared by all instances. The value "heterogenous" makes test folds be read as BipartiteNode
     * objects.
     */
    public static String type;
    /**
     * Shared by all instances. Only its size is read here, as the number of classes.
     */
    static HashMap labels;
    /**
     * *
     * perform voting over the combined relation models
     */
    
     public void combineModelsVotingMulti(int numFolds, double th, HashMap[] models, FastVector[] traintest) {
        // numFolds folds are read from traintest, th is the cut-off on the combined probability,
        // and models holds one id-to-probability map per relation, whose count picks the switch
        // case below.
        HashMap expert = new HashMap();
        HashMap result = new HashMap();
        // Class indices run from 0 to labels.size() - 1, so labels must be set before this call
        // and every model's probability array must have at least that many entries.
        int[] classes = new int[labels.size()];
        for (int i = 0; i < classes.length; i++) {
            // Every interrupt check leaves the method at once. The fold in progress is not
            // evaluated, nothing is printed, and the micro fields keep the values of the last
            // finished fold.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            classes[i] = i;
        }
        // Every test node's id must be a key of this "Node_Id" map. expert and result get an entry
        // only for those ids, and a test node missing from it would leave ex and re null when its
        // counts are updated.
        HashMap nodes = (HashMap) g.getUserDatum("Node_Id");
        for (Iterator it = nodes.keySet().iterator(); it.hasNext();) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Integer id = (Integer) it.next();
            // The per-node maps are built once for all folds, so counts keep growing from fold to
            // fold and each evaluation below sees the totals of every fold run so far.
            expert.put(id, new HashMap(labels.size()));
            result.put(id, new HashMap(labels.size()));

        }
        // These three are reset here and set nowhere else in this method; the scores come out in
        // the micro fields.
        f1 = 0.0;
        recall = 0.0;
        precision = 0.0;
        // test is reassigned to the fold's own vector at the start of every fold.
        FastVector test = new FastVector();

        for (int m = 0; m < models.length; m++) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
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
        // The number of models given decides which switch case the combination starts at.
        int numRels = models.length;

        // Fold k is the test set and every other fold is joined into the training list, so
        // traintest must hold at least numFolds entries.
        for (int k = 0; k < numFolds; k++) {

            // A new Iterative and a fresh training list are made for each fold. The local train
            // hides the public field of the same name, which this method leaves untouched.
            iter = new Iterative();
            FastVector train = new FastVector();

            test = new FastVector();

            // Progress output, one line per fold index.
            System.out.println("run " + k);

            test = traintest[k];

            for (int j = 0; j < numFolds; j++) {

                if (j != k) {
                    train = DataSetHelper.add(train, traintest[j]);
                }

            }

            for (int j = 0; j < classes.length; j++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // combProb restarts at 0 for each class but not for each node. When numRels is not
                // 2 to 5, no case matches and every node keeps that 0 for the class.
                double combProb = 0;
                // The type string picks the element class. With "heterogenous" the test folds must
                // hold BipartiteNode objects, otherwise Node objects, or the cast throws. type
                // must be set, since calling equals on a null type throws.
                if (type.equals("heterogenous")) {
                    for (int i = 0; i < test.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        BipartiteNode node = (BipartiteNode) test.elementAt(i);
                        Integer id = new Integer(node.getId());
                        // ex counts the classes the node really has and re the classes the vote
                        // assigned, both keyed by class index.
                        HashMap ex = (HashMap) expert.get(id);
                        HashMap re = (HashMap) result.get(id);



                        // each case falls through into the next one
                        switch (numRels) {
                            case 2:

                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                // Each model maps a node id to its per-class probability array. A
                                // model with no entry for a test node returns null, and the
                                // indexing below throws.
                                double[] prob1 = ((double[]) model1.get(id));
                                double[] prob2 = ((double[]) model2.get(id));
                                if (prob1[j] > 0 && prob2[j] > 0) {
                                    // Worked example: 0.6 and 0.4 from the two models give (0.6 +
                                    // 0.4) / 2 = 0.5.
                                    combProb = (prob1[j] + prob2[j]) / 2;
                                } else {
                                    if (prob1[j] == 0 && prob2[j] > 0) {
                                        combProb = prob2[j];
                                    }
                                    if (prob2[j] == 0 && prob1[j] > 0) {
                                        combProb = prob1[j];
                                    } else {
                                        combProb = 0;
                                    }
                                }
                            case 3:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1b = ((double[]) model1.get(id));
                                double[] prob2b = ((double[]) model2.get(id));
                                double[] prob3b = ((double[]) model3.get(id));

                                if (prob1b[j] > 0 && prob2b[j] > 0 && prob3b[j] > 0) {
                                    // Worked example: 0.3, 0.6 and 0.9 give 1.8 / 3 = 0.6.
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
                                    combProb = 0;
                                }
                            case 4:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1c = ((double[]) model1.get(id));
                                double[] prob2c = ((double[]) model2.get(id));
                                double[] prob3c = ((double[]) model3.get(id));
                                double[] prob4c = ((double[]) model4.get(id));




                                if (prob1c[j] > 0 && prob2c[j] > 0 && prob3c[j] > 0 && prob4c[j] > 0) {
                                    // Worked example: 0.2, 0.4, 0.6 and 0.8 give 2.0 / 4 = 0.5.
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
                                    combProb = 0;
                                }

                            case 5:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }
                                double[] prob1d = ((double[]) model1.get(id));
                                double[] prob2d = ((double[]) model2.get(id));
                                double[] prob3d = ((double[]) model3.get(id));
                                double[] prob4d = ((double[]) model4.get(id));
                                double[] prob5d = ((double[]) model5.get(id));

                                if (prob1d[j] > 0 && prob2d[j] > 0 && prob3d[j] > 0 && prob4d[j] > 0 && prob5d[j] > 0) {
                                    // Worked example: 0.1, 0.2, 0.3, 0.4 and 0.5 give 1.5 / 5 =
                                    // 0.3.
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
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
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
                                        combProb = prob5d[j] + prob1d[j] + prob3d[j] + prob2d[j] / 4;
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
                                    combProb = 0;
                                }
                        }

                        // A class counts as predicted when the combined probability reaches the
                        // threshold. Equality counts too, so a th of 0 or less marks every class
                        // for every test node.
                        if (combProb >= th) {

                            Integer u = (Integer) re.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            // A missing entry starts at 0. Each map ends up holding, per class
                            // index, how many folds counted that class for the node.
                            re.put(new Integer(j), new Integer(u + 1));
                        }
                        // A class counts as expected when the node's own category set holds its
                        // index, whatever the vote gave.
                        if (node.getCategories().contains(new Integer(j))) {
                            Integer u = (Integer) ex.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            ex.put(new Integer(j), new Integer(u + 1));
                        }
                    }
                } else {


                    // Same counting as the heterogenous branch, but over plain Node objects.
                    for (int i = 0; i < test.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        Node node = (Node) test.elementAt(i);
                        Integer id = new Integer(node.getId());
                        HashMap ex = (HashMap) expert.get(id);
                        HashMap re = (HashMap) result.get(id);



                        // each case falls through into the next one
                        switch (numRels) {
                            case 2:

                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                // Same lookup rule as above: each model needs a probability array
                                // for every test node id.
                                double[] prob1 = ((double[]) model1.get(id));
                                double[] prob2 = ((double[]) model2.get(id));
                                if (prob1[j] > 0 && prob2[j] > 0) {
                                    combProb = (prob1[j] + prob2[j]) / 2;
                                } else {
                                    if (prob1[j] == 0 && prob2[j] > 0) {
                                        combProb = prob2[j];
                                    }
                                    if (prob2[j] == 0 && prob1[j] > 0) {
                                        combProb = prob1[j];
                                    } else {
                                        combProb = 0;
                                    }
                                }
                            case 3:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1b = ((double[]) model1.get(id));
                                double[] prob2b = ((double[]) model2.get(id));
                                double[] prob3b = ((double[]) model3.get(id));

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
                                    combProb = 0;
                                }
                            case 4:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }

                                double[] prob1c = ((double[]) model1.get(id));
                                double[] prob2c = ((double[]) model2.get(id));
                                double[] prob3c = ((double[]) model3.get(id));
                                double[] prob4c = ((double[]) model4.get(id));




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
                                    combProb = 0;
                                }

                            case 5:
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }
                                double[] prob1d = ((double[]) model1.get(id));
                                double[] prob2d = ((double[]) model2.get(id));
                                double[] prob3d = ((double[]) model3.get(id));
                                double[] prob4d = ((double[]) model4.get(id));
                                double[] prob5d = ((double[]) model5.get(id));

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
                                    if (prob2d[j] > 0 && prob1d[j] == 0 && prob3d[j] == 0 && prob4d[j] > 0 && prob5d[j] == 0) {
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
                                        combProb = prob5d[j] + prob1d[j] + prob3d[j] + prob2d[j] / 4;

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
                                    combProb = 0;
                                }
                        }

                        // Same threshold rule as above: reaching th counts the class as predicted
                        // for this node.
                        if (combProb >= th) {

                            Integer u = (Integer) re.get(new Integer(j));
                            if (u == null) {
                                u = new Integer(0);
                            }
                            re.put(new Integer(j), new Integer(u + 1));
                        }
                        // Same rule as above: the node's own categories decide the expected
                        // counts.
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
            // Each fold is scored on the accumulated expert and result maps. The micro figures are
            // replaced every fold, so the values kept and printed are those of the last fold run.
            EvaluationMethods ev = new EvaluationMethods(expert, result, classes, int2label);
            ev.start();
            micro_f1 = ev.getMicroF1();
            micro_precision = ev.getMicroPrecision();
            micro_recall = ev.getMicroRecall();
        }

        // With numFolds of 0 or less no fold runs, and this prints whatever micro values the
        // fields held before the call.
        System.out.println("Voting f1 " + micro_f1 + " precision " + micro_precision + "recall " + micro_recall);

    }

  
}
