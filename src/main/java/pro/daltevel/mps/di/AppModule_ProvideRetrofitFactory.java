package pro.daltevel.mps.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import pro.daltevel.mps.data.repository.AuthRepository;

import retrofit2.Retrofit;

/**
 * Retrofit takes AuthRepository directly and again through the OkHttpClient provider. Building one
 * Retrofit therefore asks for AuthRepository along both paths.
 */
public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public AppModule_ProvideRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider, Provider<AuthRepository> authRepositoryProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public Retrofit get() {
    // Providers are resolved in parameter order: client first, then Moshi, then AuthRepository.
    return provideRetrofit(okHttpClientProvider.get(), moshiProvider.get(), authRepositoryProvider.get());
  }

  public static AppModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new AppModule_ProvideRetrofitFactory(okHttpClientProvider, moshiProvider, authRepositoryProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Moshi moshi,
      AuthRepository authRepository) {
    // A null Retrofit from the module method throws here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRetrofit(okHttpClient, moshi, authRepository));
  }
}
