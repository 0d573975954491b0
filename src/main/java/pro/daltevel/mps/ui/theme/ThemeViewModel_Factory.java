package pro.daltevel.mps.ui.theme;

import dagger.internal.Factory;

import javax.inject.Provider;

import pro.daltevel.mps.data.repository.AuthRepository;

public final class ThemeViewModel_Factory implements Factory<ThemeViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public ThemeViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ThemeViewModel get() {
    // Every call builds a new ThemeViewModel with whatever the auth repository provider returns at
    // that moment, so sharing is decided by the provider.
    return newInstance(authRepositoryProvider.get());
  }

  public static ThemeViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider) {
    return new ThemeViewModel_Factory(authRepositoryProvider);
  }

  public static ThemeViewModel newInstance(AuthRepository authRepository) {
    return new ThemeViewModel(authRepository);
  }
}
