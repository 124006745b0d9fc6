/*
 * Vertex of a JUNG bipartite graph that carries an integer id or string sid, a name, one integer
 * label or a vector of categories, and derives its two-hop neighbourhood. Each constructor sets
 * only some fields; the others keep Java defaults (0 or null), except categories, which starts as
 * an empty vector so getCategories is non-null unless null is passed in.
 */
package relational.types;

import edu.uci.ics.jung.graph.impl.BipartiteVertex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import weka.core.FastVector;

/**
 * A node for a bipartite graph.
 */
public class BipartiteNode extends BipartiteVertex {
	
	private String name;
	private int id;
	private String sid;
	private int label;
	private FastVector categories = new FastVector();
	
	public BipartiteNode(int id) {
		this.id = id;
	}
	
	public BipartiteNode(String name) {
		this.name = name;
	}
	
	public BipartiteNode(int id, int label) {
		this.id = id;
		this.label = label;
	}
	
	public BipartiteNode(int id, FastVector categories) {
		this.id = id;
		this.categories = categories;
	}
	
	public BipartiteNode(String sid, int label) {
		this.sid = sid;
		this.label= label;
	}
	
	public BipartiteNode(String sid, FastVector categories) {
		this.sid = sid;
		this.categories = categories;
	}

	// nodes reachable over one intermediate node, excluding this node
	public HashSet getNeighbors2Hop(){
		HashSet neighbors = new HashSet();		
		Set journals = this.getNeighbors();
		Iterator it = journals.iterator();
		while(it.hasNext()){
			BipartiteNode n = (BipartiteNode)it.next();
			// The HashSet holds each node once even when it is reached through two intermediates;
			// null entries in the neighbour set are skipped.
			if(n != null) neighbors.addAll(n.getNeighbors());
		}
		// Each neighbour lists this node among its own neighbours, so without this removal the
		// node would count as its own neighbour.
		if (neighbors.contains(this)) neighbors.remove(this);
		return neighbors;
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FastVector getCategories() {
		return categories;
	}

	public void setCategories(FastVector categories) {
		this.categories = categories;
	}
}
