/*
 * Starts the update without asking the user, unless the stored context is an Activity that is
 * already finishing, in which case nothing happens.
 */
package com.dalsara.box.h3box.update;

import android.app.Activity;
import android.content.Context;

import ezy.boost.update.IUpdateAgent;
import ezy.boost.update.IUpdatePrompter;

public class UpdatePrompter implements IUpdatePrompter {

    private Context context;

    public UpdatePrompter(Context context) {
        this.context = context;
    }

    @Override
    public void prompt(IUpdateAgent agent) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            agent.update();
        }
    }

}
