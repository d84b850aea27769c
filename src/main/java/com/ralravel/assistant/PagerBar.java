/*
 * Declares a class with an empty no-argument constructor and no state.
 */
package com.ralravel.assistant;

public class PagerBar {
    
    public PagerBar() {
        
    }

}
