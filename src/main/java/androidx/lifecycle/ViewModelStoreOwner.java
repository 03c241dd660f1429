/*
 * Declares the one method that supplies a ViewModelStore.
 */
package androidx.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
