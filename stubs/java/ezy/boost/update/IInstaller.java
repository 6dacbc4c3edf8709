// Stand-in for ezy.boost.update's IInstaller (the app's variant): installs the downloaded package.
package ezy.boost.update;

import android.content.Context;

import java.io.File;

public interface IInstaller {
    void install(Context context, File file, boolean force);
}
