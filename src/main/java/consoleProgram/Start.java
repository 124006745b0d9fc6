package consoleProgram;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import relational.preprocessing.XMLFilter;

import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Normalize;

/**
 * Builds the graph of a data file that has no XML graph: every row of the
 * ARFF file (class = last attribute) becomes a node, linked to its
 * nearest rows by Euclidean distance over the numeric attributes.
 */
public class Start {

	/**
	 * Reads the ARFF file and returns an XMLFilter over the homogenous graph
	 * document of its rows; the caller parses it with start().
	 */
	public static XMLFilter start(ExtendedConfig config, File file){
		Instances data;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			data = new Instances(reader);
			reader.close();
			data.setClassIndex(data.numAttributes() - 1);
			if (config.normalizeValues){
				Normalize norm = new Normalize();
				norm.setInputFormat(data);
				data = Filter.useFilter(data, norm);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		int n = data.numInstances();
		StringBuffer xml = new StringBuffer("<DataSet type=\"homogenous\">\n");
		for (int i = 0; i < n; i++){
			// tid is the row number from 1
			xml.append("<TOBJECT tid=\"" + (i + 1) + "\" classes=\""
					+ escape(data.instance(i).stringValue(data.classIndex())) + "\"/>\n");
		}
		// each pair is linked once, "small_large"
		HashMap linked = new HashMap();
		for (int i = 0; i < n; i++){
			double[] dist = new double[n];
			for (int j = 0; j < n; j++){
				dist[j] = distance(data, i, j);
			}
			dist[i] = Double.POSITIVE_INFINITY;
			for (int m = 0; m < config.HOW_MANY_NEIGHBORS && m < n - 1; m++){
				int nearest = Utils.minIndex(dist);
				dist[nearest] = Double.POSITIVE_INFINITY;
				String edge = Math.min(i, nearest) + 1 + "_" + (Math.max(i, nearest) + 1);
				if (linked.get(edge) == null){
					linked.put(edge, "");
					xml.append("<LINK toid1=\"" + (i + 1) + "\" toid2=\"" + (nearest + 1) + "\"/>\n");
				}
			}
		}
		xml.append("<Weights/>\n</DataSet>\n");
		return new XMLFilter(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Euclidean distance of two rows over the numeric attributes
	 */
	private static double distance(Instances data, int a, int b){
		double sum = 0;
		for (int att = 0; att < data.numAttributes(); att++){
			if (att != data.classIndex() && data.attribute(att).isNumeric()){
				double diff = data.instance(a).value(att) - data.instance(b).value(att);
				sum += diff * diff;
			}
		}
		return Math.sqrt(sum);
	}

	private static String escape(String value){
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
	}
}
