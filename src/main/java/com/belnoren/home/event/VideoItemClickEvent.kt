/*
 * Wraps one possibly null Video so it can be passed around as a single event.
 */
package com.belnoren.home.event

import com.belnoren.home.bean.Video

data class VideoItemClickEvent(val video: Video?)
