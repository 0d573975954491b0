package pro.daltevel.mps.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pro.daltevel.mps.data.model.InstanceName
import pro.daltevel.mps.data.model.SavedAccount
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.data.repository.AuthRepository
import pro.daltevel.mps.data.repository.TaskRepository
import pro.daltevel.mps.util.NetworkMonitor
import retrofit2.HttpException

@HiltViewModel
class AuthViewModel @Inject constructor(
    val authRepository: AuthRepository,
    private val taskRepository: TaskRepository,
    val networkMonitor: NetworkMonitor,
) : ViewModel() {

    val authState: StateFlow<AuthRepository.AuthState> = authRepository.state
    val currentUser: StateFlow<UserProfile?> = authRepository.currentUser
    val savedAccounts: StateFlow<List<SavedAccount>> = authRepository.savedAccounts
    val currentAccountId: StateFlow<String?> = authRepository.currentAccountId

    val isConnected: StateFlow<Boolean> = networkMonitor.isConnected

    init {
        viewModelScope.launch {
            tryRestoreSession()
        }
    }

    /** Restores the session on app launch using the stored refresh token. */
    private suspend fun tryRestoreSession() {
        // If the user has multiple saved accounts, don't silently restore
        if (authRepository.savedAccounts.value.size > 1) {
            authRepository.setState(AuthRepository.AuthState.UNAUTHENTICATED)
            return
        }

        val refreshToken = authRepository.refreshTokenValue
        if (refreshToken == null) {
            authRepository.setState(AuthRepository.AuthState.UNAUTHENTICATED)
            return
        }

        try {
            // Refresh token to get a new access token
            val tokens = taskRepository.refreshToken(refreshToken)
            authRepository.saveTokens(tokens.accessToken, tokens.refreshToken)

            // Fetch fresh user profile and enrich with extra data
            val rawProfile = taskRepository.getUserInfo()
            val profile = enrichProfile(rawProfile) ?: rawProfile
            authRepository.saveUserProfile(profile)
            authRepository.persistCurrentAccount()

            // Route through PIN if one is configured, otherwise prompt to create one
            authRepository.setState(
                if (authRepository.hasPIN()) AuthRepository.AuthState.PIN_REQUIRED
                else AuthRepository.AuthState.PIN_CREATION
            )
        } catch (e: Exception) {
            // Refresh failed — try cached profile before forcing login
            val cachedProfile = authRepository.loadUserProfile()
            // Tokens are kept when a cached profile and a PIN both exist, so the PIN screen can
            // still open the cached session after a failed refresh. Otherwise they are cleared and
            // a full login is required.
            if (cachedProfile != null && authRepository.hasPIN()) {
                authRepository.setState(AuthRepository.AuthState.PIN_REQUIRED)
            } else {
                authRepository.clearTokens()
                authRepository.setState(AuthRepository.AuthState.UNAUTHENTICATED)
            }
        }
    }

    /**
     * Network errors propagate to the caller, and the auth state stays unchanged.
     */
    suspend fun login(username: String, password: String) {
        val tokens = taskRepository.login(username, password)
        authRepository.saveTokens(tokens.accessToken, tokens.refreshToken)

        // Fetch user profile
        val rawProfile = taskRepository.getUserInfo()
        val profile = enrichProfile(rawProfile) ?: rawProfile
        authRepository.saveUserProfile(profile)

        // Persist current account to saved accounts
        authRepository.persistCurrentAccount()

        // Route through PIN if one is configured, otherwise prompt to create one
        authRepository.setState(
            if (authRepository.hasPIN()) AuthRepository.AuthState.PIN_REQUIRED
            else AuthRepository.AuthState.PIN_CREATION
        )
    }

    /**
     * This adds an entry only. It stores the refresh token under the new id but leaves the current
     * tokens, profile, account id and state unchanged.
     */
    suspend fun addAccount(username: String, password: String, serverURL: String) {
        // The login and the profile read go to serverURL with the new account's token; the
        // current server and access token are put back afterwards, whatever the outcome.
        val previousBaseUrl = authRepository.baseUrl
        val previousAccessToken = authRepository.accessToken
        authRepository.baseUrl = serverURL
        val (tokens, profile) = try {
            val tokens = taskRepository.login(username, password)
            authRepository.accessToken = tokens.accessToken
            tokens to taskRepository.getUserInfo()
        } finally {
            authRepository.baseUrl = previousBaseUrl
            authRepository.accessToken = previousAccessToken
        }

        // Create account entry
        val host = try { URL(serverURL).host } catch (_: Exception) { serverURL }
        // The id is the lowercased username plus the URL host. For example, "Ivan" on a URL whose
        // host is h gives "ivan@h". If the URL fails to parse, the whole string stands in for the
        // host.
        val accountId = "${username.lowercase()}@$host"

        authRepository.saveRefreshTokenForAccount(accountId, tokens.refreshToken)

        val account = SavedAccount(
            id = accountId,
            username = username,
            serverURL = serverURL,
            fullName = profile.fullName,
            userProfile = profile
        )
        authRepository.updateSavedAccount(account)
    }

    suspend fun switchToAccount(account: SavedAccount, requirePIN: Boolean = false) {
        val refreshToken = authRepository.getRefreshTokenForAccount(account.id)
            ?: throw Exception("Сессия истекла. Войдите заново.")

        // The refresh goes to the account's own server, so its base URL is set first and the
        // previous one restored if the refresh fails.
        val previousBaseUrl = authRepository.baseUrl
        authRepository.baseUrl = account.serverURL
        val tokens = try {
            taskRepository.refreshToken(refreshToken)
        } catch (e: Exception) {
            authRepository.baseUrl = previousBaseUrl
            // A refresh token the server rejects (HTTP 400/401) is useless, so the account is
            // dropped before the error is rethrown. Any other failure keeps it and is rethrown as is.
            if (e !is HttpException || (e.code() != 400 && e.code() != 401)) throw e
            authRepository.removeAccount(account.id)
            throw Exception("Сессия истекла. Войдите заново.")
        }

        // Update refresh token for this account
        authRepository.saveRefreshTokenForAccount(account.id, tokens.refreshToken)
        authRepository.saveTokens(tokens.accessToken, tokens.refreshToken)

        // Fetch fresh profile from server and enrich it with extra data
        val rawProfile = taskRepository.getUserInfo()
        val profile = enrichProfile(rawProfile) ?: rawProfile
        authRepository.saveUserProfile(profile)

        authRepository.setCurrentAccountId(account.id)

        // Update stored account with fresh profile
        val updated = account.copy(fullName = profile.fullName, userProfile = profile)
        authRepository.updateSavedAccount(updated)

        // Without requirePIN the switch goes straight to AUTHENTICATED and skips the PIN screen.
        if (requirePIN) {
            authRepository.setState(
                if (authRepository.hasPIN()) AuthRepository.AuthState.PIN_REQUIRED
                else AuthRepository.AuthState.PIN_CREATION
            )
        } else {
            authRepository.setState(AuthRepository.AuthState.AUTHENTICATED)
        }
    }

    /**
     * Switches to the saved account with this id. Returns the error message, or null on success.
     */
    suspend fun switchAccount(accountId: String): String? {
        val account = savedAccounts.value.find { it.id == accountId } ?: return "Аккаунт не найден"
        return try {
            switchToAccount(account)
            null
        } catch (e: Exception) {
            e.message ?: "Не удалось переключить аккаунт"
        }
    }

    fun removeSavedAccount(accountId: String) {
        authRepository.removeAccount(accountId)
    }

    fun authenticateWithPIN(pin: String): Boolean {
        if (authRepository.verifyPIN(pin)) {
            // Re-publish the cached profile
            val profile = authRepository.loadUserProfile()
            if (profile != null) {
                authRepository.saveUserProfile(profile)
            }
            authRepository.setState(AuthRepository.AuthState.AUTHENTICATED)
            return true
        }
        return false
    }

    fun completePINSetup(pin: String) {
        authRepository.savePIN(pin)
        // Re-publish the cached profile
        authRepository.loadUserProfile()?.let { authRepository.saveUserProfile(it) }
        // After the PIN comes biometry setup; finishBiometrySetup then sets AUTHENTICATED.
        authRepository.setState(AuthRepository.AuthState.BIOMETRY_SETUP)
    }

    fun finishBiometrySetup() {
        authRepository.setState(AuthRepository.AuthState.AUTHENTICATED)
    }

    fun enterOfflineMode() {
        // Use the cached profile
        authRepository.loadUserProfile()?.let { authRepository.saveUserProfile(it) }
        authRepository.setState(AuthRepository.AuthState.OFFLINE_MODE)
    }

    fun logout() {
        viewModelScope.launch {
            // Revocation is attempted only when an access token exists. Local logout follows in
            // the same coroutine.
            authRepository.accessToken?.let { token ->
                taskRepository.revokeToken(token)
            }
            authRepository.performLocalLogout()
        }
    }

    /**
     * Returns the same instance it was given, mutated with the extra data, or null if any step
     * throws. Callers then fall back to the raw profile, so a failed extra fetch never blocks
     * sign-in.
     */
    private suspend fun enrichProfile(profile: UserProfile): UserProfile? {
        return try {
            val extra = taskRepository.fetchUserExtra(profile.id)
            profile.position = extra.position
            // Login is filled in only when the base profile lacks one. Position, email and phone
            // are always taken from the extra data.
            if (profile.login == null) profile.login = extra.login
            profile.email = extra.email
            profile.phone = extra.phone
            extra.securityProfile?.let { security ->
                profile.securityProfile = InstanceName(security.instanceName)
            }
            extra.clients?.let { clients ->
                if (clients.isNotEmpty()) {
                    profile.clientIds = clients.map { it.id }
                    // The first client becomes the default only when the profile has no client
                    // yet, so a server-set client wins. An empty list leaves every client field
                    // untouched.
                    if (profile.clientId == null) profile.clientId = clients.first().id
                    if (profile.clientName == null) profile.clientName = clients.first().clientName
                }
            }
            profile
        } catch (_: Exception) {
            null
        }
    }
}
