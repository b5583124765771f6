/*
 * Emitted when the manufacturer lookup starts; it carries no data.
 */
package com.lanteren.xs.android.core.fragments

class DokiStartEvent : DokiEvent()
