/*
 * Sorts Long values largest first: compare(3L, 5L) returns 1, so 5 comes before 3.
 */
package com.ralravel.util;

import java.util.Comparator;

public class AddTimeComparator implements Comparator{

	

	public int compare(Object o1, Object o2) {
		Long c1=(Long)o1;
		Long c2=(Long)o2;
		return c1<c2?1:c1.longValue()==c2.longValue()?0:-1;
	}

}
