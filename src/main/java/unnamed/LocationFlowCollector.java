/*
 * FlowCollector that pushes values into a LocationPickerView. Kind 0 receives the selected
 * LocationInfo and kind 1 or higher receives the locating flag. Each emit updates the view's
 * fields, then refreshes its list.
 */
package unnamed;

import com.selrotec.data.model.LocationInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;

public final class LocationFlowCollector implements FlowCollector {
  public final byte kind;
  public final LocationPickerView owner;

  public LocationFlowCollector(LocationPickerView owner, byte kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object emit(Object value, Continuation cont) {
    LocationPickerView view = owner;
    switch (kind&0xFF) {
      case 0:
        LocationInfo loc = (LocationInfo) value;
        view.selectedLocation = loc;
        // A known location clears the failure flag and cancels any running locationJob. A null
        // location skips this but still refreshes the list and reaches loadNearbyPlaces as null.
        if (loc != null) {
          view.locationFailed = false;
          Job job = view.locationJob;
          if (job != null) {
            job.cancel(null);
          }
        }
        view.refreshList();
        view.loadNearbyPlaces(loc);
        return Unit.INSTANCE;
      default:
        // value must be a Boolean, or the cast throws ClassCastException.
        view.locating = (Boolean) value;
        view.refreshList();
        return Unit.INSTANCE;
    }
  }
}
