// Stand-in for QBadgeView's Badge: the settings of a number badge drawn over a view.
package q.rorbin.badgeview;

/**
 * Declares far fewer setters than QBadgeView's own Badge interface.
 */
public interface Badge {
    Badge setBadgeNumber(int number);

    Badge setExactMode(boolean exact);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    void hide(boolean animate);
}
