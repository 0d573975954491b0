package pro.daltevel.mps.di;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pro.daltevel.mps.data.repository.AuthRepository;

/**
 * Both prefs providers have the same type and are told apart only by position. Swapping them here
 * or in create() still compiles, but hands each one to the other's parameter.
 */
public final class AppModule_ProvideAuthRepositoryFactory implements Factory<AuthRepository> {
  private final Provider<SharedPreferences> encryptedPrefsProvider;

  private final Provider<SharedPreferences> regularPrefsProvider;

  private final Provider<Moshi> moshiProvider;

  public AppModule_ProvideAuthRepositoryFactory(
      Provider<SharedPreferences> encryptedPrefsProvider,
      Provider<SharedPreferences> regularPrefsProvider, Provider<Moshi> moshiProvider) {
    this.encryptedPrefsProvider = encryptedPrefsProvider;
    this.regularPrefsProvider = regularPrefsProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public AuthRepository get() {
    // The encrypted prefs are resolved before the regular prefs, and Moshi is resolved last.
    return provideAuthRepository(encryptedPrefsProvider.get(), regularPrefsProvider.get(), moshiProvider.get());
  }

  public static AppModule_ProvideAuthRepositoryFactory create(
      Provider<SharedPreferences> encryptedPrefsProvider,
      Provider<SharedPreferences> regularPrefsProvider, Provider<Moshi> moshiProvider) {
    return new AppModule_ProvideAuthRepositoryFactory(encryptedPrefsProvider, regularPrefsProvider, moshiProvider);
  }

  public static AuthRepository provideAuthRepository(SharedPreferences encryptedPrefs,
      SharedPreferences regularPrefs, Moshi moshi) {
    // checkNotNullFromProvides throws if the module method returns null, so a null repository
    // never reaches a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthRepository(encryptedPrefs, regularPrefs, moshi));
  }
}
