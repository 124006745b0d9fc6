package relational.preprocessing;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.BipartiteEdge;
import edu.uci.ics.jung.graph.impl.BipartiteGraph;
import edu.uci.ics.jung.graph.impl.SparseGraph;
import edu.uci.ics.jung.graph.impl.UndirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.utils.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

import relational.types.BipartGraph;
import relational.types.BipartiteNode;
import relational.types.Node;

import weka.core.FastVector;

/**
 * A java file that keeps functionality to parse XML files on RMN format and
 * return the corresponding GRAPH and HashTable objects to be analysed by
 * an RMN classifier.
 */

public class XMLFilter extends HandlerBase{
	/**
	 * Shared by every instance. Set it before start(), since it decides whether the whole
	 * "classes" list or only its first token is read.
	 */
	public static boolean multilabel = false;
	
	public SparseGraph graph;
	public String type;
	private String inputFileName;
	private InputStream xmlStream;
    private int tid;//tobjectid
    private int oid;//oobjectid
    String filePath = "./labels.ser"; 
    private Vertex tnode;
    private BipartiteNode onode;
    //TODO: change HashMap to generic one.  
    public HashMap tobjects = new HashMap();
    private HashMap oobjects = new HashMap();//<oid, Node>
    public HashMap weights;//<"idnode1"_"idnode2", Double>
    private int k = 0;//number of classes in data
    
    public HashMap labels = new HashMap();
    //constant for user data mapping
 	private static final String BMAP_KEY1 = "Node_Id";
    
 	int count = 0;
	
	/**
     * Creates a new <code>XMLFilter</code> instance.
     *
     * @param xmlStream an <code>InputStream</code> value
     */
    public XMLFilter(InputStream xmlStream){
    	
    	 this.xmlStream = xmlStream;
    }
    
    /**
     * Parses the whole stream in one pass. Fields such as labels, k and tobjects are never reset,
     * so a second call would add to the first document's maps.
     */
    public void start() throws IOException, ParserConfigurationException, SAXException{

    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	// do not resolve external entities
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = factory.newSAXParser();
        parser.parse(xmlStream, this);
    }

   
	/* (non-Javadoc)
	 * @see org.xml.sax.DocumentHandler#startElement(java.lang.String, org.xml.sax.AttributeList)
	 */
	// DATASET
	public void startElement(String name, AttributeList atts){
		// DataSet must open before any other element, because type and graph are only set here and
		// every later branch reads them.
		if(name.equals("DataSet")){
			type = atts.getValue("type");
			System.out.println(type);
			// divide graph in bipartite or not
			if(type.equals("heterogenous")){
				graph = new BipartGraph(labels);

			}
			else
				graph = new UndirectedSparseGraph();
		}
		// TOBJECT ADDITION
		if(name.equals("TOBJECT")){
			
			tid = new Integer(atts.getValue("tid")).intValue();
			// Only the ends of the whole list are trimmed, so " A; B " gives the tokens "a" and "
			// b".
			String classes = atts.getValue("classes").toLowerCase().trim();
			StringTokenizer tok = new StringTokenizer(classes,";");
			// process file according to type of labels
			 //multi-labeled classes
			if(multilabel){
				FastVector labelVector = new FastVector();
				while(tok.hasMoreTokens()){
					String l = tok.nextToken();
					// Ids follow first appearance: "x;y" then "y;z" gives x=0, y=1, z=2. k always
					// equals labels.size().
					if(labels.get(l) == null){
						   labels.put(l, new Integer(k));
						   k++;
					   }
					   labelVector.addElement(labels.get(l));
				   }
				// bipartite graph and nodes
				if(type.equals("heterogenous")){
					tnode = new BipartiteNode(tid,labelVector);
					// The vertex returned by the graph, not the one built above, is what gets
					// stored in tobjects.
					tnode = (BipartiteNode) ((BipartGraph)graph).addVertex((BipartiteNode) tnode,BipartiteGraph.CLASSA);
				}
				else {
					tnode = new Node(tid,labelVector);
					((UndirectedSparseGraph)graph).addVertex((Node)tnode);
				}
				tobjects.put(new Integer(tid), tnode);
				if(tid == 129558){
					System.out.println("ja");
				}
				
			}
			//TODO: check bipartite assignment
			//single labeled classes - can only use one class as the target
			else{
				FastVector labelVector = new FastVector();
				 //process class
				String l = tok.nextToken();
				if(labels.get(l) == null){
					   labels.put(l, new Integer(k));
					   k++;
				   }
				   labelVector.addElement(labels.get(l));
				
				int label = ((Integer)labels.get(l)).intValue();
				// bigraph 
				if(type.equals("heterogenous")){
					tnode = new BipartiteNode(tid, label);
					tnode = (BipartiteNode) ((BipartGraph)  graph).addVertex((BipartiteNode) tnode, BipartiteGraph.CLASSA);
					if(tnode == null){
						System.out.println(tid + "IS NULL");}
				}
				else{
					tnode = new Node(tid, label);
					((UndirectedSparseGraph)graph).addVertex((Node)tnode);
				}
				// table of all target objects
				tobjects.put(new Integer(tid), tnode);
			}
		}
		// OOBJECT ADDITION
		if(name.equals("OOBJECT")){
			// OOBJECT always casts to BipartGraph, so it is only valid in a heterogenous DataSet.
			oid = new Integer(atts.getValue("oid")).intValue();
			onode = new BipartiteNode(oid);
			onode = (BipartiteNode) ((BipartGraph) graph).addVertex(onode, BipartiteGraph.CLASSB);
			oobjects.put(new Integer(oid), onode);
			//check id
			if(oobjects.get(new Integer(oid)) == null){
				System.out.println(oid);
			}
		}
		// LINK ADDITION
		if(name.equals("LINK")){
			count++;//debug
			
			Integer ooid, toid, toid1, toid2;
			// bipartite edged - ooid and toid
			if(type.equals("heterogenous")){
				// intValue() followed by autoboxing gives an Integer key that matches the map
				// keys. A link must come after the objects it names, since only objects already
				// read are in the maps.
				ooid = new Integer(atts.getValue("ooid")).intValue();
				toid = new Integer(atts.getValue("toid")).intValue();
				// get nodes
				BipartiteNode n1 = (BipartiteNode) tobjects.get(toid);
				BipartiteNode n2 = (BipartiteNode) oobjects.get(ooid);
				if(n1 == null ){
					System.out.println("null");
				}
				((BipartGraph)graph).addBipartiteEdge(new BipartiteEdge(n1,n2));
			}
			else{
				toid1 = new Integer(atts.getValue("toid1")).intValue();
				toid2 = new Integer(atts.getValue("toid2")).intValue();
				Node n1 = (Node) tobjects.get(toid1);
				Node n2 = (Node) tobjects.get(toid2);
				UndirectedSparseEdge e= new UndirectedSparseEdge(n1, n2);
				((UndirectedSparseGraph)graph).addEdge(e);
			}
		}
		// WEIGHTS ADDITION
		if(name.equals("Weights")){
			// Weights must precede every Weight element, as weights is only created here.
			weights= new HashMap();
		}
		if(name.equals("Weight")){
			String toid1, toid2;
            String ids = "";
			toid1 = atts.getValue("toid1");
			toid2 = atts.getValue("toid2");
			// The key is "toid1_toid2" in document order, e.g. "3_7". "7_3" would be a separate
			// entry.
			ids = ids.concat(toid1).concat("_").concat(toid2);
			Double value = new Double(atts.getValue("value"));
			// Only the integer part is compared: 1.9 is dropped, 2.0 is kept.
			if (value.intValue() > 1){
				weights.put(ids, value);
			}
		}
			
		             
	}
	 public void endElement(String name){
		 if(name.equals("DataSet")){
			System.out.println(type); 
			// add node tables (==tobjects) - TODO: remove nodes That have no links
			if(type.equals("homogenous")){
				// Both branches attach tobjects under "Node_Id" with JUNG's REMOVE copy action.
				graph.addUserDatum(BMAP_KEY1, tobjects, UserData.REMOVE);	
			}
			else{ 
				graph.addUserDatum(BMAP_KEY1, tobjects, UserData.REMOVE);	
			}
				
		 }
	 }

	 /**
	  * Text content is ignored. All data is carried in attributes.
	  */
	 public void characters(char[] ch, int start, int length)
	  { }
	 		
}
