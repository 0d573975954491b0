/*
 * Pairs one name with a list of model names, both plain strings.
 */
package pro.daltevel.mps.ui.monitoring

data class VendorModels(
    val name: String,
    val models: List<String>
)
