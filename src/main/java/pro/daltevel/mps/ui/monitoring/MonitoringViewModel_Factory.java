package pro.daltevel.mps.ui.monitoring;

import dagger.internal.Factory;

import javax.inject.Provider;

import pro.daltevel.mps.data.repository.AuthRepository;
import pro.daltevel.mps.data.repository.TaskRepository;

/**
 * Each get() builds a new MonitoringViewModel from the two providers.
 */
public final class MonitoringViewModel_Factory implements Factory<MonitoringViewModel> {
  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public MonitoringViewModel_Factory(Provider<TaskRepository> taskRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MonitoringViewModel get() {
    // Both providers are resolved on every call. The view model shares TaskRepository or
    // AuthRepository with other consumers only when those bindings are scoped.
    return newInstance(taskRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static MonitoringViewModel_Factory create(Provider<TaskRepository> taskRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MonitoringViewModel_Factory(taskRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Lets a caller construct the view model directly from resolved dependencies.
   */
  public static MonitoringViewModel newInstance(TaskRepository taskRepository,
      AuthRepository authRepository) {
    return new MonitoringViewModel(taskRepository, authRepository);
  }
}
