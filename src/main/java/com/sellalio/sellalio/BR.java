/*
 * Declares the data-binding id _all as zero.
 */
package com.sellalio.sellalio;

public class BR {
    public static final int _all = 0;
}
