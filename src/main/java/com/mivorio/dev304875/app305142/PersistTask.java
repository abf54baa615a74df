/*
 * Copies an ActivityChooserModel's history records while holding its lock, then writes the copy as
 * XML after the lock is released. The file is opened in private mode, which replaces any earlier
 * contents. Each record becomes one element, with its activity, time and weight as attributes
 * named by LoadTask's constants. A failure anywhere is swallowed, and the stream is always closed.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a model's historyRecords to its history file in the app's files directory, in
 * the form LoadTask reads.
 */
final class PersistTask implements Runnable {

    final ActivityChooserModel model;

    PersistTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        final List records;
        synchronized (model.lock) {
            // The copy lets the loop below run without the lock and without seeing later changes
            // to the list.
            records = new ArrayList(model.historyRecords);
        }
        FileOutputStream out = null;
        try {
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, LoadTask.TAG_HISTORICAL_RECORDS);
            for (Object item : records) {
                ActivityTimeWeight record = (ActivityTimeWeight) item;
                serializer.startTag(null, LoadTask.TAG_HISTORICAL_RECORD);
                // A record with no activity is written with an empty attribute rather than
                // skipped, so the number of records is kept.
                serializer.attribute(null, LoadTask.ATTRIBUTE_ACTIVITY,
                        record.activity == null ? "" : record.activity.flattenToString());
                serializer.attribute(null, LoadTask.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, LoadTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, LoadTask.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, LoadTask.TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException | RuntimeException e) {
            // The history stays in memory; the next persist tries again.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to write
                }
            }
        }
    }
}
