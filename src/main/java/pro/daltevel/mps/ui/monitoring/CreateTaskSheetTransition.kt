package pro.daltevel.mps.ui.monitoring

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

// The old content slides up and fades out while the new content slides in
// from below and fades in.
internal object CreateTaskSheetTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        // Incoming content starts half its height below, e.g. 100 px down for 200 px of content.
        val enter = slideInVertically { height -> height / 2 } + fadeIn()
        // The negative offset moves the old content upward by half its height.
        val exit = slideOutVertically { height -> -height / 2 } + fadeOut()
        return enter togetherWith exit
    }
}
