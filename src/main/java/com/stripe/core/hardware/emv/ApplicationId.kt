/*
 * Resolves a nullable string to the first ApplicationId whose id prefixes it.
 */
package com.stripe.core.hardware.emv

fun getApplicationIdOrNull(id: String?): ApplicationId? {
  if (id == null) return null
  for (v in ApplicationId.values()) {
    // Prefix match, so declaration order decides overlaps; null input or no match returns null.
    if (id.startsWith(v.id)) {
      return v
    }
  }
  return null
}
