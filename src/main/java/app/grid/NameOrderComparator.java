/*
 * Sorts GridMap objects by the position of each map's lowercased getPathText result in
 * GridSet.allExtensions.
 */
package app.grid;

import java.util.ArrayList;
import java.util.Comparator;

class NameOrderComparator implements Comparator
{
	NameOrderComparator(GridSet gridSet) {}

	@Override public int compare(Object gridA, Object gridB)
	{
		GridMap mapA = (GridMap)gridA;
		GridMap mapB = (GridMap)gridB;
		
		String nameA = mapA.getPathText(true).toLowerCase();
		String nameB = mapB.getPathText(true).toLowerCase();

		// indexOf returns -1 when a value is not in the list, so such maps sort before all listed
		// ones.
		return(((ArrayList)GridSet.allExtensions).indexOf(nameA) - ((ArrayList)GridSet.allExtensions).indexOf(nameB));
	}
}
