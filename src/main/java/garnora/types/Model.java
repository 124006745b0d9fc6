/*
 * Bundles per-class Weka classifiers and lexicons under one name, in tables keyed by class plus
 * fold, and saves or restores the whole bundle by Java serialization in ser_dir.
 */
package garnora.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import weka.classifiers.Classifier;

public class Model implements Serializable {

	public String 	name;
	public String	meta;
	public boolean  stemming;
	public Hashtable models;
	public Hashtable lexika;
	public String	ser_dir="./garnora/serial/";
	public Hashtable classes;

//	 classifier und lexikon werden unter klasse+fold abgelegt,
//	die klasse wird in classes vermerkt
	public void add(String klasse, Classifier c, Lexikon l, String fold){
		models.put(klasse+fold, c);
		lexika.put(klasse+fold, l);
		classes.put(klasse, "");
	}
	
	public Model(String n, String metadata, boolean stemm){
		name 	= n;
		meta	= metadata;
		stemming	= stemm;
		models 	= new Hashtable();
		lexika 	= new Hashtable();
		classes = new Hashtable();
	}
	
	/**
	 * The argument is the lookup key as is, so pass class plus fold: class "spam" with fold "3"
	 * gives "spam3".
	 */
	public Classifier getClassifier(String klasse){
		return (Classifier) models.get(klasse);
	}
	
	public Lexikon getVocabulary(String klasse){
		return (Lexikon) lexika.get(klasse);
	}
	
	public void save(){
		Date			dt   = new Date();
		SimpleDateFormat df = new SimpleDateFormat("dd_MM");
		String			 log= df.format(dt);	

		try{
			// The name holds only day and month, so saving the same name twice on one day, or a
			// year apart, overwrites the earlier file.
			String filename = name+"_"+log+".ser";
			new File(ser_dir).mkdirs();
			FileOutputStream fileOut = new FileOutputStream(ser_dir+filename);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this);
			out.close();
			fileOut.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void load(String fn){
		try{ 
		FileInputStream fileIn = new FileInputStream(ser_dir+fn);
		ObjectInputStream in   = new ObjectInputStream(fileIn);
		Model m = (Model) in.readObject();
		in.close();
		fileIn.close();
		
		// Copies the read object's fields into this one, but ser_dir stays as it is. On any error
		// the trace is printed and the old values stay.
		name = m.name;
		meta = m.meta;
		stemming = m.stemming;
		models	= m.models;
		lexika  = m.lexika;
		classes = m.classes;
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
