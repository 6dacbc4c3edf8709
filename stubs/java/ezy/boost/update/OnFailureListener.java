// Stand-in for ezy.boost.update's OnFailureListener: a failed check or download.
package ezy.boost.update;

public interface OnFailureListener {
    void onFailure(UpdateError error);
}
