/*
 * Writes result tables as tab-separated text files, with a header line followed by one line per
 * result row. Every method opens its own FileWriter without the append flag, so the target file
 * holds only the output of the latest call. Where arrays are passed, the first array sets the row
 * count, and each other array must have at least that many entries. An IOException is printed to
 * standard error and not passed on to the caller.
 */
package relational.helper;

import cern.colt.Timer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import weka.core.Utils;

/** Writes the statistical results of different algorithms to files. */
public class ResultPresentation {

	/**
	 * Each row pairs algs[j] with accuracy[j]; the header labels the first column "percent".
	 */
	public static void writeEvaluationMetrics(String outputFilepath,double[]algs,double[]accuracy){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			// Opening FileWriter creates the file or truncates it, so the earlier createNewFile
			// only matters for the exists check.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("percent\taccuracy");
			writer.newLine();
		
			for(int j=0; j<algs.length;j++) {
				
					writer.write(algs[j]+"\t"+accuracy[j]);
					writer.newLine();		
			}
			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same layout as the numeric overload, with text labels in the first column under the
	 * "percent" header.
	 */
	public static void writeEvaluationMetrics(String outputFilepath,String[]algs,double[]accuracy){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("percent\taccuracy");
			writer.newLine();
		
			for(int j=0; j<algs.length;j++) {
				
					writer.write(algs[j]+"\t"+accuracy[j]);
					writer.newLine();		
			}
			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes exactly one data row under an "algorithm" header.
	 */
	public static void writeEvaluationMetrics(String outputFilepath,String alg,double accuracy){
		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("algorithm\taccuracy");
			writer.newLine();
		
			writer.write(alg+"\t"+accuracy);
			writer.newLine();		

			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * percent sets the number of rows; the six metric arrays are read at the same index j, so each
	 * needs at least percent.length entries.
	 */
	public static void writeEvaluationMetrics(String outputFilepath,double[]percent,double[]mic_f1, double[]mac_f1,
			double[]mic_rec,double[]mac_rec,double[]mic_pre,double[]mac_pre){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("percent\tmic_f1\tmac_f1\tmic_rec\tmac_rec\tmic_pre\tmac_pre");
			writer.newLine();
		
			for(int j=0; j<percent.length;j++) {
				
					writer.write(percent[j]+"\t"+mic_f1[j]+"\t"+mac_f1[j]+"\t"+mic_rec[j]+"\t"+mac_rec[j]+"\t"+mic_pre[j]+"\t"+mac_pre[j]);
					writer.newLine();
			}

			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
/**
 * Single-row form: the threshold th is written in the "percent" column.
 */
public static void writeEvaluationOptTh(String outputFilepath,double th,double mic_f1, double mac_f1,
			double mic_rec,double mac_rec,double mic_pre,double mac_pre){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("percent\tmic_f1\tmac_f1\tmic_rec\tmac_rec\tmic_pre\tmac_pre");
			writer.newLine();
		
				
					writer.write(th+"\t"+mic_f1+"\t"+mac_f1+"\t"+mic_rec+"\t"+mac_rec+"\t"+mic_pre+"\t"+mac_pre);
					writer.newLine();

			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}


	/**
	 * iterations supplies the "numNeighbors" column; f1 must be at least as long as iterations.
	 */
	public static void writeParameterOptimization(String outputFilepath,int[]iterations,double[]f1){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("numNeighbors\tf1");
			writer.newLine();
		

			for(int j=0; j<iterations.length;j++) {
					writer.write(iterations[j]+"\t"+f1[j]);
					writer.newLine();
			}
			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * acc and f1 are flat arrays in the loop's nesting order, numIt outermost and minWeight
	 * innermost. With numIt {1,2}, numNeigh {3} and minWeight {0.1,0.2}, m runs 0 to 3 over
	 * (1,3,0.1), (1,3,0.2), (2,3,0.1), (2,3,0.2), so acc and f1 need
	 * numIt.length*numNeigh.length*minWeight.length entries.
	 */
	public static void writeExperimentResult(String outputFilepath,int[] numIt, 
			int[] numNeigh, double[] minWeight, double[] acc, double[] f1) {
		
		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("iter\tneigh\tminWeight\tacc\tf1");
			writer.newLine();
		
			int m=0;
			for(int i=0; i<numIt.length;i++){	
				for(int k=0; k<numNeigh.length;k++){
					for(int j=0; j<minWeight.length;j++){	
						writer.write(numIt[i]+"\t"+numNeigh[k]+"\t"+minWeight[j]+"\t"+acc[m]+"\t"+f1[m]);
						m++;
						writer.newLine();
					}
				}
			}
				
			
			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes one row holding the timer's display() result and the algorithm name.
	 */
	public static void writeTime(String outputFilepath,Timer time,String algorithm){

		try{
			File outputFile = new File(outputFilepath);
			if(!outputFile.exists())
				outputFile.createNewFile();
	
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilepath));
			writer.write("time\talgorithm");
			writer.newLine();
				
					writer.write(time.display()+"\t"+algorithm);
					writer.newLine();		
			
			writer.flush();     
			writer.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The file goes to the working directory under a name built from alg and numfolds, e.g. "wvrn"
	 * and 10 give probabilities_wvrn_10.txt. Keys must be Integer and values double[]. Rows follow
	 * HashMap iteration order, not id order.
	 */
	public static void writeProbabilities2Disc(HashMap probabilities, String alg, int numfolds){
		try{
			File outputFile = new File("probabilities_"+alg+"_"+numfolds+".txt");
			if(!outputFile.exists())
			 outputFile.createNewFile();

		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		writer.write("ID\tprobabilities");
		writer.newLine();
		
		Set instances = probabilities.keySet();
		Iterator it = instances.iterator();

		while(it.hasNext()){
		
			Integer ID = (Integer) it.next();
			int id = ID.intValue();
			writer.write(id+"\t");
			
			double[] array = (double[]) probabilities.get(ID);
			// Normalizes in place, scaling so the entries sum to 1 (e.g. {2,6} becomes
			// {0.25,0.75}), so the arrays stored in the caller's map are changed too.
			Utils.normalize(array);
			
			for(int i=0; i<array.length;i++){
				// Every value, including the last, is followed by a tab.
				writer.write(new Double(array[i]).toString()+"\t");
			}
			writer.newLine();
		}
		
		writer.flush();     
		writer.close();
	}
	catch(IOException e){
		e.printStackTrace();
	}

	}

}
