// Stands in for the data-binding runtime (com.android.databinding:library): the component handed to generated bindings.
package android.databinding;

/**
 * The app's binding adapters are all static, so a component carries nothing; it is only passed
 * through to the generated bindings.
 */
public interface DataBindingComponent {
}
