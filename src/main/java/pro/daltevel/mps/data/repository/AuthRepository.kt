/*
 * Keeps the app's sign-in state in memory as StateFlows and saves it to two SharedPreferences
 * stores. Tokens, the PIN and the per-account refresh tokens go to encryptedPrefs. The server URL,
 * profile JSON, saved account and server lists, theme and cached data go to regularPrefs. Callers
 * move the AuthState machine through setState and setError; inside this class only
 * performLocalLogout changes the state. persistCurrentAccount links each saved account to an
 * encrypted token entry, and loadSavedAccounts relies on that link to drop accounts that have no
 * token. Writes use apply, so the flows update at once while the disk write finishes later.
 */
package pro.daltevel.mps.data.repository

import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import pro.daltevel.mps.data.model.SavedAccount
import pro.daltevel.mps.data.model.UserProfile
import pro.daltevel.mps.ui.theme.ThemeMode
import java.net.URL

/**
 * Building an instance reads both stores right away: it loads the saved accounts and restores the
 * current account id.
 */
class AuthRepository(
    private val encryptedPrefs: SharedPreferences,
    private val regularPrefs: SharedPreferences,
    private val moshi: Moshi
) {
    enum class AuthState {
        UNKNOWN, UNAUTHENTICATED, PIN_REQUIRED, PIN_CREATION,
        BIOMETRY_SETUP, AUTHENTICATED, OFFLINE_MODE
    }

    /**
     * Starts as UNKNOWN and changes only through setState; the repository itself moves it only to
     * UNAUTHENTICATED, on local logout.
     */
    private val _state = MutableStateFlow(AuthState.UNKNOWN)
    val state: StateFlow<AuthState> = _state.asStateFlow()

    private val _currentUser = MutableStateFlow<UserProfile?>(null)
    val currentUser: StateFlow<UserProfile?> = _currentUser.asStateFlow()

    private val _savedAccounts = MutableStateFlow<List<SavedAccount>>(emptyList())
    val savedAccounts: StateFlow<List<SavedAccount>> = _savedAccounts.asStateFlow()

    private val _currentAccountId = MutableStateFlow<String?>(null)
    val currentAccountId: StateFlow<String?> = _currentAccountId.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        // This must run after encryptedPrefs is available, since the filter inside it reads token
        // entries. The restored current id below is not checked against the filtered list.
        loadSavedAccounts()
        _currentAccountId.value = regularPrefs.getString("current_account_id", null)
    }

    var baseUrl: String
        get() {
            val saved = regularPrefs.getString(KEY_SERVER_URL, null) ?: ""
            if (saved.isEmpty()) return ""
            // Normalize trailing slash
            return if (saved.endsWith("/")) saved else "$saved/"
        }
        set(value) {
            // An empty value is stored as "/", which the getter then returns as a non-empty URL.
            val normalized = if (value.endsWith("/")) value else "$value/"
            regularPrefs.edit().putString(KEY_SERVER_URL, normalized).apply()
        }

    var accessToken: String?
        get() = encryptedPrefs.getString(KEY_ACCESS_TOKEN, null)
        set(value) = encryptedPrefs.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    var refreshTokenValue: String?
        get() = encryptedPrefs.getString(KEY_REFRESH_TOKEN, null)
        set(value) = encryptedPrefs.edit().putString(KEY_REFRESH_TOKEN, value).apply()

    fun setState(newState: AuthState) {
        _state.value = newState
    }

    fun setError(msg: String?) {
        _errorMessage.value = msg
    }

    fun saveTokens(access: String, refresh: String) {
        accessToken = access
        refreshTokenValue = refresh
    }

    fun clearTokens() {
        encryptedPrefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).apply()
        accessToken = null
    }

    fun saveUserProfile(profile: UserProfile) {
        val json = moshi.adapter(UserProfile::class.java).toJson(profile)
        regularPrefs.edit().putString(KEY_USER_PROFILE, json).apply()
        _currentUser.value = profile
    }

    fun loadUserProfile(): UserProfile? {
        val json = regularPrefs.getString(KEY_USER_PROFILE, null) ?: return null
        return try {
            moshi.adapter(UserProfile::class.java).fromJson(json)
        } catch (_: Exception) { null }
    }

    fun clearUserProfile() {
        regularPrefs.edit().remove(KEY_USER_PROFILE).apply()
        _currentUser.value = null
    }

    /**
     * Checks only that a PIN entry exists, not its content.
     */
    fun hasPIN(): Boolean = encryptedPrefs.getString(KEY_USER_PIN, null) != null

    fun savePIN(pin: String) {
        encryptedPrefs.edit().putString(KEY_USER_PIN, pin).apply()
    }

    fun verifyPIN(pin: String): Boolean {
        val stored = encryptedPrefs.getString(KEY_USER_PIN, null)
        // Plain string equality; if no PIN is stored, every input returns false.
        return stored == pin
    }

    fun clearPIN() {
        encryptedPrefs.edit().remove(KEY_USER_PIN).apply()
    }

    // --- Session Management ---

    var biometryEnabled: Boolean
        get() = regularPrefs.getBoolean("use_biometry", false)
        set(value) { regularPrefs.edit().putBoolean("use_biometry", value).apply() }

    val themeMode: ThemeMode
        get() {
            val value = regularPrefs.getString("app_theme", "") ?: ""
            return when (value) {
                "" -> ThemeMode.SYSTEM
                "" -> ThemeMode.DARK
                else -> ThemeMode.LIGHT
            }
        }

    fun saveThemeMode(mode: ThemeMode) {
        val str = when (mode) {
            ThemeMode.SYSTEM -> ""
            ThemeMode.LIGHT -> ""
            ThemeMode.DARK -> ""
        }
        regularPrefs.edit().putString("app_theme", str).apply()
    }

    private fun accountId(username: String, baseUrl: String): String {
        // A malformed URL makes the whole string stand in for the host. For example, username
        // "Bob" with a URL whose host is h gives "bob@h".
        val host = try { URL(baseUrl).host } catch (_: Exception) { baseUrl }
        return "${username.lowercase()}@$host"
    }

    fun persistCurrentAccount() {
        // Does nothing unless both a current user and a non-empty refresh token are present, so
        // tokens and profile must be saved before this is called.
        val profile = _currentUser.value ?: return
        val token = refreshTokenValue ?: return
        if (token.isEmpty()) return

        // Falls back to the profile id when login is null, but the username field below becomes ""
        // in that case.
        val id = accountId(profile.login ?: profile.id, baseUrl)

        // This per-account token entry is what loadSavedAccounts checks to decide whether an
        // account is kept.
        encryptedPrefs.edit().putString("" + id, token).apply()

        val account = SavedAccount(
            id = id,
            username = profile.login ?: "",
            serverURL = baseUrl,
            fullName = profile.fullName,
            userProfile = profile
        )

        val updated = _savedAccounts.value.toMutableList()
        // Removing by id and then inserting at index 0 moves a re-login to the front instead of
        // adding a duplicate.
        updated.removeAll { it.id == id }
        updated.add(0, account)
        _savedAccounts.value = updated
        _currentAccountId.value = id
        persistSavedAccounts(updated)

        regularPrefs.edit().putString("current_account_id", id).apply()
    }

    fun loadSavedAccounts() {
        val json = regularPrefs.getString("saved_accounts", null) ?: return
        try {
            val type = Types.newParameterizedType(List::class.java, SavedAccount::class.java)
            val accounts: List<SavedAccount> = moshi.adapter<List<SavedAccount>>(type).fromJson(json) ?: return
            // Accounts whose token entry is gone are dropped, and the list is saved again only
            // when something was dropped. If parsing fails, the exception is swallowed and the
            // in-memory list stays as it was.
            val filtered = accounts.filter { encryptedPrefs.getString("" + it.id, null) != null }
            _savedAccounts.value = filtered
            if (filtered.size != accounts.size) {
                persistSavedAccounts(filtered)
            }
        } catch (_: Exception) { }
    }

    private fun persistSavedAccounts(accounts: List<SavedAccount>) {
        val type = Types.newParameterizedType(List::class.java, SavedAccount::class.java)
        val json = moshi.adapter<List<SavedAccount>>(type).toJson(accounts)
        regularPrefs.edit().putString("saved_accounts", json).apply()
    }

    fun removeAccount(id: String) {
        // Deletes the account's stored token and its list entry, but leaves currentAccountId
        // unchanged even when it matches.
        encryptedPrefs.edit().remove("" + id).apply()
        val updated = _savedAccounts.value.toMutableList()
        updated.removeAll { it.id == id }
        _savedAccounts.value = updated
        persistSavedAccounts(updated)
    }

    fun getRefreshTokenForAccount(accountId: String): String? {
        return encryptedPrefs.getString("" + accountId, null)
    }

    fun saveRefreshTokenForAccount(accountId: String, token: String) {
        encryptedPrefs.edit().putString("" + accountId, token).apply()
    }

    fun updateSavedAccount(account: SavedAccount) {
        val updated = _savedAccounts.value.toMutableList()
        // Replaces the account in place when its id exists; otherwise it is appended at the end,
        // unlike persistCurrentAccount, which puts accounts first.
        val idx = updated.indexOfFirst { it.id == account.id }
        if (idx >= 0) {
            updated[idx] = account
        } else {
            updated.add(account)
        }
        _savedAccounts.value = updated
        persistSavedAccounts(updated)
    }

    fun setCurrentAccountId(id: String?) {
        _currentAccountId.value = id
        if (id != null) {
            regularPrefs.edit().putString("current_account_id", id).apply()
        } else {
            regularPrefs.edit().remove("current_account_id").apply()
        }
    }

    // --- Saved Servers ---

    fun getSavedServers(): List<String> {
        // A missing key or JSON that cannot be parsed both yield an empty list.
        val json = regularPrefs.getString("saved_servers", null) ?: return emptyList()
        return try {
            val type = Types.newParameterizedType(List::class.java, String::class.java)
            moshi.adapter<List<String>>(type).fromJson(json) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    fun saveServer(url: String) {
        val normalized = url.trimEnd(*charArrayOf())
        val servers = getSavedServers().toMutableList()
        // Entries that match after trimming are removed, but the url is added back exactly as
        // given.
        servers.removeAll { it.trimEnd(*charArrayOf()) == normalized }
        servers.add(0, url)
        // Keeps only the five newest entries. For example, with five saved, adding a sixth drops
        // the oldest, which sits at index 5.
        if (servers.size > 5) servers.subList(5, servers.size).clear()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val json = moshi.adapter<List<String>>(type).toJson(servers)
        regularPrefs.edit().putString("saved_servers", json).apply()
    }

    fun deleteServer(url: String) {
        val servers = getSavedServers().toMutableList()
        // Removes only the first entry that matches exactly, with no trimming.
        servers.remove(url)
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val json = moshi.adapter<List<String>>(type).toJson(servers)
        regularPrefs.edit().putString("saved_servers", json).apply()
    }

    // --- Cache ---

    fun <T : Any> cacheData(key: String, data: T?, clazz: Class<T>) {
        // Serialization or adapter errors are swallowed, so a failed cache write leaves any
        // earlier value for that key in place.
        try {
            val json = moshi.adapter(clazz).toJson(data)
            regularPrefs.edit().putString(key, json).apply()
        } catch (_: Exception) { }
    }

    fun <T : Any> loadCachedData(key: String, clazz: Class<T>): T? {
        // Any parse failure returns null, the same result as a missing key.
        val json = regularPrefs.getString(key, null) ?: return null
        return try {
            moshi.adapter(clazz).fromJson(json)
        } catch (_: Exception) { null }
    }

    fun cacheJsonString(key: String, json: String) {
        regularPrefs.edit().putString(key, json).apply()
    }

    fun loadCachedJsonString(key: String): String? {
        return regularPrefs.getString(key, null)
    }

    fun clearCache() {
        // Clears only these four keys; data saved under other keys through cacheData or
        // cacheJsonString stays.
        regularPrefs.edit()
            .remove("tasks")
            .remove("taskTypes")
            .remove("deviceAssignments")
            .remove("employees")
            .apply()
    }

    // --- Logout ---

    fun performLocalLogout() {
        // The current id is read before setCurrentAccountId(null) clears it; in the other order,
        // removeAccount would never run. The state is set last, so observers see UNAUTHENTICATED
        // only after tokens, profile, PIN and biometry are cleared. The server URL, saved servers
        // and theme are kept.
        val id = _currentAccountId.value
        if (id != null) {
            removeAccount(id)
        }
        clearTokens()
        clearUserProfile()
        clearPIN()
        biometryEnabled = false
        setCurrentAccountId(null)
        setState(AuthState.UNAUTHENTICATED)
    }

    /**
     * These strings are the storage keys; changing any of them leaves data saved under the old key
     * unreadable.
     */
    companion object {
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_REFRESH_TOKEN = "refreshToken"
        private const val KEY_USER_PIN = "userPIN"
        private const val KEY_SERVER_URL = "SERVER_API_URL"
        private const val KEY_USER_PROFILE = "userProfile"
    }
}
