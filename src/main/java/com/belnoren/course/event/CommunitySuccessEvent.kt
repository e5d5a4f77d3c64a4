/*
 * An empty marker class that carries no data and compares by identity.
 */
package com.belnoren.course.event

class CommunitySuccessEvent
