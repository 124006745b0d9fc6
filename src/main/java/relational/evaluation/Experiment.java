/*
 * Runs repeated classification experiments on a labeled graph. An XML reader builds the graph, its
 * edge weights and its labels, and one Acmclassifier is built over them. Each of ten rounds then
 * takes a train/test split, either fresh from Sampling (cross-validation folds or leave-one-out)
 * or read from train/test XML files. It runs the chosen algorithm and adds the value returned by
 * acm.evaluate to a running sum, which is divided by ten at the end. The static
 * XMLFilter.multilabel flag is read by the readers and the classifier, so it must be set before
 * the graph is read and the classifier is built.
 */
package relational.evaluation;

import consoleProgram.ExtendedConfig;
import consoleProgram.Start;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import relational.classifier.Acmclassifier;
import relational.helper.ReadXMLTraintest;
import relational.helper.ResultPresentation;
import relational.preprocessing.Sampling;
import relational.preprocessing.XMLFilter;
import relational.preprocessing.XMLFilter2;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;

/**
 * The Experimentclass controls classification experiments.
 * It can be used like a main() method of the Framework, but with fixed parameters.
 */

public class Experiment {

	/**
	 * Starts the classification process depending on the used data source
	 *
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{

		// Passes the command-line arguments on unchanged; their layout is described at
		// performClassificationWithXmlGraph.
		performClassificationWithXmlGraph(args);           // use this method if you want to run an experiment with an xmlfile that contains the graph

	}

	/**
	 * Runs ten rounds of the fixed "RNstar" algorithm on the file named by args[0]. The
	 * configuration is hard-coded: leave-one-out testing, 15 neighbors and normalized values. It
	 * prints the mean of the ten evaluate results.
	 */
	public static void performClassificationWithoutXmlGraph(String [] args){

        String filename1 = args[0];
        String algorithm = null;
        File uri1 = new File(filename1);
        double res = 0;
        ExtendedConfig config = new ExtendedConfig();
        config.parameterName = "As is_Spectra";
        config.numberOfCrossValidation = 5;
        config.HOW_MANY_NEIGHBORS = 15;
        config.normalizeValues = true;
        config.testMethod="leave-one-out";


        // Start.start builds the filter from the config and the file, and xml.start() parses it.
        // Parse exceptions are only printed, so the method goes on with whatever graph, weights
        // and labels the filter then holds.
        XMLFilter xml = Start.start(config,uri1);
		config.getParameterName();

        try {
            xml.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        }

        FastVector[] traintest = null;

        String testMethod = config.getTestMethod();
        int numFolds = 0;

        // Single-label mode and the "homogenous" type are set before Sampling and Acmclassifier
        // receive them; the type also matches the Node cast used in the leave-one-out branch
        // below.
        XMLFilter.multilabel = false;
        SparseGraph g = xml.graph;
        System.out.println("nodes "+g.numVertices() +" edges "+g.numEdges());
        HashMap weights = xml.weights;
        xml.type = "homogenous";

        Acmclassifier acm = null;
        // A failure here is only printed, so acm stays null and the evaluate call further down
        // ends in the catch block that prints the exception.
        try {
            acm = new Acmclassifier(g, XMLFilter.multilabel,xml.labels,xml.type);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } catch (SAXException e1) {
            e1.printStackTrace();
        }

        // Each of the ten rounds draws a new sample, so res collects ten evaluate values and is
        // divided by 10.0 after the loop.
        for (int i = 0; i < 10; i++){

            if(testMethod.equals("cv")){
                numFolds = config.getNumFoldsCrossValidation();
                System.out.println("numFolds "+numFolds);
                traintest = new FastVector[numFolds];
                Sampling s = new Sampling (xml.labels,g,xml.type);
                s.split_sample(numFolds);

                // split_sample fills the fields set1..setN, and only fold counts from 2 to 10 are
                // copied into traintest. For any other count the array from the line above keeps
                // null entries. The if statements after numFolds == 3 are not chained with else,
                // but at most one of them matches.
                if (numFolds == 2 ){
                    traintest = new FastVector [numFolds];
                    traintest[0] = s.set1;
                    traintest[1] = s.set2;
                }else{
                    if(numFolds == 3){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                    }if(numFolds == 4){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                    }if(numFolds == 5){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                    }if(numFolds == 6){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                    }if(numFolds == 7){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                    }if(numFolds == 8){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                    }if(numFolds == 9){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                        traintest[8] = s.set9;
                    }if(numFolds == 10){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                        traintest[8] = s.set9;
                        traintest[9] = s.set10;
                    }
                }

            }
            else{
                // Leave-one-out layout: the test set goes to index 0 and the training set to index
                // 1, the same order used by the file-based branch of the XML-graph method.
                // numFolds 1 marks a single split.
                traintest = new FastVector[2];
                Sampling s = new Sampling(xml.labels,g,xml.type);
                s.leaveOneOut();

                traintest[1] = s.train;
                System.out.println("trainsize "+s.train.size());
                traintest[0] = s.test;
                Node n = (Node)s.test.elementAt(0);
                System.out.println("node id "+n.getId());
                numFolds = 1;
            }



            // The algorithm name is fixed here, and each round's evaluate value is added to res.
            algorithm =  "RNstar";
            try {
                 res = acm.evaluate(numFolds,algorithm,xml.labels,traintest,weights) + res;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("result acc "+ (res/10.0));

	}

    /**
     * Argument layout: args[0] is the multi-label switch; args[1] is the graph XML path; args[2]
     * is the graph type, where "heterogenous" means BipartiteNode; args[3] is "cv", "loo" or
     * anything else for a file split; args[4] is the fold count or the file prefix; args[5] is the
     * algorithm; args[6] is the threshold; args[7] is the probability-output switch. args[7] is
     * read in every mode, so at least eight arguments are needed.
     */
    public static void performClassificationWithXmlGraph(String[] args) throws Exception{

        FastVector[] traintest = null;
        int numFolds = 0;
		double result = 0.0;
		double th = 0.0;
        String multilabel = args[0];

        // Only the exact string "false" turns multi-label mode off; any other value turns it on.
        if(multilabel.equals("false")){
            XMLFilter.multilabel = false;
        }else {
            XMLFilter.multilabel = true;
        }

        System.out.println(XMLFilter.multilabel);
        // the graph is read by XMLFilter2, which reads its own flag
        XMLFilter2.multilabel = XMLFilter.multilabel;

        // The graph is parsed before args[2] sets the type, and the type is set before the
        // Acmclassifier and each Sampling are created with it.
        XMLFilter2 xml = new XMLFilter2(args[1]);
        xml.start();
        SparseGraph g = xml.graph;
        HashMap weights = xml.weights;
        xml.type = args[2];
        Acmclassifier acm = new Acmclassifier(g, XMLFilter.multilabel,xml.labels,xml.type);

        String testProtokoll = args[3];

		for (int i = 0; i < 10; i++){


            if(testProtokoll.equals("cv")){

                // args[4] is parsed again in every round; a non-numeric value makes the Integer
                // constructor throw NumberFormatException.
                numFolds = new Integer (args[4]).intValue();
                Sampling s = new Sampling (xml.labels,g,xml.type);
                s.split_sample(numFolds);

                if (numFolds == 2 ){
                    traintest = new FastVector [numFolds];
                    traintest[0] = s.set1;
                    traintest[1] = s.set2;
                }else{
                    if(numFolds == 3){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                    }if(numFolds == 4){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                    }if(numFolds == 5){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                    }if(numFolds == 6){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                    }if(numFolds == 7){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                    }if(numFolds == 8){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                    }if(numFolds == 9){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                        traintest[8] = s.set9;
                    }if(numFolds == 10){
                        traintest = new FastVector [numFolds];
                        traintest[0] = s.set1;
                        traintest[1] = s.set2;
                        traintest[2] = s.set3;
                        traintest[3] = s.set4;
                        traintest[4] = s.set5;
                        traintest[5] = s.set6;
                        traintest[6] = s.set7;
                        traintest[7] = s.set8;
                        traintest[8] = s.set9;
                        traintest[9] = s.set10;
                    }
                }
            }else if (args[3].equals("loo")){

                // Leave-one-out: the test set goes to index 0 and the training set to index 1, and
                // numFolds 1 marks a single split.
                traintest = new FastVector[2];
                Sampling s = new Sampling(xml.labels,g,xml.type);
                s.leaveOneOut();

                traintest[1] = s.train;
                System.out.println("trainsize "+s.train.size());
                traintest[0] = s.test;
                // The node class of the test element follows the type: BipartiteNode for
                // "heterogenous" and Node otherwise.
                System.out.println("node id "+(xml.type.equals("heterogenous") ? ((BipartiteNode)s.test.elementAt(0)).getId() : ((Node)s.test.elementAt(0)).getId()));
                numFolds = 1;
            } else {

                // File split: args[4] is a prefix concatenated directly, so "data/" reads
                // "data/train.xml" and "data/test.xml" and must end in a separator. traintest[1]
                // is taken from the reader before the path is switched and start runs again.
                traintest = new FastVector[2];

                String path = args[4];
                ReadXMLTraintest reader = new ReadXMLTraintest();
                reader.filePath = path + "train.xml";
                reader.type = xml.type;
                reader.multilabel = XMLFilter.multilabel;
                reader.numFolds = 2;
                reader.start();
                traintest[1] = reader.set;
                reader.filePath = path + "test.xml";
                reader.start();
                traintest[0] = reader.set;
                numFolds = 1;

            }


            // args[5] names the algorithm passed to evaluate or evaluateMultiLabel.
            String algorithm = args[5];

            // The threshold is parsed only in multi-label mode and otherwise stays 0.0.
            if (XMLFilter.multilabel){
                th = new Double(args[6]).doubleValue();
            }



            // These classifier parameters are reset to the same fixed values before every round's
            // evaluation.
            acm.numMax = 1;
            acm.neighb = 5;
            acm.minWeight = 2;


			// Only the single-label path adds to result. The value of evaluateMultiLabel is not
			// collected, so multi-label runs print 0.0 as the sum and as the accuracy.
			if (!XMLFilter.multilabel){

                System.out.println("evaluate");
				result = acm.evaluate(numFolds,algorithm,xml.labels,traintest,weights) + result;

			}else{
                System.out.println("evaluateMultilabel");
				acm.evaluateMultiLabel(algorithm, numFolds, xml.labels, traintest,weights,th);
			}

			// When args[7] is "true", acm.probabilities is written to disk after every round,
			// tagged with the algorithm and numFolds.
			if((args[7]).equals("true")){
				ResultPresentation.writeProbabilities2Disc(acm.probabilities,algorithm,numFolds);
			}
		}

		// Prints the raw sum before averaging.
		System.out.println(result);

		// Averages over the ten rounds; for example, ten rounds of 0.8 give a sum of 8.0 and a
		// result of 0.8.
		result = result/10.0;

		System.out.println("result acc: "+ result);
	}       


}
