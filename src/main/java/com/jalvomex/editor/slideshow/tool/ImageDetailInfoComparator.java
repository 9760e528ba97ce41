/*
 * Sorts ImageDetailInfo objects by endTime, largest first: endTimes 5 and 3 sort as 5 then 3, and
 * equal endTimes compare as 0.
 */
package com.jalvomex.editor.slideshow.tool;

import java.util.Comparator;

public class ImageDetailInfoComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareDetails((ImageDetailInfo) lhs, (ImageDetailInfo) rhs);
	}

	public int compareDetails(ImageDetailInfo shop1, ImageDetailInfo shop2) {
		return shop2.endTime < shop1.endTime ? -1 : shop2.endTime == shop1.endTime ? 0 : 1;
	}
}
