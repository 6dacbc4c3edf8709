// Stand-in for the data-binding compiler's DataBindingComponent: the app binds through no instance adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
