package androidx.databinding;

/**
 * Written by hand in place of the data-binding compiler's output (no Android Gradle plugin runs
 * here): this library binds no adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
