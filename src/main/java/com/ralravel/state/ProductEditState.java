/*
 * Lazily made singleton with no fields; the synchronized getInstance makes concurrent first calls
 * share one instance.
 */
package com.ralravel.state;

public class ProductEditState {
	private static ProductEditState proEditState = null;

	private ProductEditState() {
		
	}
	
	public static synchronized ProductEditState getInstance(){
		if (null == proEditState) {
			proEditState = new ProductEditState();
		}
		
		return proEditState; 
	}
}
