package pro.daltevel.mps.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pro.daltevel.mps.data.repository.AuthRepository;

/**
 * The client is built from AuthRepository, and AppModule_ProvideRetrofitFactory also takes
 * AuthRepository directly.
 */
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(authRepositoryProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new AppModule_ProvideOkHttpClientFactory(authRepositoryProvider);
  }

  public static OkHttpClient provideOkHttpClient(AuthRepository authRepository) {
    // A null client from the module method throws here instead of being returned.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(authRepository));
  }
}
