/*
 * A data class that carries a nullable CommunityBean and compares by that bean.
 */
package com.belnoren.course.event

import com.belnoren.course.bean.CommunityBean

data class CommunityDeleteEvent(val bean: CommunityBean?)
