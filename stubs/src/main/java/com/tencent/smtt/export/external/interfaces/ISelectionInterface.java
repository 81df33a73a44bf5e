/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.ISelectionInterface (the maker's library,
 * not served): the text-selection overlay a web view tells when its selection ends. */
package com.tencent.smtt.export.external.interfaces;

public interface ISelectionInterface {
    /** The selection ended: the overlay goes away. */
    void removeSelectionView();
}
