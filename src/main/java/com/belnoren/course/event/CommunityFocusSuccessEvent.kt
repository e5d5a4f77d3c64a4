/*
 * Pairs a nullable user id with a focus flag that defaults to true.
 */
package com.belnoren.course.event

data class CommunityFocusSuccessEvent(val userId: String?, val focus: Boolean = true)
