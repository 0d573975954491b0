package pro.daltevel.mps.ui.scanner;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ScannerViewModel_HiltModules {
  private ScannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must match the string returned by KeyModule.provide, or the view model's key and
     * its binding no longer pair up.
     */
    @Binds
    @IntoMap
    @StringKey("pro.daltevel.mps.ui.scanner.ScannerViewModel")
    public abstract ViewModel binds(ScannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "pro.daltevel.mps.ui.scanner.ScannerViewModel";
    }
  }
}
