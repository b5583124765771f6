package com.lanteren.xs.android.stdlib;

import com.lanteren.xs.android.annotations.LibraryAnnotation;

/**
 * XS Standard Library
 * 
 */
@LibraryAnnotation(
		minAppVersion = "2426"
)
public class Library {

}
