package pro.daltevel.mps.ui.monitoring;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MonitoringViewModel_HiltModules {
  private MonitoringViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must match the string returned by KeyModule.provide.
     */
    @Binds
    @IntoMap
    @StringKey("pro.daltevel.mps.ui.monitoring.MonitoringViewModel")
    public abstract ViewModel binds(MonitoringViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This must stay identical to the StringKey on binds above.
      return "pro.daltevel.mps.ui.monitoring.MonitoringViewModel";
    }
  }
}
