// Stand-in for the shrunk XML path-rule parser library (one rule), which can't be had.
package com.a.a.a;

/**
 * A rule on one path: "/" + ("[" + namespace URI + "]" if any) + local name per element.
 * ATTRIBUTE rules get a(i, value, object) for each listed attribute in list order, null when
 * absent; an attribute name may carry a namespace as "[uri]name". TEXT rules get a(0, text,
 * object) with the element's trimmed text when it is not blank.
 */
public class a {
    final c type;
    final String path;
    final String[] attributeNames;

    public a(c type, String path, String... attributeNames) {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames;
    }

    public void a(int attributeIndex, String value, Object appObject) {
    }
}
