package com.mivorio.dev304875.app305142;

/**
 * Consulted by ActivityChooserModel.chooseActivity before a choice is recorded.
 */
interface ChooserPolicy {

    /**
     * @return true when the policy handled the choice itself, so nothing is recorded
     */
    boolean isChoiceHandled();
}
