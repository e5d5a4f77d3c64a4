/*
 * Builds a new CommunityRemoteRepository on every invocation rather than sharing one.
 */
package com.belnoren.course.viewmodel

internal object RemoteRepositoryProvider : () -> CommunityRemoteRepository {
    override fun invoke(): CommunityRemoteRepository = CommunityRemoteRepository()
}
