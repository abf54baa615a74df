/*
 * Parses the history XML without holding the lock, then merges it into the model under model.lock
 * and posts a listener notification to model.handler. Only historical-record start tags whose
 * activity name can be parsed become records; everything else in the document is skipped.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's history file (written by PersistTask) into its historyRecords. Records the model
 * gained before this ran are kept after the loaded ones. Without a file there is nothing to read.
 */
final class LoadTask implements Runnable {

    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    LoadTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // Records collect in a local list so the file is parsed without holding model.lock.
        final List records = new ArrayList();
        FileInputStream in = null;
        try {
            in = model.context.openFileInput(model.historyFileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // A record whose activity does not unflatten into a ComponentName is skipped on
                // its own, and the rest of the file still loads.
                if (type == XmlPullParser.START_TAG && TAG_HISTORICAL_RECORD.equals(parser.getName())
                        && ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY)) != null) {
                    // A missing or malformed time or weight throws NumberFormatException, which
                    // the RuntimeException branch turns into discarding every record read so far.
                    records.add(new ActivityTimeWeight(
                            parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file returns before the merge, so no pruning happens and the chooser
            // listener is not notified.
            return;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // An unreadable file counts as an empty history.
            records.clear();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
        synchronized (model.lock) {
            // Example: file records A and B with in-memory records B and C give A, B, C, where
            // duplicates are judged by ActivityTimeWeight's equals.
            for (Object record : model.historyRecords) {
                if (!records.contains(record)) {
                    records.add(record);
                }
            }
            model.historyRecords.clear();
            model.historyRecords.addAll(records);
            model.pruneHistory();
        }
        // Posted so that notifyChooserListener runs on the handler's thread after the lock has
        // been released.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.notifyChooserListener();
            }
        });
    }
}
