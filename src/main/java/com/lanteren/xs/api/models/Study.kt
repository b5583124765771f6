/*
 * Pairs a study's numeric id with its name, and marks both properties with Gson's @Expose.
 */
package com.lanteren.xs.api.models

import com.google.gson.annotations.Expose

data class Study(
        @Expose val id: Int,
        @Expose val name: String
)
