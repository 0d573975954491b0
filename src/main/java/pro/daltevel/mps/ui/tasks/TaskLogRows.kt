package pro.daltevel.mps.ui.tasks

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import pro.daltevel.mps.data.model.FileDescriptor
import pro.daltevel.mps.data.model.TaskLogItem
import pro.daltevel.mps.data.model.TaskUploadedFile
import pro.daltevel.mps.util.formatTaskDate

private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

/** An image is told by its extension, else by the end of its name. */
internal fun isImageFile(file: FileDescriptor): Boolean {
    val ext = (file.extension ?: file.name?.substringAfterLast('.', ""))?.lowercase()?.removePrefix(".")
    return ext != null && ext in imageExtensions
}

/** One history entry: author, date, comment and its attachment (an image as a thumbnail). */
@Composable
internal fun LogRow(log: TaskLogItem, vm: TasksViewModel, onOpenImage: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    log.user?.displayName ?: "",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                log.date?.let {
                    Text(
                        formatTaskDate(it),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            log.comment?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            log.fileDescriptor?.let { file ->
                if (isImageFile(file)) {
                    ImageThumbnail(file, vm, onOpenImage)
                } else {
                    FileNameLine(file.name ?: "Файл")
                }
            }
        }
        HorizontalDivider()
    }
}

/** One file attached to the task: name, author and date, and a thumbnail for an image. */
@Composable
internal fun FileRow(file: TaskUploadedFile, vm: TasksViewModel, onOpenImage: (String) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FileNameLine(file.fileDescriptor?.name ?: "Файл")
            val byline = listOfNotNull(file.user?.displayName, file.createTs?.let { formatTaskDate(it) })
            if (byline.isNotEmpty()) {
                Text(
                    byline.joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            file.fileDescriptor?.takeIf { isImageFile(it) }?.let { ImageThumbnail(it, vm, onOpenImage) }
        }
        HorizontalDivider()
    }
}

@Composable
private fun FileNameLine(name: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(name, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
    }
}

/** Tapping the thumbnail opens the preview with the file's id. */
@Composable
private fun ImageThumbnail(file: FileDescriptor, vm: TasksViewModel, onOpenImage: (String) -> Unit) {
    AuthImage(
        fileId = file.id,
        vm = vm,
        modifier = Modifier.size(96.dp).clip(RoundedCornerShape(8.dp)),
        onClick = { onOpenImage(file.id) },
    )
}

/**
 * An image loaded with the session's token: bytes from the server (vm.downloadFile), decoded here.
 * A spinner shows while loading, a broken-image icon when the download or the decoding fails.
 */
@Composable
internal fun AuthImage(
    fileId: String,
    vm: TasksViewModel,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    onClick: () -> Unit = AuthImageNoOp(),
) {
    val bitmap = remember(fileId) { mutableStateOf<ImageBitmap?>(null) }
    val failed = remember(fileId) { mutableStateOf(false) }
    LaunchedEffect(fileId) {
        val bytes = AuthImageBytesLoader(vm, fileId)()
        val decoded = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        bitmap.value = decoded?.asImageBitmap()
        failed.value = decoded == null
    }
    Box(modifier = modifier.clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        val image = bitmap.value
        when {
            image != null -> Image(
                bitmap = image,
                contentDescription = "Изображение",
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
            failed.value -> Icon(Icons.Filled.BrokenImage, contentDescription = "Изображение не загружено")
            else -> CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }
}

/** Full-size view of an attached image. */
@Composable
internal fun ImagePreview(fileId: String, vm: TasksViewModel, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Просмотр изображения",
                        modifier = Modifier.weight(1f).padding(start = 8.dp),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Filled.Close, contentDescription = "Закрыть просмотр")
                    }
                }
                AuthImage(
                    fileId = fileId,
                    vm = vm,
                    modifier = Modifier.fillMaxWidth().height(400.dp),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}
