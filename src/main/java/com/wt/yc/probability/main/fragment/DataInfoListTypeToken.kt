/*
 * Gson TypeToken subclass keeping ArrayList<DataInfo>'s element type for parsing.
 */
package com.wt.yc.probability.main.fragment

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.info.DataInfo

import java.util.ArrayList

class DataInfoListTypeToken : TypeToken<ArrayList<DataInfo>>()
