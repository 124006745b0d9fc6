/*
 * Static helpers for relational classification over node graphs. Four methods turn each node's
 * neighbours into a normalised class vector, adding either a fixed weight per neighbour label or a
 * weighted estimate. Each item is looked up again by Integer id in a shared id-to-node map. Edge
 * weights live in maps keyed by "a_b" id strings, the same key form normalizeWeights writes. Other
 * methods compute class priors and counts, concatenate vectors, write a train/test split as XML,
 * and save and load objects with Java serialization. The class holds no fields, so calls need no
 * fixed order.
 */
package relational.helper;

import edu.uci.ics.jung.graph.impl.SparseGraph;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import relational.types.BipartGraph;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.classifiers.Classifier;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

public class DataSetHelper {

    /**
     * For each item, builds a class vector of length labelsSize from neighbours that have no entry
     * in initial. Each such neighbour adds its edge weight to the slot of its own label. The
     * vector is then normalised to sum to one and stored under the item's Integer id. Example:
     * neighbours labelled 0 with weight 2 and labelled 1 with no stored weight give [2,1], which
     * becomes [0.667,0.333].
     */
    public static HashMap countNeighborsClassesTrain(FastVector items, HashMap initial,
            HashMap weightsMap, HashMap nodes, int labelsSize) {
        HashMap results = new HashMap(items.size());
        double[] count = new double[labelsSize];

        for (int i = 0; i < items.size(); i++) {
            // A fresh array per item is needed because the array object itself is stored in
            // results; reusing one would make every entry share the last item's counts.
            count = new double[labelsSize];
            Node item = (Node) items.elementAt(i);
            Integer id = new Integer(item.getId());//this is the id of the node

            // Neighbours are read from the node held in the nodes map, not from the item in the
            // list, so the list may hold lighter copies that share only the id.
            item = (Node) nodes.get(id);
            Set neighbors = item.getNeighbors();
            Iterator it = neighbors.iterator();
            while (it.hasNext()) {
                Node node = (Node) it.next();
                Integer nid = new Integer(node.getId());
                // Weights may be stored under either direction of the edge, so both "id_nid" and
                // "nid_id" keys are built.
                String edge1 = id.toString().concat("_").concat(nid.toString());
                String edge2 = nid.toString().concat("_").concat(id.toString());

                // A neighbour with no entry in initial counts with its own label; neighbours that
                // have an entry are skipped entirely here.
                if (initial.get(nid) == null) {
                    int cat = node.getLabel();
                    // get the weights for the edges
                    if (weightsMap.get(edge1) != null) {
                        // The "id_nid" key wins over "nid_id"; when neither is present the
                        // neighbour counts as weight 1. The label must lie in [0, labelsSize) or
                        // the array index fails.
                        count[cat] += ((Double) weightsMap.get(edge1));
                    } else if (weightsMap.get(edge2) != null) {
                        count[cat] += ((Double) weightsMap.get(edge2));
                    } else {
                        count[cat] += 1;
                    }
                }

            }
            // A node whose neighbours were all skipped, or that has no neighbours, keeps an
            // all-zero vector instead of being normalised.
            if (Utils.sum(count) != 0) {
                Utils.normalize(count);
            }
            results.put(id, count);
        }
        return results;

    }

    /**
     * Works like the training variant, but neighbours that have an entry in initial also count.
     * They add their stored probability vector, scaled by the edge weight or by 1 when no weight
     * is stored. Example: one labelled neighbour of class 1 with weight 1, plus one neighbour with
     * estimate [0.5,0.5] and weight 2, gives [1,2], normalised to [0.333,0.667].
     */
    public static HashMap countNeighborsClassesTest(FastVector items, HashMap initial,
            HashMap weightsMap, HashMap nodes, int labelSize) {
        HashMap results = new HashMap(items.size());
        double[] count = new double[labelSize];

        for (int i = 0; i < items.size(); i++) {
            count = new double[labelSize];
            Node item = (Node) items.elementAt(i);
            Integer id = new Integer(item.getId());//this is the id of the node
            item = (Node) nodes.get(id);
            // The vector is stored before it is filled; since results holds the same array object,
            // the additions and the normalisation below still show in the map.
            results.put(id, count);

                Set neighbors = item.getNeighbors();
                Iterator it = neighbors.iterator();
                while (it.hasNext()) {
                    Node node = (Node) it.next();
                    
                    Integer nid = new Integer(node.getId());
                    String edge1 = id.toString().concat("_").concat(nid.toString());
                    String edge2 = nid.toString().concat("_").concat(id.toString());

                    if (initial.get(nid) == null) {

                        int cat = node.getLabel();
                        // get the weights for the edges
                        if (weightsMap.get(edge1) != null) {
                            count[cat] += ((Double) weightsMap.get(edge1));
                        } else if (weightsMap.get(edge2) != null) {
                            count[cat] += ((Double) weightsMap.get(edge2));
                        } else {
                            count[cat] += 1;
                        }
                    } else {
                        // Each probs vector must be no longer than labelSize, since its index j is
                        // used directly as a class slot.
                        double[] probs = (double[]) initial.get(nid);
                        for (int j = 0; j < probs.length; j++) {
                            if (weightsMap.get(edge1) != null) {
                                count[j] += ((Double) weightsMap.get(edge1)) * probs[j];
                            } else {
                                if (weightsMap.get(edge2) != null) {
                                    count[j] += ((Double) weightsMap.get(edge2)) * probs[j];
                                } else {
                                    count[j] += probs[j];
                                }
                            }
                        }
                    }
                }

                // Normalises in place the array already stored under id; all-zero vectors stay as
                // they are.
                if (Utils.sum(count) != 0) {
                    Utils.normalize(count);
                }
            }

        return results;

    }

    /**
     * Multi-label form of the training count: every category of a neighbour without an entry in
     * initial receives the full edge weight. A neighbour with categories 2 and 5 and weight 0.4
     * therefore adds 0.4 to both slots before normalisation. Neighbours with an entry in initial
     * are ignored.
     */
    public static HashMap countNeighborsClassesMultiLabelTrain(FastVector items, HashMap initial,
            HashMap weightsMap, HashMap nodes, int labelSize) {
        HashMap results = new HashMap(items.size());
        double[] count = new double[labelSize];

        for (int i = 0; i < items.size(); i++) {
            count = new double[labelSize];
            Node item = (Node) items.elementAt(i);
            Integer id = new Integer(item.getId());//this is the id of the node
            item = (Node) nodes.get(id);



            Set neighbors = item.getNeighbors();
            Iterator it = neighbors.iterator();
            while (it.hasNext()) {
                Node node = (Node) it.next();
                Integer nid = new Integer(node.getId());
                String edge1 = id.toString().concat("_").concat(nid.toString());
                String edge2 = nid.toString().concat("_").concat(id.toString());
                //test if it is a training node
                if (initial.get(nid) == null) {//training node
                    FastVector categories = node.getCategories();
                    for (int j = 0; j < categories.size(); j++) {
                        int cat = ((Integer) categories.elementAt(j)).intValue();
                        // get the weights for the edges
                        if (weightsMap.get(edge1) != null) {
                            count[cat] += ((Double) weightsMap.get(edge1)).doubleValue();

                        } else {
                            if (weightsMap.get(edge2) != null) {
                                count[cat] += ((Double) weightsMap.get(edge2)).doubleValue();

                            } else {
                                // This index is the same category value as cat, so the default
                                // case adds 1 to the same slot the weighted cases use.
                                count[((Integer) categories.elementAt(j)).intValue()] += 1;
                            }
                        }

                    }
                }
            }
            if (Utils.sum(count) != 0) {
                Utils.normalize(count);
            }
            // Stored after normalisation; each item gets its own array, even when all slots are
            // zero.
            results.put(id, count);
        }
        return results;

    }

    /**
     * Builds a two-slot vector for the single class klasse. Slot 1 collects weight from neighbours
     * whose categories contain klasse and slot 0 collects weight from all other neighbours without
     * an entry in initial. Neighbours with an entry add their stored vector, scaled by the edge
     * weight or by 1.
     */
    public static HashMap countNeighborsClassesMultiLabelTest(FastVector items, int klasse,
            HashMap initial,
            HashMap weightsMap, HashMap nodes) {
        HashMap results = new HashMap(items.size());
        // Two slots: index 0 for "not klasse" and index 1 for "klasse", which is why every probs
        // vector read below must have at most two entries.
        double[] count = new double[2];
        for (int i = 0; i < items.size(); i++) {
            count = new double[2];
            Node item = (Node) items.elementAt(i);
            Integer id = new Integer(item.getId());//this is the id of the node
            item = (Node) nodes.get(id);

            Set neighbors = item.getNeighbors();

            Iterator it = neighbors.iterator();
            while (it.hasNext()) {
                Node node = (Node) it.next();
                Integer nid = new Integer(node.getId());
                String edge1 = id.toString().concat("_").concat(nid.toString());
                String edge2 = nid.toString().concat("_").concat(id.toString());
                //test if it is a training node
                if (initial.get(nid) == null) {//training node
                    FastVector categories = node.getCategories();
                    // The test uses Integer equality in the category vector, so categories must be
                    // stored as Integer objects for a match.
                    if (categories.contains(new Integer(klasse))) {
                        if (weightsMap.get(edge1) != null) {
                            count[1] += ((Double) weightsMap.get(edge1)).doubleValue();
                        } else {
                            if (weightsMap.get(edge2) != null) {
                                count[1] += ((Double) weightsMap.get(edge2)).doubleValue();
                            } else {
                                count[1] += 1;
                            }
                        }

                    } else {
                        if (weightsMap.get(edge1) != null) {
                            count[0] += ((Double) weightsMap.get(edge1)).doubleValue();
                        } else {
                            if (weightsMap.get(edge2) != null) {
                                count[0] += ((Double) weightsMap.get(edge2)).doubleValue();
                            } else {
                                count[0] += 1;
                            }
                        }
                    }
                } else {
                    // Here probs is an earlier binary estimate for this class. Example: [0.2,0.8]
                    // with edge weight 0.5 adds 0.1 to slot 0 and 0.4 to slot 1.
                    double[] probs = (double[]) initial.get(nid);
                    
                    for (int j = 0; j < probs.length; j++) {
                        if (weightsMap.get(edge1) != null) {
                            count[j] += ((Double) weightsMap.get(edge1)) * probs[j];
                        } else {
                            if (weightsMap.get(edge2) != null) {
                                count[j] += ((Double) weightsMap.get(edge2)) * probs[j];
                            } else {
                                count[j] += probs[j];
                            }
                        }

                    }
                }


            }

            if (Utils.sum(count) != 0) {
                Utils.normalize(count);
            }
            results.put(id, count);

        }
        return results;

    }

    /**
     * Reads one serialised FastVector, as written by saveVector. Any failure prints the stack
     * trace and returns the empty vector created first, so callers cannot tell a failed load from
     * an empty file.
     */
    public static FastVector loadFastVector(String filename) {
        FastVector items = new FastVector();
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            items = (FastVector) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return items;

    }

    /**
     * Same pattern for a java.util.Vector; on failure the returned Vector is empty.
     */
    public static Vector loadVector(String filename) {
        Vector items = new Vector();
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);

            ObjectInputStream in = new ObjectInputStream(fileIn);
            items = (Vector) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return items;

    }

    /**
     * numClassifier only sizes the fallback array of nulls returned on failure. On success the
     * deserialised array replaces it, whatever its length.
     */
    public static Classifier[] loadClassifier(String filename, int numClassifier) {
        Classifier[] cl = new Classifier[numClassifier];
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            cl = (Classifier[]) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cl;

    }

    /**
     * Reads a HashMap written by saveHashMap; on failure an empty map is returned.
     */
    public static HashMap loadHashmap(String filename) {
        HashMap hm = new HashMap();
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            hm = (HashMap) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return hm;

    }

    /**
     * Unlike the other loaders, the fallback here is null, so callers must check for it before
     * indexing.
     */
    public static double[][] loadMatrix(String filename) {
        double[][] m = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            m = (double[][]) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return m;

    }

    /**
     * Reads a serialised Hashtable; an empty one is returned on failure.
     */
    public static Hashtable loadHashtable(String filename) {
        Hashtable hm = new Hashtable();
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            hm = (Hashtable) in.readObject();
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return hm;

    }

    /**
     * Counts instances per class by comparing each instance's class value with every value of the
     * class attribute. Each value's text is parsed as a number and used as the array index.
     */
    public static int[] computeDistribution(Instances instances) {
        int[] numInClasses = new int[instances.numClasses()];
        Enumeration enumInstances = instances.enumerateInstances();
        Enumeration classValues = instances.classAttribute().enumerateValues();
        while (enumInstances.hasMoreElements()) {
            Instance inst = (Instance) enumInstances.nextElement();
            // The value enumeration is recreated per instance because an Enumeration cannot be
            // rewound.
            classValues = instances.classAttribute().enumerateValues();
            while (classValues.hasMoreElements()) {
                // Class attribute values must be numeric text such as "0" or "1"; other text makes
                // the Double constructor throw NumberFormatException, and values outside [0,
                // numClasses) overflow the array.
                double classVal = new Double(classValues.nextElement().toString()).doubleValue();
                if (inst.classValue() == classVal) {
                    ++numInClasses[(int) classVal];
                    if (classValues.hasMoreElements()) {
                        // Once the match is found the inner scan stops, so each instance is
                        // counted at most once.
                        break;
                    }
                }
            }
        }
        return numInClasses;
    }

    /**
     * One-vs-rest priors for label iLabel: priors[1] is the share of items whose categories
     * contain it, and priors[0] is the rest. Example: 10 items, 3 containing iLabel, give
     * [0.7,0.3]. The type string "heterogenous" selects the BipartiteNode cast; any other value
     * casts to Node.
     */
    public static double[] computePriors(FastVector items, int iLabel, String type) {
        int[] numInClasses = new int[2];
        double[] priors = new double[2];
        int numInstances = items.size();
        int cat;
        BipartiteNode item;
        Node item1;
        if (type.equals("heterogenous")) {
            for (int i = 0; i < numInstances; i++) {
                item = (BipartiteNode) items.elementAt(i);
                FastVector categories = item.getCategories();
                // a node counts once: positive when one of its categories is iLabel
                if (categories.contains(new Integer(iLabel))) {
                    numInClasses[1]++;
                } else {
                    numInClasses[0]++;
                }
            }
        } else {
            for (int i = 0; i < numInstances; i++) {
                item1 = (Node) items.elementAt(i);
                FastVector categories = item1.getCategories();
                // a node counts once: positive when one of its categories is iLabel
                if (categories.contains(new Integer(iLabel))) {
                    numInClasses[1]++;
                } else {
                    numInClasses[0]++;
                }
            }
        }

        // With an empty item list both divisions are 0.0/0.0, so each prior is NaN.
        for (int i = 0; i < priors.length; i++) {
            priors[i] = (double) numInClasses[i] / (double) numInstances;

        }
        return priors;

    }

    /**
     * Single-label priors: labels is used only for its size, and every node label must lie in [0,
     * labels.size()). Example: labels 0,0,1,2 over three labels give [0.5,0.25,0.25].
     */
    public static double[] computePriors(FastVector items, HashMap labels, String type) {
        int[] numInClasses = new int[labels.size()];
        double[] priors = new double[labels.size()];
        int numInstances = items.size();
        int cat;
        BipartiteNode item;
        Node item1;
        if (type.equals("heterogenous")) {
            for (int i = 0; i < numInstances; i++) {
                item = (BipartiteNode) items.elementAt(i);
                cat = item.getLabel();
                numInClasses[cat]++;
            }
        } else {
            for (int i = 0; i < numInstances; i++) {
                item1 = (Node) items.elementAt(i);
                cat = item1.getLabel();
                numInClasses[cat]++;
            }
        }

        for (int i = 0; i < priors.length; i++) {
            priors[i] = (double) numInClasses[i] / (double) numInstances;

        }
        return priors;

    }

    /**
     * Writes the split as XML: a header, one set element carrying the multilabel flag and fold
     * count, and one node element per item. Single-label nodes write their label; multi-label
     * nodes write their categories joined by ";". The writer replaces any existing file content.
     */
    public static void saveTrainTest(FastVector traintest, String outputPath, boolean multilabel, int numFolds, String type)
            throws IOException {

        File outputFile = new File(outputPath);
        if (outputFile.exists() == false) {
            outputFile.createNewFile();
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
        //print header
        writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        writer.newLine();
        // The boolean and int are concatenated as text, so the attributes read like
        // multilabel="true" numFolds="10".
        writer.write("<set multilabel=\"" + multilabel + "\" numFolds=\"" + numFolds + "\">");
        writer.newLine();
        //print the nodes of each train/test split

        if (multilabel == false) {
            if (type.equals("heterogenous")) {
                //print the content that is in split
                for (int i = 0; i < traintest.size(); i++) {
                    BipartiteNode node = (BipartiteNode) traintest.elementAt(i);
                    writer.write("<node id=\"" + node.getId() + "\" label=\"" + node.getLabel() + "\"/>");
                    writer.newLine();
                }
            } else {
                //print the content that is in split
                for (int i = 0; i < traintest.size(); i++) {
                    Node node = (Node) traintest.elementAt(i);
                    writer.write("<node id=\"" + node.getId() + "\" label=\"" + node.getLabel() + "\"/>");
                    writer.newLine();
                }
            }
        } else {
            if (type.equals("heterogenous")) {
                for (int i = 0; i < traintest.size(); i++) {
                    BipartiteNode node = (BipartiteNode) traintest.elementAt(i);
                    FastVector labels = node.getCategories();
                    writer.write("<node id=\"" + node.getId() + "\" label=\"");
                    String cat = "";

                    // Builds the label text without a leading separator: categories 3 and 7 give
                    // "3;7", and a node with no categories gets label="".
                    for (int j = 0; j < labels.size(); j++) {

                        if (cat.equals("")) {
                            cat = cat.concat(labels.elementAt(j).toString());
                        } else {
                            cat = cat + ";" + labels.elementAt(j);
                        }
                    }
                    writer.write(cat + "\"/>");
                    writer.newLine();

                }
            } else {
                for (int i = 0; i < traintest.size(); i++) {
                    Node node = (Node) traintest.elementAt(i);
                    FastVector labels = node.getCategories();
                    writer.write("<node id=\"" + node.getId() + "\" label=\"");
                    String cat = "";

                    for (int j = 0; j < labels.size(); j++) {
                        if (cat.equals("")) {
                            cat = cat.concat(labels.elementAt(j).toString());
                        } else {
                            cat = cat + ";" + labels.elementAt(j);
                        }
                    }
                    writer.write(cat + "\"/>");
                    writer.newLine();
                }
            }
        }

        writer.write("</set>");
        writer.flush();
        writer.close();
    }

    /**
     * Writes the vector with Java serialization so loadFastVector can read it back; any exception
     * is printed and swallowed, leaving the caller unaware of the failure.
     */
    public static void saveVector(String filename, FastVector items) {
        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(items);
            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialised counterpart of loadVector; errors are printed, not thrown.
     */
    public static void saveVector(String filename, Vector items) {
        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(items);
            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the whole classifier array as one object, matching loadClassifier's single
     * readObject.
     */
    public static void saveClassifier(String filename, Classifier[] cl) {
        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(cl);
            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of loadHashmap; keys and values must be serialisable or the printed exception is
     * the only sign of failure.
     */
    public static void saveHashMap(String filename, HashMap h) {
        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(h);
            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of loadMatrix, which reads the array back as double[][].
     */
    public static void saveMatrix(String filename, double[][] m) {
        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(m);
            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new vector holding v1's elements followed by v2's. The elements themselves are the
     * same references, and neither input is changed.
     */
    public static FastVector add(FastVector v1, FastVector v2) {
        FastVector ret = new FastVector();
        for (int i = 0; i < v1.size(); i++) {
            ret.addElement(v1.elementAt(i));
        }
        for (int i = 0; i < v2.size(); i++) {
            ret.addElement(v2.elementAt(i));
        }
        return ret;


    }

    /**
     * For each test node of the bipartite graph, rescales the weights of its two-hop neighbour
     * edges so they sum to one. A missing weight counts as 1. Only "id_nId" keys are read and
     * written, so weights stored under the reverse key are not seen. Example: one edge weighted 2
     * and one unweighted give a sum of 3 and results 0.667 and 0.333.
     */
    public static HashMap normalizeWeights(BipartGraph graph, FastVector test, HashMap weights) {
        HashMap result = new HashMap();
        double sumWeight = 0;
        double newWeight = 0;
        double edgeWeight = 0;
        // The graph must carry its id-to-node map as user datum "Node_Id"; test nodes are looked
        // up there to reach their two-hop neighbour sets.
        HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");
        for (int i = 0; i < test.size(); i++) {

            sumWeight = 0;
            BipartiteNode bnode = (BipartiteNode) test.elementAt(i);
            int id = bnode.getId();
            ///get the neigh of the active subject 
            bnode = (BipartiteNode) nodes.get(new Integer(id));
            Set neighbors = bnode.getNeighbors2Hop();
            Iterator itNeigh = neighbors.iterator();
            //first compute the sum
            while (itNeigh.hasNext()) {
                BipartiteNode n = (BipartiteNode) itNeigh.next();
                int nId = n.getId();
                String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
                if (weights.get(edge1) != null) {
                    edgeWeight = ((Double) weights.get(edge1));
                } else {
                    edgeWeight = 1;
                }
                // The sum includes the default 1 for unweighted edges, so the normalised results
                // add up to one per test node.
                sumWeight = sumWeight + edgeWeight;

            }
            // A second pass over the same set is needed because every edge's share depends on the
            // full sum from the first pass. A node with no neighbours adds nothing to the result.
            Iterator it2 = neighbors.iterator();
            //normalize the weights
            String edge1;
            while (it2.hasNext()) {
                BipartiteNode n = (BipartiteNode) it2.next();
                int nId = n.getId();
                edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
                if (weights.get(edge1) != null) {
                    edgeWeight = ((Double) weights.get(edge1));
                    newWeight = edgeWeight / sumWeight;
                    result.put(edge1, new Double(newWeight));
                } else {
                    edgeWeight = 1;
                    newWeight = edgeWeight / sumWeight;
                    result.put(edge1, new Double(newWeight));
                }
            }


        }

        return result;
    }

    /**
     * Same normalisation for a plain graph, using direct neighbours instead of two-hop ones. It
     * also reads the "Node_Id" user datum and the "id_nId" key form. Keys of edges not touching a
     * test node are absent from the returned map, so a later lookup there finds none.
     */
    public static HashMap normalizeWeights(SparseGraph graph, FastVector test, HashMap weights) {

        HashMap result = new HashMap();
        double sumWeight = 0;

        double newWeight = 0;
        double edgeWeight = 0;
        HashMap nodes = (HashMap) graph.getUserDatum("Node_Id");
        for (int i = 0; i < test.size(); i++) {
            sumWeight = 0;

            Node node = (Node) test.elementAt(i);
            //get neig of the active node
            int id = node.getId();
            ///get the neigh of the active subject 
            node = (Node) nodes.get(new Integer(id));
            Set neighbors = node.getNeighbors();

            Iterator itNeigh = neighbors.iterator();
            //first compute the sum

            while (itNeigh.hasNext()) {

                Node n = (Node) itNeigh.next();
                int nId = n.getId();
                String edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());



                if (weights.get(edge1) != null) {

                    edgeWeight = ((Double) weights.get(edge1));
                } else {
                    edgeWeight = 1;
                }
                sumWeight = sumWeight + edgeWeight;

            }
            // Weights are divided by the per-node sum computed above. Example: weights 1, 1 and 2
            // give a sum of 4 and results 0.25, 0.25 and 0.5.
            Iterator it2 = neighbors.iterator();
            //normalize the weights
            String edge1;
            while (it2.hasNext()) {
                Node n = (Node) it2.next();
                int nId = n.getId();
                edge1 = new Integer(id).toString().concat("_").concat(new Integer(nId).toString());
                if (weights.get(edge1) != null) {

                    edgeWeight = ((Double) weights.get(edge1));
                    newWeight = edgeWeight / sumWeight;
                    result.put(edge1, new Double(newWeight));
                } else {

                    edgeWeight = 1;
                    newWeight = edgeWeight / sumWeight;
                    result.put(edge1, new Double(newWeight));
                }
            }
        }

        return result;

    }
}
