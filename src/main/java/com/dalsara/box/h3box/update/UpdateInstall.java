/*
 * Installs a downloaded update in two steps. It first brings a separate home app to the front with
 * a tip for it to display. Then, 300 ms later, it runs a package-manager install of the file
 * through a shell session.
 */
package com.dalsara.box.h3box.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalsara.box.core.util.App;
import com.dalsara.box.core.util.L;
import com.dalsara.box.core.util.ShellExecutor;

import ezy.boost.update.IInstaller;

import java.io.File;

public class UpdateInstall implements IInstaller {

    private Context context;

    public UpdateInstall(Context context) {
        this.context = context;
    }

    @Override
    public void install(Context context, File file, boolean silent) {
        L.d("install");
        ComponentName componentName = new ComponentName("com.dalsara.home", "com.dalsara.home.HomeActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("homeSkip", false);
        intent.putExtra("homeTip", "软件更新中，请稍后...");
        intent.putExtra("homeTipType", 0);
        App.getApplication().startActivity(intent);

        // The Handler binds to the calling thread's Looper, so install must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {

            try {
                ShellExecutor shellExecutor = new ShellExecutor();
                shellExecutor.beginSession();
                // The -r flag replaces the already installed package while keeping its data.
                shellExecutor.execute("pm install -r " + file.getAbsolutePath());
                shellExecutor.closeSession();

            } catch (Exception e) {
            }
        }, 300);
    }

}
