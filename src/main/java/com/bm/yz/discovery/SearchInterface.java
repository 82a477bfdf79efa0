/*
 * Callback through which a search string is handed to an implementer.
 */
package com.bm.yz.discovery;

public interface SearchInterface {
    public void search(String search);

}
