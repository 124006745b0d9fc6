package relational.types;

import java.util.Vector;

/**
 *
 * A Vector sub-class whose elements can be sorted.
 * Upon construction, this class must be supplied with an object that
 * implements the Compare interface, which in turn provides the lessThan
 * and lessThanOrEqual comparisons used by sort().  This can then be used
 * to sort more than intrinsic Java types.
 * <p>
 * sort() implements QuickSort, using the rightmost element of each
 * partition as the pivot. It is not a stable sort.
 * <p>
 * sort(SortVector, double[]) implements a merge sort of Score elements
 * in descending order of value, breaking ties by the priors of their labels.
 *
 */

public class SortVector extends Vector {
    private Compare compare;
    /**

     * Constructor - Takes as the argument a sub-class of Compare
     *
     * @param c The sub-class object that implements the Compare interface
     */
    public SortVector(Compare c){
        compare = c;
    }
    /**
     * Merge-sorts the Score elements of the given vector in descending
     * order of value. Equal values are ordered by the priors of their
     * labels, or by label when no priors are given.
     *
     */
    public void sort(SortVector sv, double[] prior) {
        if (sv.size() > 1) sort(sv, 0, sv.size(), prior);
    }


    /**
     * Sorts the tot_elems elements of sv starting at index start; this vector's own Compare is not
     * used here.
     */
    public void sort(SortVector sv, int start, int tot_elems, double[] priors) {
        if (tot_elems < 2) return;  // base case

        // Sort the 2 halves of the list
        sort(sv, start, (tot_elems / 2), priors);
        // For an odd count the second half takes the extra element, so 5 splits into 2 and 3;
        // merge splits at tot_elems / 2 the same way.
        sort(sv, start + (tot_elems / 2), tot_elems - (tot_elems / 2), priors);

        // Now merge the 2 sorted halves of the list
        merge(sv, start, tot_elems, priors);
    }

    /**
     * Merges the two sorted halves of the range starting at start and
     * spanning tot_elems elements, in descending order of value.
     */
    public void merge(SortVector list, int start,
                      int tot_elems, double[] priors)
    {
        Vector tmp = new Vector();
        Score s1, s2;
        int index=0, first_cur = start, second_cur = start + (tot_elems / 2);

        // tot_elems is at least 2 here, so both indices start inside the range.
        s1 = (Score)list.get(first_cur);
        s2 = (Score)list.get(second_cur);
        while ((first_cur < start + (tot_elems / 2)) &&
            (second_cur < start + tot_elems)) {
            
            s1 = (Score) list.get(first_cur);
            s2 = (Score) list.get(second_cur);

            // s1 and s2 stay fixed for the whole pass, so only one of the three value tests adds
            // an element per pass.
            if (s1.value > s2.value) {
                tmp.add(index++, list.get(first_cur++));
            }
            if (s1.value == s2.value){
              if (priors != null) {
               // Labels are used as indices into priors, so every label must fall within its
               // length. On equal priors the first half wins, which keeps the original order of
               // those elements.
               if (priors[s1.label] >= priors[s2.label]) {
                 tmp.add(index++, list.get(first_cur++));
               }
               else if (priors[s1.label] < priors[s2.label]) {
                tmp.add(index++, list.get(second_cur++));
               }
              } else {
                System.out.println("null");
                // Without priors the higher label comes first, and equal labels take the second
                // half first.
                if (s1.label > s2.label) {
                  tmp.add(index++, list.get(first_cur++));
                }
                else
                  tmp.add(index++, list.get(second_cur++));
              }
            }
              

            if (s1.value < s2.value) {
                tmp.add(index++, list.get(second_cur++));
            }
        }

        while (first_cur < start + (tot_elems / 2)) {
            tmp.add(index++, list.get(first_cur++));
        }

        while (second_cur < start + tot_elems) {
            tmp.add(index++, list.get(second_cur++));
        }

        // Copies the merged run back over the same range of list.
        for (index = 0; index < tot_elems; index++){
            list.set((start + index), tmp.get(index));
        }
    }
    
    
    

    /**
     * An empty vector gives quickSort(0, -1), which does nothing.
     */
    public void sort() {
        // Call the recursive sort method to do the bulk of the work
        quickSort(0, size()-1);
    }


    /**
     * (Recursive) QuickSort of the partition between left and right,
     * using the rightmost element as the pivot.
     *
     * @param left The leftmost index of the partition (initially starting at 0)
     * @param right The rightmost index of the partition (intially starting at
     * size-1.)
     */
    private void quickSort(int left, int right) {
        // We only work on problems of 2 or more
        if (right > left) {
            // Starts one before left because the scan pre-increments.
            int storeIndex = left - 1;
            int looker = right;
            // The pivot will always be the rightmost point
            Score pivotValue = (Score) elementAt(right);
            while (true) {
                /*
                 * Look for the next spot to swap until either the next swap
                 * location occurs to the right of the last one, or we have
                 * an index out of bounds...
                 */
                while (compare.lessThan(elementAt(++storeIndex), pivotValue));
                // This scan stops at index 0, not at left.
                while (looker > 0 &&
		       !compare.lessThanOrEqual(elementAt(--looker), pivotValue));

                if (storeIndex < looker) {
                    swap(storeIndex, looker);
                } else {
                    // Puts the pivot at storeIndex, between the two partitions that are then
                    // sorted on their own.
                    swap(storeIndex, right);
                    quickSort(left, storeIndex-1);
                    quickSort(storeIndex+1, right);
                    return;
                }
            }
        }
    }

    /**
     * Swaps the elements at the two given indices.
     *
     * @param loc1 The index of the first element
     * @param loc2 The index of the second element
     */
    private void swap(int loc1, int loc2) {
        // Find the objects to swap
        Object tempObject = elementAt(loc1);
        // Perform the swap
        setElementAt(elementAt(loc2), loc1);
        setElementAt(tempObject, loc2);
    }

    public static void main(String args[]) throws Exception {

      SortVector sv = new SortVector(new ScoreCompare());
      double[] priors= new double[4];
      priors[0]=0.0;
      priors[1]=0.5;
      priors[2]=0.4;
      priors[3]=0.7;

      Score a = new Score(0.7, 1);
      Score b = new Score(0.4, 1);
      Score c = new Score(0.4, 2);
      Score d = new Score(0.3, 0);


      sv.add(a);
      sv.add(b);
      sv.add(c);
      sv.add(d);
      // b and c tie at 0.4, and priors[1] = 0.5 >= priors[2] = 0.4 puts b first, so the output
      // order is a, b, c, d.
      sv.sort(sv, priors);

      for (int i=0; i<sv.size();i++){
          Score tmp = (Score) sv.get(i);
          System.out.println(tmp.toString());
      }


    }





}
