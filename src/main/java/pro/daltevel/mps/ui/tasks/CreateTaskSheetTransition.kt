/*
 * Supplies the animation for switching the create-task sheet between its two content states, the
 * same for either direction.
 */
package pro.daltevel.mps.ui.tasks

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

/**
 * Переход между состояниями содержимого sheet создания задания.
 */
internal object CreateTaskSheetTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        // For content 400 px tall, new content starts 200 px below and rises into place as it
        // fades in, while old content rises 200 px as it fades out.
        return (slideInVertically { it / 2 } + fadeIn()) togetherWith (slideOutVertically { -it / 2 } + fadeOut())
    }
}
