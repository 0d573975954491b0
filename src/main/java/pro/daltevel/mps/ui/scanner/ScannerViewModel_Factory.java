package pro.daltevel.mps.ui.scanner;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import pro.daltevel.mps.data.repository.AuthRepository;
import pro.daltevel.mps.data.repository.TaskRepository;

/**
 * Arguments follow the ScannerViewModel constructor order: task repository, auth repository, then
 * application.
 */
public final class ScannerViewModel_Factory implements Factory<ScannerViewModel> {
  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<Application> applicationProvider;

  public ScannerViewModel_Factory(Provider<TaskRepository> taskRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Application> applicationProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ScannerViewModel get() {
    // Every call builds a new view model and asks each provider again, so whether the repositories
    // are shared is decided by their providers.
    return newInstance(taskRepositoryProvider.get(), authRepositoryProvider.get(), applicationProvider.get());
  }

  public static ScannerViewModel_Factory create(Provider<TaskRepository> taskRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider, Provider<Application> applicationProvider) {
    return new ScannerViewModel_Factory(taskRepositoryProvider, authRepositoryProvider, applicationProvider);
  }

  public static ScannerViewModel newInstance(TaskRepository taskRepository,
      AuthRepository authRepository, Application application) {
    return new ScannerViewModel(taskRepository, authRepository, application);
  }
}
