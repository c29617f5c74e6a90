package unnamed;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 Interface defining the required methods for a ViewModel owner.
 Implementations of this interface are responsible for providing
 the default ViewModel Factory and CreationExtras.
 */
public interface ViewModelOwner {

    /**
     Returns the default ViewModel Factory for the owner.

     @return The default ViewModel Factory.
     */
    ViewModelProvider.Factory getDefaultViewModelProviderFactory();

    /**
     Returns the default CreationExtras for the owner.

     @return The default CreationExtras.
     */
    CreationExtras getDefaultViewModelCreationExtras();
}
