package relational.classifier;
import java.util.HashMap;
import relational.types.BipartiteNode;
import relational.types.Node;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * Each method maps item id to a starting value; a repeated id keeps only the last value put, and
 * elements of the wrong node type throw ClassCastException.
 */
public class Acmclassifier
{

   /**
    * Shared by all instances and read by every FastVector method; only the exact string
    * "heterogenous" selects BipartiteNode, any other value selects Node, and a null value throws a
    * NullPointerException.
    */
   public static String type;

   /** Initialize the items */
   public HashMap initializeWithLocalProbsBin(FastVector test, HashMap probs, int Class)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read probability and configure as a vector of probabilities
            p = (double[]) probs.get(new Integer(id));
            double[] prob = new double[2];

            // store probability array
            prob[0] = 1 - p[Class];
            prob[1] = p[Class];

            id2ClassProb.put(new Integer(id), prob);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            // read probability and configure as a vector of probabilities
            p = (double[]) probs.get(new Integer(id));
            double[] prob = new double[2];

            // store probability array
            prob[0] = 1 - p[Class];
            prob[1] = p[Class];

            id2ClassProb.put(new Integer(id), prob);
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithLocalProbs(FastVector test, HashMap probs)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));
            // The map holds the same array object as probs, so later changes to a vector show up
            // in both maps.
            id2ClassProb.put(new Integer(id), p);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));
            id2ClassProb.put(new Integer(id), p);
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithLocalClassification(FastVector test, HashMap probs, double th, int Class)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      double[] p;
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));

            int category = 0;
            // The threshold is inclusive: with th = 0.5, a probability of exactly 0.5 gives
            // category 1.
            if (p[Class] >= th)
               category = 1;
            else
               category = 0;

            id2ClassProb.put(new Integer(id), new Integer(category));
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            // read the probability vector
            p = (double[]) probs.get(new Integer(id));

            int category = 0;
            if (p[Class] >= th)
               category = 1;
            else
               category = 0;

            id2ClassProb.put(new Integer(id), new Integer(category));
         }
      }
      return id2ClassProb;
   }

/** Initialize the items */
   public HashMap initializeWithPriors(Instances test, double[] priors)
   {
      int numItems = test.numInstances();
      HashMap id2Prior = new HashMap();
      int i;

      for (i = 0; i < numItems; i++) {
         Instance inst = test.instance(i);
         // The id is read from the first attribute and truncated to int.
         int id = (int) inst.value(0);

         // All ids share the same priors array rather than a copy.
         id2Prior.put(new Integer(id), priors);
      }
      return id2Prior;
   }

   /** Initialize the items */
   public HashMap initializeWithPriors(FastVector test, double[] priors)
   {
      int numItems = test.size();
      HashMap id2Prior = new HashMap();
      int i;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            id2Prior.put(new Integer(id), priors);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2Prior.put(new Integer(id), priors);
         }
      }
      return id2Prior;
   }

/** Initialize the items */
   public HashMap initializeWithPriorClass(FastVector test, double[] priors)
   {
      int numItems = test.size();
      HashMap id2ClassPrior = new HashMap(numItems);
      double[] prior;
      prior = priors;
      // Every item gets the same class, the one with the highest prior; ties go to the lowest
      // index.
      int cat = Utils.maxIndex(prior);

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cat));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cat));
         }
      }
      return id2ClassPrior;
   }

   /** Initialize the items */
   public HashMap initializeWithPriorClass(FastVector test, double[] priors, int Class)
   {
      int numItems = test.size();
      HashMap id2ClassPrior = new HashMap(numItems);

      // Stays 0 unless Class is the top prior class, so every item gets the same 0 or 1.
      int cl = 0;

      // 1 when the given class is the class with the highest prior
      double[] prior = priors;
      // Weka's maxIndex returns the first index on ties, so with priors {0.4, 0.4, 0.2} only Class
      // 0 gets 1.
      int cat = Utils.maxIndex(prior);
      if (Class == cat)
         cl = 1;

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cl));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();

            id2ClassPrior.put(new Integer(id), new Integer(cl));
         }
      }
      return id2ClassPrior;
   }

  /** Initialize the items with the marker value -2, for identification purpose  */
   public HashMap initializeWithZero(Instances test)
   {
      int numItems = test.numInstances();
      HashMap id2ClassProb = new HashMap(numItems);
      int i;

      for (i = 0; i < numItems; i++) {
         Instance inst = test.instance(i);
         int id = (int) inst.value(0);
         // -2 is outside the 0/1 categories the other methods store, so entries not yet assigned
         // can be told apart.
         id2ClassProb.put(new Integer(id), new Integer(-2));
      }

      return id2ClassProb;
   }

   /** Initialize the items with the marker value -2, for identification purpose  */
   public HashMap initializeWithZero(FastVector test)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);

      if(type.equals("heterogenous")){
         for (int i = 0; i < numItems; i++) {
            BipartiteNode item = (BipartiteNode) test.elementAt(i);
            int id = item.getId();
            // insert element id with the marker value
            id2ClassProb.put(new Integer(id), new Integer(-2));
         }
      }
      else{
         for (int i = 0; i < numItems; i++) {
            Node item = (Node) test.elementAt(i);
            int id = item.getId();
            if (id == 3913)
               System.out.println("ja");
            // insert element id with the marker value
            id2ClassProb.put(new Integer(id), new Integer(-2));
         }
      }

      return id2ClassProb;
   }

   /** Initialize the items to all zeroes, for identification purpose  */
   public HashMap initializeWithZeroMulti(FastVector test)
   {
      int numItems = test.size();
      HashMap id2ClassProb = new HashMap(numItems);
      int i;
      double[] zero = new double[2];
      for (i = 0; i < zero.length; i++)
         zero[i] = 0.0;

      if(type.equals("heterogenous")){
         for (i = 0; i < numItems; i++) {
            BipartiteNode inst = (BipartiteNode) test.elementAt(i);
            if (inst == null)
               System.out.println("null");
            int id = inst.getId();
            System.out.println(id);
            // Every id is mapped to this one array, so a write through any entry changes the value
            // seen for all ids; the fixed length of 2 matches the binary vectors built elsewhere
            // in this class.
            id2ClassProb.put(new Integer(id), zero);
         }
      }
      else{
         for (i = 0; i < numItems; i++) {
            Node inst = (Node) test.elementAt(i);
            int id = inst.getId();
            id2ClassProb.put(new Integer(id), zero);
         }
      }
      return id2ClassProb;
   }
}
