/*
 * A stack of integers that marks a nested position inside a SMIL file. Its text form lists the
 * values from the top of the stack down, separated by "|". For example, pushing 1 and then 3
 * prints "3|1", and parsing "3|1" pushes 1 first, so 3 ends up on top again. Comparison walks both
 * stacks from the top, and the first differing level decides the result.
 */
package com.draletro.mobile.daisy.book.reader;

import com.draletro.mobile.daisy.exception.NoSuchElementException;

import java.util.Stack;

public final class PagePosition extends Stack implements Comparable {
	
	public final int compareTo(Object other) {
		return compareWith((PagePosition)other);
	}
	
	public final synchronized String toString() {
		StringBuilder index = new StringBuilder();
		// Pops from a clone so that printing leaves this stack unchanged.
		PagePosition tempPos = (PagePosition)this.clone();
		while(!tempPos.empty()){
			index.append(tempPos.pop());
			index.append("|");
		}
		// Drops the trailing "|"; an empty stack prints "".
		if(index.length() > 0) index.delete(index.length() - 1, index.length());
		return index.toString();
	}
	
	public static PagePosition parse(String indexString) throws NoSuchElementException {
		String parts[] = indexString.split("\\|");
		PagePosition position = new PagePosition();
		
		// Pushes from the last part back to the first, so the first printed value ends up on top.
		for(int x = parts.length - 1; x >= 0; x--){
			try{
				position.push(Integer.parseInt(parts[x]));
			}catch(NumberFormatException ex){
				// Any part that is not an integer rejects the whole string.
				throw new NoSuchElementException();
			}
		}
		
		return position;
	}
	
	public final int compareWith(PagePosition that) {
		PagePosition thisTemp = (PagePosition)this.clone();
		PagePosition thatTemp = (PagePosition)that.clone();
		// Returns 1 when this is greater at the first differing level: this [3,1] against that
		// [2,5] gives 1 as soon as 3 is compared with 2. When one stack runs out first, the two
		// compare equal, so [3] equals [3,1].
		while(!thatTemp.isEmpty() && !thisTemp.isEmpty()){
			if(( (Integer) thatTemp.peek()).intValue() < ( (Integer) thisTemp.peek()).intValue()) return 1;
			else if(( (Integer) thatTemp.peek()).intValue() > ( (Integer) thisTemp.peek()).intValue()) return -1;
			else{
				thatTemp.pop();
				thisTemp.pop();
			}
		}
		return 0;
	}
}
