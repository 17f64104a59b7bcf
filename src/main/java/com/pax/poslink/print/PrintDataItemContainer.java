/*
 * Wraps a list of print data items; the constructor keeps the caller's list itself, and the getter
 * returns that same list.
 */
package com.pax.poslink.print;

import java.util.ArrayList;
import java.util.List;

public class PrintDataItemContainer {
    private List<PrintDataItem> printDataItems = new ArrayList<>();

    public PrintDataItemContainer(List<PrintDataItem> printDataItems) {
        this.printDataItems = printDataItems;
    }

    public List<PrintDataItem> getPrintDataItems() {
        return printDataItems;
    }
}
