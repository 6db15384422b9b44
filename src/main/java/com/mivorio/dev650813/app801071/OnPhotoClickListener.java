/*
 * Callback for a photo tap; it receives the tapped photo's position so its detail can be opened.
 */
package com.mivorio.dev650813.app801071;

public interface OnPhotoClickListener {
    void openDetail(int position);
}
