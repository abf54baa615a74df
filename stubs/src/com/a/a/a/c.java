// Stand-in for the shrunk XML path-rule parser library (rule kinds), which can't be had.
package com.a.a.a;

/**
 * What a rule reads at its path: the listed attributes of the start tag, or the element's text.
 */
public enum c {
    ATTRIBUTE,
    TEXT
}
