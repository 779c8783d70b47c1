// Stands in for the WebView support-library boundary: a message posted by the page.
package org.chromium.support_lib_boundary;

public interface WebMessageBoundaryInterface {
    /**
     * Only getData here; the library's interface also exposes the message's ports.
     */
    String getData();
}
