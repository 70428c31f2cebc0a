package tokens

import service.diagnostics.ServiceInstanceIdentity

/**
 * Result of parsing a service instance token and order: the identity (null when there is none)
 * and whether the input was valid.
 */
data class IdentityResult(
    @JvmField val identity: ServiceInstanceIdentity?,
    @JvmField val valid: Boolean,
)
