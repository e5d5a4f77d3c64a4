/*
 * Forwards the given AlbumAllBean unchanged to the caller's success callback.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.AlbumAllBean

suspend fun mineAlbumSuccess(
    onSuccess: (albumBean: AlbumAllBean) -> Unit,
    albumBean: AlbumAllBean
) {
    onSuccess(albumBean)
}
