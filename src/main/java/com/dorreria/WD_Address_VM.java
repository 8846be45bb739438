/*
 * Holds a list of addresses together with an integer ReceivedIndex.
 */
package com.dorreria;

import java.util.List;

public class WD_Address_VM {
    public List<Base_Address> AddrDetails;
    public int ReceivedIndex;
}
