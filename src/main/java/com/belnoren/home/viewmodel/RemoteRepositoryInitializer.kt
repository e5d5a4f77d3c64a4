/*
 * Builds a fresh HomeRemoteRepository on each call, acting as its supplier function.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.service.HomeRemoteRepository

internal object RemoteRepositoryInitializer : () -> HomeRemoteRepository {
    override fun invoke() = HomeRemoteRepository()
}
