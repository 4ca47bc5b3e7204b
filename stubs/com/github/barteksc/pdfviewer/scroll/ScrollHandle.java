// Stand-in for the barteksc PDF viewer (not served): the page scroll handle type.
package com.github.barteksc.pdfviewer.scroll;

/**
 * Declares none of the library interface's methods.
 */
public interface ScrollHandle {
}
