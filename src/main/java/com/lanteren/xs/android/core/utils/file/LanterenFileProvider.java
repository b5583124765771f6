package com.lanteren.xs.android.core.utils.file;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider; its authority is this class's name, its paths are in @xml/file_provider.
 */
public class LanterenFileProvider extends FileProvider {
}
