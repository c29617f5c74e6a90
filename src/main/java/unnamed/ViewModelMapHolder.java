/*
 * Supplies the view-model maps used for Hilt lookup. The assisted map is the shared
 * WorkerProviderMap.providers. getHiltViewModelMap builds a new LazyClassKeyMap from the five
 * ViewModelSource fields on every call, so the fields must be set before it is called.
 */
package unnamed;

import dagger.internal.LazyClassKeyMap;

import java.util.Map;

public final class ViewModelMapHolder extends ViewModelMapProvider {
   public ViewModelSource viewModelA;
   public ViewModelSource viewModelB;
   public ViewModelSource viewModelC;
   public ViewModelSource viewModelD;
   public ViewModelSource viewModelE;

   @Override
   public final Map getHiltViewModelAssistedMap() {
      return WorkerProviderMap.providers;
   }

   @Override
   public final Map getHiltViewModelMap() {
      int defaultFlag = SelrotecUtils.DEFAULT_FLAG;
      ViewModelSource first = this.viewModelA;
      ViewModelSource second = this.viewModelB;
      int scopeFlag = LifecycleScopes.FLAG;
      ViewModelSource third = this.viewModelC;
      int tableFlag = EmptyTables.FLAG;
      ViewModelSource fourth = this.viewModelD;
      int emptyFlag = AppUtils3.EMPTY_FLAG;
      return LazyClassKeyMap.of(KeyedMaps.mapOf("", first, "", second, "", third, "", fourth, "", this.viewModelE));
   }
}
