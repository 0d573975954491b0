package pro.daltevel.mps.data.model

/** A stored file as the server describes it: the same JSON (id, name, extension, size) as an [UploadedFile]. */
typealias FileDescriptor = UploadedFile
