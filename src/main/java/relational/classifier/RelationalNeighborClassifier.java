package relational.classifier;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import relational.helper.DataSetHelper;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * The RelationalNeighborClassifier classifies the instances collectively. 
 * Instead of observation of local attributes of the instances the
 * labels of the neighbours of an instance in the graph are used:
 * every class gets the summed weights of the edges to the neighbours in that class.
 */
public class RelationalNeighborClassifier extends Classifier
{
    /**
     * Holds the number of different labels/ classes
     */
    public int numClasses;

    /**
     * Holds the prior probabilities for every class
     */
    public double[] priors;

    /**
     * Holds the number of instances, which have no
     * neighbours
     */
    public int numWithoutNeighbors;

    /**
     * The trainingsset is holded by this object
     */
    private Instances train;

    /**
     * Holds the label with the highest apriori probability
     */
    public int mostProbableClass;

    /**
     * Holds the highest apriori probability
     */
    public double maxProb;

    /**
     * Holds the number of instances which are in corresponding class
     */
    public int[] numInClasses;
    public HashMap labels;


    /**
     * Generates the RN Classifier; stores the prior probabilities for every
     * class and finds the class with highest apriori probability
     *
     * @param instances the instances given as training set
     * @throws Exception if there are serious problems during the training process
     */
    @Override
    public void buildClassifier(Instances instances)
    throws Exception
    {
        // numClasses sizes the per-class arrays in distributionForInstance, so it must be set
        // before any classification.
        numClasses = instances.numClasses();
        this.train = new Instances(instances);
        priors = new double[this.train.numClasses()];
        int[] numInClasses = DataSetHelper.computeDistribution(this.train); //get the distribution of classes



        //Store the prior probabilities for every class; compute needed variables
        double sumProb=0;
        for (int i = 0; i < priors.length; i++)
        {
            // Prior is class count over all training instances, e.g. 3 of 10 instances in class 0
            // gives 0.3.
            priors[i] = (double) numInClasses[i] / (double) this.train.numInstances();
            sumProb=sumProb+priors[i];

        }

        // Only a warning; training goes on with the priors as computed.
        if(sumProb< 0.99){
            System.err.println("Summe der Wahrscheinlichkeiten ergibt nicht 1");
        }

        //Save the class and its probability with the highest apriori probabilty
        this.mostProbableClass = Utils.maxIndex(priors);
        maxProb = priors[ mostProbableClass];
    }


    /**
     * Returns the discrete class distribution for a new unseen instance.
     *
     * @param instance the instance to classify
     * @return the probabilities for every class; the first entry is -1 if no neighbour is labeled
     */
    public double[] distributionForInstance(SparseGraph g, Instance instance, HashMap labels, HashMap weights,String type)
    throws Exception {

        double[] weight = new double[numClasses]; // stores the weight of every class for the instance
        double[] result = new double[numClasses];
        double sumWeight = 0.0;
        // Attribute 0 carries the node id; it must match the Integer keys of the graph's "Node_Id"
        // map.
        int id = ((int) instance.value(0));  //id of the instance
        // The "Node_Id" datum maps Integer ids to node objects: BipartiteNode for the heterogenous
        // type, Node otherwise, or the casts below fail.
        HashMap nodes = (HashMap)g.getUserDatum("Node_Id");

        // Only the exact string "heterogenous" selects the bipartite branch; any other value takes
        // the Node branch.
        if (type.equals("heterogenous")){

            BipartiteNode n =(BipartiteNode)nodes.get(new Integer(id));
            // In the bipartite graph the neighbours used are those two hops away.
            Set neighbors= n.getNeighbors2Hop();

            //gets the number of labeled instances (neighbors) of the actual instance
            int numLabeled = computeNumLabeledInstances(g,neighbors,labels,type);


            //if the instance has no neighbours, the prior probabilities are returned
            if (neighbors.size() == 0){
                // With no neighbours the priors are copied here and returned by the check below.
                for(int i = 0; i<result.length;i++){
                    result[i] = priors[i];

                }
            }

            // Neighbours exist but none counts as labelled: -1 in slot 0 is the marker
            // classifyInstance turns into -2.
            if ((numLabeled == 0) && (neighbors.size() > 0)){
                result[0] = -1;


            }else {

                // Reached with no neighbours, returning the priors; the zero-labelled case was
                // handled above.
                if ((neighbors.size() == 0) || (numLabeled == 0)) {
                    return result;
                }else {

                    Iterator itNeigh = neighbors.iterator();
                    //go through all neighbours
                    while (itNeigh.hasNext()){
                        // On interrupt the partly filled result is returned as is; callers cannot
                        // tell it from a finished one.
                        if(Thread.currentThread().isInterrupted()){
                            return result;
                        }
                        BipartiteNode neigh =(BipartiteNode)itNeigh.next();
                        double edgeWeight = 0.0;

                        int nId = neigh.getId(); // stores the id of the current neighbour
                        // Edge weights may be keyed in either direction, e.g. node 3 and neighbour
                        // 7 give "3_7" and "7_3".
                        String edge1 = (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());
                        String edge2 =  (new Integer(nId)).toString().concat("_").concat((new Integer(id)).toString());

                        //get the weight of the edge between principal instance and its neighbour
                        if(weights.get(edge1)!=null){
                            edgeWeight = ((Double)weights.get(edge1)).doubleValue();
                        } else{
                            if(weights.get(edge2)!=null){
                                edgeWeight = ((Double) weights.get(edge2)).doubleValue();

                            } else {
                                // An edge with no stored weight counts as weight 1.
                                edgeWeight = 1;
                            }
                        }

                        //increases the sum of weights of all neighbours
                        sumWeight = sumWeight + edgeWeight;




                        int label =  neigh.getLabel();  //get the label of the neighbour

                        //if the label of the neighbour has been changed in one of the past iterations,
                        // the new value stored in the hashmap will be taken
                        if(labels.get(new Integer(nId)) != null){
                            // The estimate from the labels map takes precedence over the label
                            // stored on the node.
                            int estim = ((Integer)labels.get(new Integer(nId))).intValue(); //get the estimated label

                            //increase the weight of that class the neigbour is in by the weight of the edge
                            if(estim!= -2){
                                weight[estim] = weight[estim] + edgeWeight;
                            }
                        } else{
                            weight[label] = weight[label] + edgeWeight;
                        }
                    }

                    //calculates propabilities for every class
                    for(int i = 0; i<result.length;i++){
                        if(Thread.currentThread().isInterrupted()){
                            return result;
                        }
                        // Example with weight-1 edges: two class-0 neighbours, one class-1, one at
                        // -2 give sum 4, so 0.5 and 0.25 before normalising.
                        result[i] = weight[i]/sumWeight;
                    }

                    // Utils.normalize throws on a zero sum, hence the guard; in the example above
                    // it rescales to 0.667 and 0.333.
                    if(Utils.sum(result) != 0.0 && (sumWeight != 0.0)){
                        Utils.normalize(result);
                    }


                }
            }

        } else {

            Node n = (Node)nodes.get(new Integer(id));

            // Homogeneous case: direct neighbours; the steps below mirror the bipartite branch.
            Set neighbors= n.getNeighbors();

            //gets the number of labeled instances (neighbors) of the actual instance
            int numLabeled = computeNumLabeledInstances(g,neighbors,labels,type);


            //if the instance has no neighbours, the prior probabilities are returned
            if (neighbors.size() == 0){
                for(int i = 0; i<result.length;i++){
                    result[i] = priors[i];

                }
            }

            // Same -1 marker as in the bipartite branch.
            if ((numLabeled == 0) && (neighbors.size() > 0)){
                result[0] = -1;


            }else {

                if ((neighbors.size() == 0) || (numLabeled == 0)) {
                    return result;
                }else {

                    Iterator itNeigh = neighbors.iterator();
                    //go through all neighbours
                    while (itNeigh.hasNext()){
                        if(Thread.currentThread().isInterrupted()){
                            return result;
                        }

                        Node neigh = (Node)itNeigh.next();

                        double edgeWeight = 0.0;

                        int nId = neigh.getId(); // stores the id of the current neighbour
                        String edge1 = (new Integer(id)).toString().concat("_").concat((new Integer(nId)).toString());
                        String edge2 =  (new Integer(nId)).toString().concat("_").concat((new Integer(id)).toString());

                        //get the weight of the edge between principal instance and its neighbour
                        if(weights.get(edge1)!=null){
                            edgeWeight = ((Double)weights.get(edge1)).doubleValue();
                        } else{
                            if(weights.get(edge2)!=null){
                                edgeWeight = ((Double) weights.get(edge2)).doubleValue();

                            } else {
                                // Missing edge weight defaults to 1, as in the bipartite branch.
                                edgeWeight = 1;
                            }
                        }

                        //increases the sum of weights of all neighbours
                        sumWeight = sumWeight + edgeWeight;



                        int label =  neigh.getLabel();  //get the label of the neighbour

                        //if the label of the neighbour has been changed in one of the past iterations,
                        // the new value stored in the hashmap will be taken
                        if(labels.get(new Integer(nId)) != null){
                            int estim = ((Integer)labels.get(new Integer(nId))).intValue(); //get the estimated label
                            //increase the weight of that class the neigbour is in by the weight of the edge
                            if(estim!= -2){
                                weight[estim] = weight[estim] + edgeWeight;
                            }
                        } else{
                            weight[label] = weight[label] + edgeWeight;
                        }
                    }

                    //calculates propabilities for every class
                    for(int i = 0; i<result.length;i++){
                        if(Thread.currentThread().isInterrupted()){
                            return result;
                        }
                        // Entries can sum to less than 1 while some neighbours sit at -2; the
                        // normalisation below rescales them.
                        result[i] = weight[i]/sumWeight;
                    }

                    if(Utils.sum(result) != 0.0 && (sumWeight != 0.0)){
                        Utils.normalize(result);
                    }


                }

            }

        }

        return  result;
    }



    /**
     * gets the number of labeled instances (neighbors) of the actual instance
     */
    public int computeNumLabeledInstances(SparseGraph g, Set neighbors,HashMap labels,String type){
        // Counts neighbours absent from the labels map (their node label is used) plus those whose
        // estimate is not -2.
        int result = 0;
        Iterator it = neighbors.iterator();
        if(type.equals("heterogenous")){
            while (it.hasNext()){
                // An interrupt returns the count reached so far.
                if(Thread.currentThread().isInterrupted()){
                    return result;
                }
                BipartiteNode n = (BipartiteNode)it.next();

                int id = n.getId();
                //if the label of the instance has been changed in one of the past iterations,
                // the new value stored in the hashmap will be taken
                if(labels.get(new Integer(id))!=null){
                    int estimate = ((Integer)labels.get(new Integer(id))).intValue(); //get the estimated label
                    // -2 marks a neighbour left unclassified, so it does not count as labelled.
                    if(estimate != -2){
                        result++;
                    }
                } else{
                    result++;
                }
            }
        }else {
            while (it.hasNext()){
                if(Thread.currentThread().isInterrupted()){
                    return result;
                }
                Node n = (Node)it.next();

                int id = n.getId();
                //if the label of the instance has been changed in one of the past iterations,
                // the new value stored in the hashmap will be taken
                if(labels.get(new Integer(id))!=null){
                    int estimate = ((Integer)labels.get(new Integer(id))).intValue(); //get the estimated label
                    if(estimate != -2){
                        result++;
                    }
                } else{
                    result++;
                }
            }
        }
        return result;
    }


    /**
     * Classifies the instance and stores its class distribution in probabilities
     *
     * @param instance the instance which has to be classified
     * @return the index of the class, or -2 if no neighbour is labeled
     * @throws Exception
     */
    public int classifyInstance(Instance instance, SparseGraph g, HashMap labels, HashMap weights,HashMap probabilities,String type)
    throws Exception {

        double[] probs = distributionForInstance(g,instance,labels,weights, type);

        //jump out of the classification process, if there was no information available (e.g. no
        //instances in the neighborhood are labeled)
        if (probs[0] == -1){
            // -2 signals that no label could be derived; the probabilities map is left untouched.
            return -2;
        }else {
            // The distribution is stored under the node id, replacing any earlier entry for that
            // node.
            probabilities.put(new Integer((int)instance.value(0)),probs);

            // Ties go to the lowest class index.
            int result = Utils.maxIndex(probs);

            return result;
        }

    }

}
