package com.mivorio.dev304875.app305142;

import java.util.List;

/**
 * Orders a chooser model's activities by its choice history.
 */
interface ChooserListener {

    /**
     * @param activities the ActivityRecords, sorted in place
     * @param records    the ActivityTimeWeight history, oldest first
     */
    void sortByScore(List activities, List records);
}
