package pro.daltevel.mps.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This has the same shape as the encrypted-prefs factory and differs only in the module method it
 * calls. Which prefs a consumer gets depends on which factory is wired to it.
 */
public final class AppModule_ProvideRegularPrefsFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideRegularPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideRegularPrefs(contextProvider.get());
  }

  public static AppModule_ProvideRegularPrefsFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideRegularPrefsFactory(contextProvider);
  }

  public static SharedPreferences provideRegularPrefs(Context context) {
    // Fails fast if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRegularPrefs(context));
  }
}
