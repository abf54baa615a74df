// Stand-in for the shrunk XML path-rule parser library (the document walker), which can't be had.
package com.a.a.a;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks a namespace-aware XmlPullParser and hands matching rules their values. Each start tag
 * on the item path begins a new object from a(), which the rules inside the item fill and which
 * goes to a(Object) at the item's end tag; rules outside an item fill the feed object.
 */
public abstract class b {
    private final String itemPath;
    private final List rules;

    public b(String itemPath, List rules) {
        this.itemPath = itemPath;
        this.rules = rules;
    }

    /** A new object for an item. */
    public abstract Object a();

    /** An item object, complete at its end tag. */
    public abstract void a(Object item);

    public final void a(XmlPullParser parser, Object feedObject) throws XmlPullParserException, IOException {
        ArrayList paths = new ArrayList();
        ArrayList texts = new ArrayList();
        Object item = null;
        String path = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String ns = parser.getNamespace();
                path = path + "/" + (ns == null || ns.length() == 0 ? "" : "[" + ns + "]") + parser.getName();
                paths.add(path);
                texts.add(new StringBuilder());
                if (path.equals(itemPath)) item = a();
                Object target = item != null ? item : feedObject;
                for (int r = 0; r < rules.size(); r++) {
                    a rule = (a) rules.get(r);
                    if (rule.type != c.ATTRIBUTE || !rule.path.equals(path)) continue;
                    for (int i = 0; i < rule.attributeNames.length; i++) {
                        rule.a(i, attribute(parser, rule.attributeNames[i]), target);
                    }
                }
            } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                ((StringBuilder) texts.get(texts.size() - 1)).append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                String text = texts.remove(texts.size() - 1).toString().trim();
                Object target = item != null ? item : feedObject;
                if (text.length() > 0) {
                    for (int r = 0; r < rules.size(); r++) {
                        a rule = (a) rules.get(r);
                        if (rule.type == c.TEXT && rule.path.equals(path)) rule.a(0, text, target);
                    }
                }
                if (item != null && path.equals(itemPath)) {
                    a(item);
                    item = null;
                }
                paths.remove(paths.size() - 1);
                path = paths.isEmpty() ? "" : (String) paths.get(paths.size() - 1);
            }
        }
    }

    private static String attribute(XmlPullParser parser, String name) {
        String ns = "";
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            ns = name.substring(1, end);
            name = name.substring(end + 1);
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attrNs = parser.getAttributeNamespace(i);
            if (name.equals(parser.getAttributeName(i)) && ns.equals(attrNs == null ? "" : attrNs)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
