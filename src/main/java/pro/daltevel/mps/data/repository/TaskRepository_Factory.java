package pro.daltevel.mps.data.repository;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

import pro.daltevel.mps.data.remote.ApiService;

/**
 * Holds providers rather than instances, so building this factory resolves nothing. Each get()
 * builds a new TaskRepository.
 */
public final class TaskRepository_Factory implements Factory<TaskRepository> {
  private final Provider<ApiService> apiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<Moshi> moshiProvider;

  public TaskRepository_Factory(Provider<ApiService> apiProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Moshi> moshiProvider) {
    this.apiProvider = apiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public TaskRepository get() {
    // All three providers are asked on every call, in constructor order: api, then authRepository,
    // then moshi.
    return newInstance(apiProvider.get(), authRepositoryProvider.get(), moshiProvider.get());
  }

  public static TaskRepository_Factory create(Provider<ApiService> apiProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Moshi> moshiProvider) {
    return new TaskRepository_Factory(apiProvider, authRepositoryProvider, moshiProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies construct the repository without
   * providers.
   */
  public static TaskRepository newInstance(ApiService api, AuthRepository authRepository,
      Moshi moshi) {
    return new TaskRepository(api, authRepository, moshi);
  }
}
