/*
 * Serializable holder for a nullable integer key stored in the column named by COLUMN_PK.
 */
package com.jalbelor.lovetoothpad.utile;

import java.io.Serializable;

public class IdModel implements Serializable {

    public static final String COLUMN_PK = "_pk";

    private static final long serialVersionUID = -7665047264092826748L;
    
    public Integer pk; // _pk
}
