package pro.daltevel.mps.data.model

import com.squareup.moshi.JsonClass

/**
 * Запись о сохранённой авторизации: сервер и пользователь, а также ФИО и профиль пользователя.
 */
@JsonClass(generateAdapter = true)
data class SavedAccount(
  val id: String,
  val username: String,
  val serverURL: String,
  val fullName: String,
  val userProfile: UserProfile
)
