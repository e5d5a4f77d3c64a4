/*
 * Gives Gson the full List<CourseTypeBean> type, so JSON arrays parse into that list.
 */
package com.belnoren.home.viewmodel

import com.belnoren.home.bean.CourseTypeBean
import com.google.gson.reflect.TypeToken

class CourseTypeListTypeToken : TypeToken<List<CourseTypeBean>>()
