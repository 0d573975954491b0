package pro.daltevel.mps

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Корневой Application-класс. Аннотация [HiltAndroidApp] включает генерацию Hilt-компонентов:
 * именно здесь Hilt собирает DI-граф всего приложения. Без неё `@AndroidEntryPoint`
 * на Activity/ViewModel и `@Inject` не заработают.
 */
@HiltAndroidApp(Application::class)
class MPSApplication : Hilt_MPSApplication()
