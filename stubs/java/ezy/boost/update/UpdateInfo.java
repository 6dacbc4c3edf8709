// Stand-in for ezy.boost.update's UpdateInfo: what the app's parser reads from the version reply.
package ezy.boost.update;

public class UpdateInfo {
    public boolean hasUpdate;
    public boolean isSilent;
    public boolean isForce;
    public boolean isIgnorable;
    public int maxTimes;
    public String versionName;
    public String updateContent;
    public String url;
    public String md5;
    public long size;
}
