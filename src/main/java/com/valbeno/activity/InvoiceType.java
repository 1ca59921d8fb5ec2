/*
 * Holds a list of type strings and a list of rate numbers as public fields.
 */
package com.valbeno.activity;

import java.util.List;

public class InvoiceType {
    public List<String> type;
    public List<Double> rate;

}
