package relational.classifier;

import java.util.Enumeration;
import java.util.HashMap;

import weka.classifiers.bayes.NaiveBayesSimple;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.UnsupportedAttributeTypeException;
import weka.core.UnsupportedClassTypeException;
import weka.core.Utils;

/**
 * Implementation of the WeightedNaiveBayes Model. It is based on the NaiveBayesSimple algorithm implemented in
 * WeKa. The counts of the nominal attribute values are weighted per instance and attribute.
 */
public class WeightedNaiveBayes extends NaiveBayesSimple {

    /** The attribute counts.    */
    private double[][] m_Counts;

    /** The means for the numeric attributes   */
    private double[][] m_Means;

    /** The standard deviations for the numeric attributes  */
    private double[][] m_Devs;

    /** The prior probabilities of the classes */
    private double[] m_Priors;

    /** The instances used for training */
    private Instances m_Instances;

    /** sqrt(2 * pi) */
    private static double NORM_CONST = Math.sqrt(2 * Math.PI);


    /**
     * Generates the Weighted Naive Bayes classifier from the training data.
     * @param instances set of instances serving as training data
     * @param weights probabilities of the nodes
     * @throws Exception if the classifier has not been
     * generated successfully
     */
    public void buildClassifier(Instances instances, Object[] weights)
    throws Exception {


        // can classifier handle the data?
        if (instances.checkForStringAttributes()) {
            throw new UnsupportedAttributeTypeException("Cannot handle string attributes!");
        }

        if (instances.classAttribute().isNumeric()){
            throw new UnsupportedClassTypeException("Naive Bayes: Class is numeric!");
        }

        // save a header of instances
        m_Instances = new Instances(instances, 0);


        //init some variables
        m_Counts = new double[instances.numClasses()][instances.numClasses()];
        m_Means = new double[instances.numClasses()][instances.numAttributes() - 1];
        m_Devs = new double[instances.numClasses()][instances.numAttributes() - 1];
        m_Priors = new double[instances.numClasses()];


        // estimate the parameters from the instances
        int k = 0;
        Enumeration enumInsts = instances.enumerateInstances();
        while (enumInsts.hasMoreElements()) {
            // An interrupt leaves the counts unsmoothed and the priors as raw counts.
            if (Thread.currentThread().isInterrupted()){
                return;
            }
            Instance instance = (Instance) enumInsts.nextElement();

            // if class is defined
            if (!instance.classIsMissing()) {

                // get the weight array
                double[] weightArray = (double[]) weights[k];

                // count the observed attribute values, weighted per attribute
                int attIndex = 0;
                Enumeration enumAtts = instances.enumerateAttributes();
                while (enumAtts.hasMoreElements()) {
                    Attribute attribute = (Attribute) enumAtts.nextElement();
                    if (!instance.isMissing(attribute)) {
                        // nominal
                        if (attribute.isNominal()) {
                            m_Counts[(int) instance.classValue()][(int) instance.value(attribute)] +=
                                    weightArray[attIndex - 1];
                        }
                    }
                    attIndex++;
                }

                // store the observed class value
                m_Priors[(int) instance.classValue()]++;
            }
            // k advances for every instance to keep weights aligned with instance positions.
            k++;
        }

        // transform the counts of nominal attributes into probabilities (with Laplace smoothing)
        for (int j = 0; j < instances.numClasses(); j++) {
            if (Thread.currentThread().isInterrupted()){
                return;
            }
            double sumCount = Utils.sum(m_Counts[j]);
            for (int i = 0; i < instances.numClasses(); i++){
                // Laplace smoothing, e.g. counts 2 and 0 with 2 classes become 3/4 and 1/4; no
                // probability is ever zero.
                m_Counts[j][i] = (m_Counts[j][i] + 1) / (sumCount + instances.numClasses());
            }
        }


        // transform the priorcounts into probabilities (with Laplace smoothing)
        double sumPrior = Utils.sum(m_Priors);
        for (int j = 0; j < instances.numClasses(); j++){
            // Same smoothing for priors: class counts 3 and 1 become 4/6 and 2/6.
            m_Priors[j] = (m_Priors[j] + 1) / (sumPrior + instances.numClasses());
        }
    }


    /**
     * Returns the class distribution for an instance
     * @param instance the instance to classify
     * @param weightArray the weights of the attributes
     * @return the probabilities for every class
     * @throws Exception
     */
    public double[] distributionForInstance(Instance instance, double[] weightArray) throws Exception {

        // initialize the probabilites for all classes
        double[] probs = new double[instance.numClasses()];

        //go through all classes
        for (int j = 0; j < instance.numClasses(); j++) {
            probs[j] = 1;
            //go through all attributes
            Enumeration enumAtts = instance.enumerateAttributes();
            int attIndex = 0;
            while (enumAtts.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()){
                    return probs;
                }
                Attribute attribute = (Attribute) enumAtts.nextElement();
                if (!instance.isMissing(attribute)) {
                    // nominal
                    if (attribute.isNominal()) {
                        double weight = weightArray[attIndex - 1];
                        // The weight is an exponent: weight 0 makes the attribute a factor of 1,
                        // weight 1 uses the plain probability, and p 0.25 with weight 0.5 gives
                        // 0.5.
                        probs[j] *= Math.pow(m_Counts[j][(int) instance.value(attribute)], weight);
                    }
                }
                attIndex++;
            }

            // Category-Probability * Product-of Attribute-Probabilities for each Class
            probs[j] *= m_Priors[j];
        }


        // normalize our probabilities so that they sum up to 1
        if(Utils.sum(probs)!=0){
            Utils.normalize(probs);
        }


        return probs;
    }

    /**
     * density of the normal distribution
     * @param x the value
     * @param mean the mean
     * @param stdDev the standard deviation
     * @return the density at x
     */
    protected double normalDens(double x, double mean, double stdDev) {
        double diff = x - mean;
        return (1 / (NORM_CONST * stdDev))
        * Math.exp(-(diff * diff / (2 * stdDev * stdDev)));
    }


    /**
     * the index of the class with highest probability; the class distribution is stored in probabilities
     * @param instance the instance to classify
     * @param weightArray the weights of the attributes
     * @return the index of the class
     * @throws Exception
     */
    public int classifyInstance(Instance instance, double[] weightArray, HashMap probabilities)
    throws Exception {
        double[] probs = distributionForInstance(instance, weightArray);
        // The distribution is stored under the node id from attribute 0, replacing any earlier
        // entry.
        probabilities.put(new Integer((int)instance.value(0)),probs);

        // Ties go to the lowest class index.
        int result = Utils.maxIndex(probs);

        return result;
    }
}
