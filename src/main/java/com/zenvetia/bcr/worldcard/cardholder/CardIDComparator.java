/*
 * Orders CardInfoItem entries by the natural String order of their card IDs. A null item sorts
 * after any item with a non-empty ID, and counts as equal to an item whose ID is null or empty. A
 * null ID on a non-null item is replaced with "" on the item itself before comparing.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

public class CardIDComparator implements Comparator< CardInfoItem > {

    @Override
    public int compare(CardInfoItem object1, CardInfoItem object2) {
        int compareResult = 0;
        
        if ( object1 == object2 ) {
            compareResult = 0;
        } else if ( object1 == null && object2 != null ) {
            if ( object2.getCardID() == null || object2.getCardID().length() == 0 ) {
                compareResult = 0;
            } else {
                compareResult = 1;                
            }
        } else if ( object2 == null && object1 != null ) {
            if ( object1.getCardID() == null || object1.getCardID().length() == 0 ) {
                compareResult = 0;
            } else {
                compareResult = -1;                
            }
        } else {
            if ( object1 != null && object1.getCardID() == null ) {
                object1.setCardID( "" );
            }
            if ( object2 != null && object2.getCardID() == null ) {
                object2.setCardID( "" );
            }
            // When both items hold the same String instance, the result is 0 without calling
            // compareTo.
            if ( object1.getCardID() == object2.getCardID() ) {
                compareResult = 0;
            } else {
                compareResult = object1.getCardID().compareTo( object2.getCardID() );
            }
        }
        
        return (compareResult );
    }

}
