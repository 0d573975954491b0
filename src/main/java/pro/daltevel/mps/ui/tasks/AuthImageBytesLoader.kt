package pro.daltevel.mps.ui.tasks

/** Загрузчик байтов авторизованного файла. */
internal class AuthImageBytesLoader(
    private val vm: TasksViewModel,
    private val fileId: String
) {
    /**
     * Suspends until the download returns; a failed download gives null.
     */
    suspend operator fun invoke(): ByteArray? = vm.downloadFile(fileId)
}
