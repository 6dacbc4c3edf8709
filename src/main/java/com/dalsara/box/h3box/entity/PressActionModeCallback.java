/*
 * Returning false from onCreateActionMode tells Android not to start the mode, so no selection
 * menu ever appears. The other callbacks are not reached for that reason, and they only return
 * false or do nothing.
 */
package com.dalsara.box.h3box.entity;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Set as a field's selection and insertion action mode callback, it keeps the copy and paste
 * menu from opening.
 */
public class PressActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
