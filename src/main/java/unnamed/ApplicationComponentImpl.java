package unnamed;

import com.selrotec.data.local.AppDatabase;
import com.selrotec.data.local.dao.FilmRollDao;
import com.selrotec.data.remote.ApiBackendSettings;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Set;

// Provider fields are named after the SwitchingProvider id they resolve.
public final class ApplicationComponentImpl extends ApplicationComponent {
  /**
   * Points to this same instance and is handed to the retained component builder.
   */
  public final ApplicationComponentImpl applicationComponent;
  public final ApplicationContextModule applicationContextModule;
  public final Provider apiBackendSettingsProvider;
  public final Provider provider4;
  public final Provider provider6;
  public final DelegateFactory provider2;
  public final Provider provider9;
  public final Provider provider12;
  public final Provider provider13;
  public final Provider provider11;
  public final Provider provider10;
  public final Provider provider14;
  public final Provider provider19;
  public final Provider provider18;
  public final Provider provider17;
  public final Provider provider16;
  public final Provider provider20;
  public final Provider provider15;
  public final Provider provider21;
  public final Provider provider22;
  public final Provider provider23;
  public final DelegateFactory provider7;
  public final DelegateFactory provider8;
  public final Provider provider28;
  public final Provider provider29;
  public final Provider provider30;
  public final Provider provider27;
  public final Provider provider26;
  public final Provider provider25;
  public final Provider provider31;
  public final DelegateFactory provider1;
  public final Provider appDatabaseProvider;
  public final DelegateFactory provider24;
  public final Provider provider34;
  public final Provider provider35;
  public final Provider provider36;
  public final Provider provider32;
  public final Provider provider37;
  public final Provider provider38;
  public final Provider provider39;
  public final Provider provider41;
  public final Provider provider46;
  public final Provider provider45;
  public final Provider provider44;
  public final Provider provider43;
  public final DelegateFactory provider40;
  public final Provider provider42;
  public final Provider provider47;
  public final Provider provider48;
  public final Provider provider3;
  public final Provider provider49;
  public final Provider provider0;
  public final Provider provider50;
  public final Provider provider51;
  public final Provider provider52;
  public final Provider provider53;
  public final Provider provider54;
  public final Provider provider55;
  public final Provider provider56;
  public final Provider provider58;
  public final Provider provider57;
  public final Provider provider59;
  public final Provider provider60;
  public final Provider provider61;
  public final Provider provider62;
  public final Provider provider64;
  public final Provider provider63;
  public final Provider provider65;
  public final Provider provider66;

  /**
   * Order matters here. Ids that are needed before their own provider can be built first get a
   * DelegateFactory placeholder. That placeholder is filled by setDelegate only after its
   * dependencies exist. Calling get on a placeholder before then, or setting it twice, throws
   * IllegalStateException.
   */
  public ApplicationComponentImpl(ApplicationContextModule applicationContextModule) {
    this.applicationComponent = this;
    this.applicationContextModule = applicationContextModule;
    // This provider resolves id 5, not an id matching its name.
    this.apiBackendSettingsProvider = ComponentProviders.create(this, 5);
    this.provider4 = ComponentProviders.create(this, 4);
    this.provider6 = ComponentProviders.create(this, 6);
    // Placeholder for id 2. It is filled only after ids 7, 8, 40 and 3 are in place, and before id
    // 1, which depends on it.
    this.provider2 = new DelegateFactory<>();
    this.provider9 = ComponentProviders.create(this, 9);
    this.provider12 = ComponentProviders.create(this, 12);
    this.provider13 = ComponentProviders.create(this, 13);
    this.provider11 = ComponentProviders.create(this, 11);
    this.provider10 = ComponentProviders.create(this, 10);
    this.provider14 = ComponentProviders.create(this, 14);
    this.provider19 = ComponentProviders.create(this, 19);
    this.provider18 = ComponentProviders.create(this, 18);
    this.provider17 = ComponentProviders.create(this, 17);
    this.provider16 = ComponentProviders.create(this, 16);
    this.provider20 = ComponentProviders.create(this, 20);
    this.provider15 = ComponentProviders.create(this, 15);
    this.provider21 = ComponentProviders.create(this, 21);
    this.provider22 = ComponentProviders.create(this, 22);
    this.provider23 = ComponentProviders.create(this, 23);
    // Ids 7 and 8 stay unfilled until id 40 is set. Id 8 is filled before id 7.
    this.provider7 = new DelegateFactory<>();
    this.provider8 = new DelegateFactory<>();
    this.provider28 = ComponentProviders.create(this, 28);
    this.provider29 = ComponentProviders.create(this, 29);
    this.provider30 = ComponentProviders.create(this, 30);
    this.provider27 = ComponentProviders.create(this, 27);
    this.provider26 = ComponentProviders.create(this, 26);
    this.provider25 = ComponentProviders.create(this, 25);
    this.provider31 = ComponentProviders.create(this, 31);
    // Placeholder for id 1, filled after id 2 near the end of the constructor.
    this.provider1 = new DelegateFactory<>();
    // The database provider resolves id 33.
    this.appDatabaseProvider = ComponentProviders.create(this, 33);
    // Placeholder for id 24, filled once id 32 has been created.
    this.provider24 = new DelegateFactory<>();
    this.provider34 = ComponentProviders.create(this, 34);
    this.provider35 = ComponentProviders.create(this, 35);
    this.provider36 = ComponentProviders.create(this, 36);
    this.provider32 = ComponentProviders.create(this, 32);
    // DoubleCheck caches a single instance and uses locking, so concurrent first calls still build
    // only one.
    DelegateFactory.setDelegate(provider24, DoubleCheck.provider(new SwitchingProvider(this, 24)));
    this.provider37 = DoubleCheck.provider(new SwitchingProvider(this, 37));
    this.provider38 = ComponentProviders.create(this, 38);
    this.provider39 = ComponentProviders.create(this, 39);
    this.provider41 = ComponentProviders.create(this, 41);
    this.provider46 = ComponentProviders.create(this, 46);
    this.provider45 = ComponentProviders.create(this, 45);
    this.provider44 = ComponentProviders.create(this, 44);
    this.provider43 = ComponentProviders.create(this, 43);
    this.provider40 = new DelegateFactory<>();
    this.provider42 = ComponentProviders.create(this, 42);
    DelegateFactory.setDelegate(provider40, DoubleCheck.provider(new SwitchingProvider(this, 40)));
    DelegateFactory.setDelegate(provider8, DoubleCheck.provider(new SwitchingProvider(this, 8)));
    DelegateFactory.setDelegate(provider7, DoubleCheck.provider(new SwitchingProvider(this, 7)));
    this.provider47 = DoubleCheck.provider(new SwitchingProvider(this, 47));
    this.provider48 = ComponentProviders.create(this, 48);
    this.provider3 = ComponentProviders.create(this, 3);
    DelegateFactory.setDelegate(provider2, DoubleCheck.provider(new SwitchingProvider(this, 2)));
    DelegateFactory.setDelegate(provider1, DoubleCheck.provider(new SwitchingProvider(this, 1)));
    this.provider49 = DoubleCheck.provider(new SwitchingProvider(this, 49));
    // SingleCheck caches without locking, so concurrent first calls may each build an instance.
    this.provider0 = SingleCheck.provider(new SwitchingProvider(this, 0));
    this.provider50 = SingleCheck.provider(new SwitchingProvider(this, 50));
    this.provider51 = SingleCheck.provider(new SwitchingProvider(this, 51));
    this.provider52 = SingleCheck.provider(new SwitchingProvider(this, 52));
    this.provider53 = SingleCheck.provider(new SwitchingProvider(this, 53));
    this.provider54 = ComponentProviders.create(this, 54);
    this.provider55 = ComponentProviders.create(this, 55);
    this.provider56 = ComponentProviders.create(this, 56);
    this.provider58 = ComponentProviders.create(this, 58);
    this.provider57 = ComponentProviders.create(this, 57);
    this.provider59 = ComponentProviders.create(this, 59);
    this.provider60 = ComponentProviders.create(this, 60);
    this.provider61 = ComponentProviders.create(this, 61);
    this.provider62 = ComponentProviders.create(this, 62);
    this.provider64 = ComponentProviders.create(this, 64);
    this.provider63 = ComponentProviders.create(this, 63);
    this.provider65 = ComponentProviders.create(this, 65);
    this.provider66 = ComponentProviders.create(this, 66);
  }

  /**
   * The database is fetched from its provider on each call. A null database fails at getClass, and
   * a null DAO fails in checkNotNullFromProvides, both with NullPointerException.
   */
  public final FilmRollDao getFilmRollDao() {
    AppDatabase instance = (AppDatabase) this.appDatabaseProvider.get();
    instance.getClass();
    return Preconditions.checkNotNullFromProvides(instance.getFilmRollDao());
  }

  @Override
  public final ApiBackendSettings apiBackendSettings() {
        return (ApiBackendSettings) this.apiBackendSettingsProvider.get();
    }

  @Override
  public final Set getDisableFragmentGetContextFix() {
        int flags = FragmentContextFlags.flags;
        return DisableFragmentGetContextFixSet.INSTANCE;
    }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedComponentBuilderImpl((byte) 16,
      this.applicationComponent);
      }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceComponentBuilderImpl((byte) 16, false);
      }
}
