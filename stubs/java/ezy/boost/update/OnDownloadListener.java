// Stand-in for ezy.boost.update's OnDownloadListener: download progress, in percent.
package ezy.boost.update;

public interface OnDownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();
}
