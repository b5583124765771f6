/*
 * Emitted on success and holds the Gson JSON of the manufacturer response.
 */
package com.lanteren.xs.android.core.fragments

data class DokiSucessEvent(val json: String) : DokiEvent()
