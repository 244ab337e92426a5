// Stand-in for the data binding runtime (androidx.databinding), which no registry serves.
package androidx.databinding;

/** Holds binding adapters that need an instance; this app's layouts use none. */
public interface DataBindingComponent {
}
