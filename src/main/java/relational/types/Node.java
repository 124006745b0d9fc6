/*
 * Undirected JUNG vertex, serializable and cloneable, carrying an integer id, one integer label
 * and a category vector. Each constructor sets the id and either the label or the categories; the
 * other keeps its default of 0 or an empty vector.
 */
package relational.types;

import edu.uci.ics.jung.graph.impl.UndirectedSparseVertex;

import java.io.Serializable;

import weka.core.FastVector;

/**
 * A node for an undirected graph.
 */

public class Node extends UndirectedSparseVertex implements Serializable, Cloneable {
	
	int label = 0;
	FastVector categories = new FastVector();
	int id = 0;

	public Node(int id, int label) {
		this.id = id;
		this.label = label;
	}
	
	public Node(int id, FastVector categories) {
		this.id = id;
		this.categories = categories;
	}
	
	public void setLabel(int category){
		label = category;
	}
	
	public int getLabel(){
		return label;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public FastVector getCategories() {
		return categories;
	}

	public void setCategories(FastVector categories) {
		this.categories = categories;
	}

}
