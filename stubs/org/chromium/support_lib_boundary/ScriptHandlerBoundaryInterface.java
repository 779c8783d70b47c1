// Stands in for the WebView support-library boundary: the handle of a registered document-start
// script. The app keeps the script for the page's life and calls nothing on it.
package org.chromium.support_lib_boundary;

/**
 * Declares no remove method, unlike the library's script handler interface.
 */
public interface ScriptHandlerBoundaryInterface {
}
