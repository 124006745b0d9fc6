/*
 * Serializable record of one document to classify, holding text fields, a class label string,
 * citation link ids and author, journal and collaborator lists, filled by one of several
 * constructors that each set a different subset. Two field families coexist: public fields (title,
 * year, authors, keywords, sAbstract, classes and others) that, within this class, only the no-arg
 * constructor and toString touch, and private i-prefixed fields that the other constructors, the
 * getters and the print methods use. So getTitle, getYear, getKeywords and getAbstract never
 * return the public fields. Each print method renders one dataset layout as newline-separated
 * "key: value" text.
 */
package relational.types;

import java.io.Serializable;

import weka.core.FastVector;

/**
 * An item to classify.
 */
public class Item implements Serializable {
	
   	public String title;
   	public String authors;
   	public String journal;
   	public String keywords;
   	public String sAbstract;
   	public String classes;
   	public String language;
   	public String year;
   	public String volume;
   	
   	/**
   	 * Every constructor sets id, and getId returns it.
   	 */
   	public int id = 0;
	private int conference = 0; //for nips2
	public String reviewer = ""; //for nips2
	
	/**
	 * Vector of Integer ids; the print methods cast each element to Integer, and it stays null
	 * unless the second or third constructor or setLinks sets it.
	 */
	private FastVector links; //list of ids
	/**
	 * Elements must be Strings, since the print methods cast them when joining.
	 */
	private FastVector iAuthors;
	private FastVector journals;
	//nur fuer acm dataset
	private Object[] collabAuthors;
	/**
	 * Holds the class string passed as iClasses to the constructors, and getLabels returns it; it
	 * starts as "" so an item built with no arguments returns an empty string, not null.
	 */
	private String labels = "";
	private String iTitle = "";
	private String iAbstract = "";
	private String iClasses;
	private String iKeywords = "";
	private String generalTerms = "";
	private String iYear = "";
	private String vol = "";
   	
	
	/**
	 * Sets the public text fields to "" but leaves links, iAuthors, journals and collabAuthors
	 * null, so every print method needs those set first.
	 */
	public Item() {
		id = 0;
	    title = "";
	    year = "";
	    authors = "";
	    journal = "";
	    volume = "";
	    keywords = "";
	    sAbstract = "";
	    classes = "";
	    language = "";
	    reviewer = "";
	}

	
	/**
	 * Sets only id, links, authors and labels; title, abstract, keywords and year keep their ""
	 * defaults and journals stays null.
	 */
	public Item(int id, String iClasses, FastVector links, FastVector iAuthors){
		this.id = id;
		this.iAuthors = iAuthors;
		this.links = links;
		// The class string is kept in labels, which getLabels returns.
		this.labels = iClasses;
	}
	
	/**
	 * Konstruktor just for acmDatasetWithCitesLinks.arff
	 */
	public Item(int id, String iTitle, FastVector iAuthors, String iabstract , Object[] collabAuthors, FastVector links, String iClasses, String iKeywords, String generalTerms, int conference) {
		// journals stays null here, so printCompuSienceItems needs setJournals before use on such
		// an item; year and vol keep "".
		this.id = id;
		this.iTitle = iTitle;
		this.iAuthors = iAuthors;
		this.iAbstract = iabstract;
		this.links = links;
		this.labels = iClasses;
		this.collabAuthors = collabAuthors;
		
		this.iKeywords = iKeywords;
		this.generalTerms = generalTerms;
		this.conference = conference;
	}


	//for computerScience and NIPSonline
	public Item(String iTitle, String Keywords, String sAbstract, String year, String vol, String iClasses, int id, FastVector journals, FastVector iAuthors, String reviewer) {
		// The year and vol arguments go to iYear and vol, not the public year and volume; links
		// and collabAuthors stay null, so of the print methods only printCompuSienceItems fits
		// these items.
		this.id = id;
		this.iAuthors = iAuthors;
		this.journals = journals;
		this.labels = iClasses;
		this.iTitle = iTitle;
		this.iKeywords = Keywords;
		this.iAbstract = sAbstract;
		this.iYear = year;
		this.vol = vol;
		this.reviewer = reviewer; //for NIPSOnline
		
	}
	
	/**
	 * Reads only the public fields and never the private ones. An item built by a constructor with
	 * arguments leaves those fields unassigned, so it prints "null" for each of them, though id
	 * still appears.
	 */
	public String toString() {
		String ret = "";
	    ret += "id: " + id + "\n";
	    ret += "year: " + year + "\n";
	    ret += "authors: " + authors + "\n";
	    ret += "journal: " + journal + "\n";
	    ret += "volume: " + volume + "\n";
	    ret += "keywords: " + keywords + "\n";
	    ret += "abstract: " + sAbstract + "\n";
	    ret += "labels: " + classes + "\n";
	    ret += "language: " + language + "\n";
	    ret += "\n";        
	    return ret;
	}
	
	public String printCoraItemsWithCites(){
		String ret = "";
	    String links = "";
	    String authors = "";
	    // Each link is prepended, so the order is reversed with a trailing separator: links [1, 2]
	    // give "2;1;".
	    for (int i = 0; i < this.getLinks().size(); i++ ){
	    	Integer link = (Integer)this.getLinks().elementAt(i); 
	    	links = link.toString() + ";" + links;
	    }
	    for (int i = 0; i < this.getAuthors().size(); i++ ){
	    	String author = (String)this.getAuthors().elementAt(i); 
	    	authors = author + ";" +authors;
	    }
	    ret += "id: " + this.getId() + "\n";
	    ret += "classes: " + this.getLabels() + "\n";
	    ret += "links: " + links + "\n";
	    ret += "authors: " + authors + "\n";
	    return ret;
	}
	
	public String printCompuSienceItems(){
		String ret = "";
	    String authors = "";
	    String journals = "";
	    // Both iAuthors and journals must be non-null; each list is joined in reverse order, so
	    // journals [A, B] give "B;A;".
	    for (int i = 0; i < this.getAuthors().size(); i++ ){
	    	String author = (String)this.getAuthors().elementAt(i); 
	    	authors = author + ";" +authors;
	    }
	    for (int i = 0; i < this.getJournals().size(); i++ ){
	    	String journal = (String)this.getJournals().elementAt(i); 
	    	journals = journal + ";" +journals;
	    }
	    ret += "id: " + this.getId() + "\n";
	    ret += "classes: " + this.getLabels() + "\n";
	    ret += "journal: " + journals +  "\n";
	    ret += "authors: " + authors +  "\n";
	    ret += "year: " + this.getYear() +  "\n";
	    ret += "title: " + this.getTitle() +  "\n";
	    ret += "keywords: " + this.getKeywords() +  "\n";
	    ret += "reviewer: " + this.getReviewer() +  "\n";
	    return ret;
	}
	
	public String printAcmItemsWithLinks(){
		String ret = "";
	    String links = "";
	    String authors = "";
	    String collabAuthors = "";
	    for (int i = 0; i < this.getLinks().size(); i++ ){
	    	Integer link = (Integer)this.getLinks().elementAt(i); 
	    	links = link.toString() + ";" + links;
	    }
	    for (int i = 0; i < this.getAuthors().size(); i++ ){
	    	String author = (String)this.getAuthors().elementAt(i); 
	    	authors = author + ";" +authors;
	    }
	    // The collabAuthors array must be non-null and hold Strings; like links and authors it is
	    // joined in reverse order.
	    for (int i = 0; i < this.getCollabAuthors().length; i++ ){
	    	String collabAuthor = (String)this.getCollabAuthors()[i]; 
	    	collabAuthors = collabAuthor + ";" +collabAuthors;
	    }
	    ret += "id: " + this.getId() + "\n";
	    ret += "title: " + this.getTitle() + "\n";
	    ret += "classes: " + this.getLabels() + "\n";
	    ret += "links: " + links + "\n";
	    ret += "authors: " + authors + "\n";
	    ret += "conference: " + this.getConference() + "\n";
	    ret += "collabAuthors: " + collabAuthors + "\n";  
	    ret += "keywords: " + this.getKeywords() + "\n";
	    // Unlike the other lines, this last one has no trailing newline.
	    ret += "generalTerms: " + this.getGeneralTerms();
	    return ret;
	}
	
	
	/**
	 * Reads iYear, which only the fourth constructor and setYear assign, and never the public year
	 * field.
	 */
	public String getYear() {
	    return iYear;
	}
	
	public void setYear(String year) {
	    this.iYear = year;
	}
	
	public FastVector getAuthors() {
	    return iAuthors;
	}
	
	public void setAuthors(FastVector authors) {
	    iAuthors = authors;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the stored vector itself, so changes made by the caller show up in this item.
	 */
	public FastVector getLinks() {
		return links;
	}
	
	public FastVector getJournals() {
		return journals;
	}

	public void setJournals(FastVector journal) {
		this.journals = journal;
	}
	
	public void setLinks(FastVector links) {
		this.links = links;
	}

	public Object[] getCollabAuthors() {
		return collabAuthors;
	}

	public void setCollabAuthors(Object[] collabAuthors) {
		this.collabAuthors = collabAuthors;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return iTitle;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.iTitle = title;
	}

	/**
	 * @return the abstract
	 */
	public String getAbstract() {
		return iAbstract;
	}

	/**
	 * @param abstract1 the abstract to set
	 */
	public void setAbstract(String abstract1) {
		this.iAbstract = abstract1;
	}


	public String getLabels() {
		return labels;
	}

	
	public void setLabels(String labels) {
		this.labels = labels;
	}


	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return iKeywords;
	}


	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.iKeywords = keywords;
	}


	public int getConference() {
		return conference;
	}


	/**
	 * @param generalTerms the generalTerms to set
	 */
	public void setGeneralTerms(String generalTerms) {
		this.generalTerms = generalTerms;
	}
	
	/**
	 * @return the generalTerms
	 */
	public String getGeneralTerms() {
		return generalTerms;
	}

	public void setConference(int conference) {
		this.conference = conference;
	}
	
	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}
}
