package com.bm.pop.weith;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

   public String getItem(int index) ;

   /**
    * Number of items the wheel can request through getItem.
    */
   public int getItemsCount() ;

   /**
    * Returns maximum item length. It is used to determine the wheel width. 
    *
    * @return the maximum item length
    */
   public int getMaximumLength();
}
