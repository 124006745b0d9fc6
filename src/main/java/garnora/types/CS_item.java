/*
 * Holds one bibliographic record as public serializable fields. The constructor starts every text
 * field as an empty string.
 */
package garnora.types;

import java.io.Serializable;

public class CS_item implements Serializable {

	public int 		id=0;
	public String 	title;
	public String 	year;
	public String 	authors;
	public String 	journal;
	public String 	volume;
	public String 	keywords;
	public String 	sAbstract;
	public String 	classes;
	public String 	language;
	public String    links;
	
	public CS_item(){
		id		= 0;
		title 	= "";
		year 	= "";
		authors = "";
		journal = "";
		volume  = "";
		keywords= "";
		sAbstract = "";
		classes 	= "";
		language = "";
		links	= "";
	}
	
	/**
	 * Builds one "key: value" line per field except id, labelling sAbstract as abstract and
	 * classes as labels. It ends with a blank line so records printed one after another stay
	 * apart.
	 */
	public String toString(){
		String	ret = "title: "+title+"\n";
		ret += "year: "+year+"\n";
		ret += "authors: "+authors+"\n";
		ret += "journal: "+journal+"\n";
		ret += "volume: "+volume+"\n";
		ret += "keywords: "+keywords+"\n";
		ret += "abstract: "+sAbstract+"\n";
		ret += "labels: "+classes+"\n";
		ret += "language: "+language+"\n";
		ret += "links: "+links+"\n";
		ret +="\n";
		
		return ret;
	}
	
}
