package pro.daltevel.mps.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Nothing is cached here, so every get() calls AppModule.INSTANCE.provideEncryptedPrefs again with
 * the current Context.
 */
public final class AppModule_ProvideEncryptedPrefsFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideEncryptedPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideEncryptedPrefs(contextProvider.get());
  }

  public static AppModule_ProvideEncryptedPrefsFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideEncryptedPrefsFactory(contextProvider);
  }

  public static SharedPreferences provideEncryptedPrefs(Context context) {
    // A null from the module method fails here rather than at first use of the prefs.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEncryptedPrefs(context));
  }
}
