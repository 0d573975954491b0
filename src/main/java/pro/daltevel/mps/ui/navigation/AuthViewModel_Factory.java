package pro.daltevel.mps.ui.navigation;

import dagger.internal.Factory;

import javax.inject.Provider;

import pro.daltevel.mps.data.repository.AuthRepository;
import pro.daltevel.mps.data.repository.TaskRepository;
import pro.daltevel.mps.util.NetworkMonitor;

/**
 * Holds providers, so creating the factory does not build AuthRepository, TaskRepository or
 * NetworkMonitor. That happens only in get().
 */
public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each call resolves all three afresh, in order: authRepository, then taskRepository, then
    // networkMonitor.
    return newInstance(authRepositoryProvider.get(), taskRepositoryProvider.get(), networkMonitorProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, taskRepositoryProvider, networkMonitorProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies construct the view model.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository,
      TaskRepository taskRepository, NetworkMonitor networkMonitor) {
    return new AuthViewModel(authRepository, taskRepository, networkMonitor);
  }
}
