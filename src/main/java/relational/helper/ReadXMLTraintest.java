/*
 * Reads an XML file of graph nodes into a FastVector, using the legacy SAX callback API. start()
 * parses filePath, and the parser then calls startElement and endElement for each element. A "set"
 * element clears the list and reads the multilabel flag and the fold count. Each "node" element
 * builds a BipartiteNode when type is "heterogenous" and a Node otherwise, and its end tag appends
 * that node to set. The type field must be assigned before start(), because both callbacks read
 * it.
 */
package relational.helper;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;

public class ReadXMLTraintest extends HandlerBase {

	/**
	 * Replaced with a new empty vector at every opening set element, so only the nodes after the
	 * last set element remain.
	 */
	public FastVector set = new FastVector();
	
	public boolean multilabel;
	public String type;
	public int numFolds;
	
	public String filePath;
	
	private BipartiteNode bnode;
	private Node node;
	
	 /**
	  * filePath and type must both be assigned before this call; the callbacks run synchronously
	  * inside parse.
	  */
	 public void start() throws IOException, ParserConfigurationException, SAXException{
		 
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        // do not resolve external entities
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        SAXParser parser = factory.newSAXParser();
	        parser.parse( new File(filePath), this);
	 }
	 
	 @Override
	 public void startElement(String name, AttributeList atts) {
		 
		 if(name.equals("set")){
			 set = new FastVector();
			 // The multilabel and numFolds attributes must be present, and numFolds must parse as
			 // an integer; a multilabel value other than "true" or "false" leaves the previous
			 // flag unchanged.
			 String smultilabel = atts.getValue("multilabel");
			 numFolds = new Integer(atts.getValue("numFolds")).intValue();
			 
			if(smultilabel.equals("true")){
				 multilabel = true;
			 }else if(smultilabel.equals("false")){
				 multilabel = false;
			 } 
		 }
		 
		 if(name.equals("node")){
			 
			 int id = new Integer(atts.getValue("id")).intValue();
			 String sclasses =  atts.getValue("label");
		
			 
			 // The label attribute of a multilabel node is a ";"-separated list of integers:
			 // "1;3;4" becomes a FastVector holding 1, 3 and 4, and StringTokenizer skips empty
			 // tokens such as a trailing ";".
			 if (type.equals("heterogenous")) {				
					if(this.multilabel){

						StringTokenizer tok = new StringTokenizer(sclasses, ";");
						FastVector labelVector = new FastVector();
						while(tok.hasMoreTokens()){
							String l = tok.nextToken();
							labelVector.addElement(new Integer(l));
						}
						bnode = new BipartiteNode(id, labelVector);
					} else{
						int classes = new Integer(sclasses).intValue();
						bnode = new BipartiteNode(id, classes);
					}
				} else {
					if(this.multilabel){
						StringTokenizer tok = new StringTokenizer(sclasses, ";");
						FastVector labelVector = new FastVector();
						while(tok.hasMoreTokens()){
							String l = tok.nextToken();
							labelVector.addElement(new Integer(l));
						}
						node = new Node(id, labelVector);
					} else{
						int classes = new Integer(sclasses).intValue();
						node = new Node(id, classes);
					}
				}
		 }
		 
	 }
	 
	 @Override
	 public void endElement(String name) {
		
		 // The node built in startElement is only stored when its closing tag is reached.
		 if(name.equals("node")){
		
			 if (type.equals("heterogenous")) {
				 set.addElement(bnode);
			 }else{
				 set.addElement(node);
			 }
		 }
	 }
	 
	 /**
	  * Character data is ignored; everything is taken from attributes.
	  */
	 @Override
	 public void characters(char buf[], int offset, int len) {
		}

}
