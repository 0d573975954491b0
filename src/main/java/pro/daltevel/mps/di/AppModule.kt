package pro.daltevel.mps.di

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import pro.daltevel.mps.data.remote.ApiService
import pro.daltevel.mps.data.remote.AuthInterceptor
import pro.daltevel.mps.data.repository.AuthRepository
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Application-wide bindings. The two SharedPreferences share one type, so they are told apart by
 * name: "encrypted" holds tokens and the PIN, "regular" everything else.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    @Named("encrypted")
    fun provideEncryptedPrefs(@ApplicationContext context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            "mps_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    @Provides
    @Singleton
    @Named("regular")
    fun provideRegularPrefs(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("mps_prefs", Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideAuthRepository(
        @Named("encrypted") encryptedPrefs: SharedPreferences,
        @Named("regular") regularPrefs: SharedPreferences,
        moshi: Moshi
    ): AuthRepository = AuthRepository(encryptedPrefs, regularPrefs, moshi)

    /** The *JsonAdapter classes beside the models are found by name, so no factory is added. */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().build()

    @Provides
    @Singleton
    fun provideOkHttpClient(authRepository: AuthRepository): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor({ authRepository.accessToken }, { authRepository.baseUrl }))
            .build()

    /**
     * AuthInterceptor replaces scheme, host and port with the saved server and puts its path in
     * front of each request path, so the base here is a root-only placeholder. The saved server
     * may still be empty at launch, which a real base URL could not be.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
