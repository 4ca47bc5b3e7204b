/*
 * Subclasses FileProvider with no added behaviour, giving the app its own provider class.
 */
package com.emc.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
